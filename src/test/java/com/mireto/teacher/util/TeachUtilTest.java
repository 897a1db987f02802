/*
 * Robolectric tests of TeachUtil's static helpers for lesson resources. filterResource prunes a
 * BookContent's resource list in place for a tab key, and addPhotoGroup appends entries built from
 * the resource groups. jumpToMedia chooses the screen to start for one resource. Each case parses
 * a fresh book because the helpers change it. The group cases run filterResource first, so the
 * appended entries follow the filtered list. Launches are read back from the shadow application's
 * queue of started activities.
 */
package com.mireto.teacher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.mireto.common.activity.PolyvPlayerActivity;
import com.mireto.student.activity.WordActivity;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.activity.HomeWorkReadActivity;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.entity.BookContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Which resources a lesson shows for a filter, and which screen opens a resource. */
@RunWith(RobolectricTestRunner.class)
public class TeachUtilTest {

    /**
     * Five resources of different types, plus three groups: an image group of two pictures, a word
     * group whose last item is a ppt, and a flash group.
     */
    private static final String BOOK = "{resources:[{id:'r1',type:'pdf'},{id:'r2',type:'flash'},"
            + "{id:'r3',type:'video'},{id:'r4',type:'read'},{id:'r5',type:'word'}],"
            + "groups:[{groupType:'image',groupName:'图组',items:[{id:'i1',fullPath:'http://f/a.jpg'},{id:'i2',fullPath:'http://f/b.jpg'}]},"
            + "{groupType:'word',groupName:'文档组',items:[{id:'w1',type:'word'},{id:'w2',type:'ppt'}]},"
            + "{groupType:'flash',groupName:'动画',items:[{id:'f1',type:'flash'}]}]}";

    private static BookContent book() {
        return new Gson().fromJson(BOOK, BookContent.class);
    }

    private static List<String> types(BookContent book) {
        List<String> out = new ArrayList<>();
        for (EduResource r : book.getResources()) out.add(r.getId() + ":" + r.getType());
        return out;
    }

    @Test
    public void filterKeepsTheKindsEachTabShows() {
        BookContent all = book();
        TeachUtil.filterResource(all, "");
        // The empty key keeps everything but flash, "other" keeps pdf and word, and "video" keeps
        // only video, so r2 survives none of these filters.
        assertEquals("[r1:pdf, r3:video, r4:read, r5:word]", types(all).toString());

        BookContent other = book();
        TeachUtil.filterResource(other, "other");
        assertEquals("[r1:pdf, r5:word]", types(other).toString());

        BookContent video = book();
        TeachUtil.filterResource(video, "video");
        assertEquals("[r3:video]", types(video).toString());
    }

    @Test
    public void groupsBecomePhotoSetsOrDocumentSets() {
        BookContent all = book();
        TeachUtil.filterResource(all, "");
        TeachUtil.addPhotoGroup(all, "");
        // the image group becomes one photo set, the word group one set typed by its last item
        assertEquals("[r1:pdf, r3:video, r4:read, r5:word, i1:group, w1:pptgroup]", types(all).toString());
        // Index 4 is the first appended entry. It takes the first item's id with type group, the
        // group's name, and one URL per picture. The word group becomes w1 typed pptgroup from its
        // last item, with both items as children, and the flash group adds nothing.
        EduResource photos = all.getResources().get(4);
        assertEquals("图组", photos.getOrigName());
        assertEquals(2, photos.getUrlList().size());
        assertEquals("http://f/b.jpg", photos.getUrlList().get(1).getUrl());
        assertEquals(2, all.getResources().get(5).getChildResource().size());

        BookContent word = book();
        TeachUtil.filterResource(word, "word");
        TeachUtil.addPhotoGroup(word, "word");
        // The word key keeps only r5 and appends only the word group, so the image group is left
        // out.
        assertEquals("[r5:word, w1:pptgroup]", types(word).toString());

        // a grouped video keeps the id its play address is looked up by
        BookContent videos = new Gson().fromJson("{groups:[{groupType:'video',items:[{id:'v1',type:'video',videoId:'vod1'}]}]}", BookContent.class);
        // This book has no resources array, so the video group's entry is expected at index 0 of a
        // list that addPhotoGroup provides.
        TeachUtil.addPhotoGroup(videos, "video");
        assertEquals("vod1", videos.getResources().get(0).getChildResource().get(0).getVideoId());
    }

    /**
     * Runs jumpToMedia on the application context and returns the next started intent, or null
     * when nothing was started.
     */
    private static Intent open(String json) {
        Application app = RuntimeEnvironment.getApplication();
        TeachUtil.jumpToMedia(app, new Gson().fromJson(json, EduResource.class));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachTypeOpensItsViewer() {
        // A pdf starts nothing and shows the unsupported-resource toast.
        assertNull(open("{id:'1',type:'pdf',origName:'讲义'}"));
        assertEquals("暂不支持该资源", ShadowToast.getTextOfLatestToast());

        Intent ppt = open("{id:'2',type:'ppt',fullPath:'http://f/x.ppt'}");
        assertEquals(WordActivity.class.getName(), ppt.getComponent().getClassName());
        // The viewer URL carries fullPath as src unencoded, exactly as given.
        assertEquals("http://view.officeapps.live.com/op/view.aspx?src=http://f/x.ppt", ppt.getStringExtra("url"));

        Intent read = open("{id:'3',type:'read',origName:'课文'}");
        assertEquals(TeachActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("DianDuFragment", read.getStringExtra("fragment"));

        Intent video = open("{id:'4',type:'video',fullPath:'http://f/v.mp4',origName:'微课'}");
        assertEquals(HomeWorkReadActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("VideoPlayFragment", video.getStringExtra("fragment"));
        assertEquals("http://f/v.mp4", video.getStringExtra("url"));

        // A video with vendorResource.videoId and no fullPath goes to PolyvPlayerActivity, not to
        // the fragment-based player.
        Intent polyv = open("{id:'5',type:'video',vendorResource:{videoId:'vid9'}}");
        assertEquals(PolyvPlayerActivity.class.getName(), polyv.getComponent().getClassName());
    }
}
