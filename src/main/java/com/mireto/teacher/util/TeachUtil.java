/*
 * Routes an educational resource to the screen that can show it, and prepares a book's resource
 * list for display. The two jumpToMedia overloads read a resource's type and pick a target
 * activity, passing ids, paths and titles as intent extras. For some videos they first fetch a
 * play URL over the network and start the player from the async callback. filterResource narrows a
 * BookContent's resources by a filter string, and addPhotoGroup appends one synthetic resource per
 * group to that same list. The "group" case of the first overload sends the urlList that
 * addPhotoGroup builds, and the child copies that addPhotoGroup makes are EduChildResource values
 * of the kind the second overload accepts.
 */
package com.mireto.teacher.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.common.activity.PolyvPlayerActivity;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.parent.activity.DOCActivity;
import com.mireto.student.activity.WordActivity;
import com.mireto.student.entity.EduChildResource;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.activity.ExoJyplayerActivity;
import com.mireto.teacher.activity.HomeWorkReadActivity;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.activity.VoicePlayActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.entity.BookGroup;
import com.mireto.teacher.entity.PhotoModel;
import com.mireto.teacher.entity.WYTResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and has no fields, so every method works solely on its arguments and
 * the objects they point to.
 */
public class TeachUtil {

    /**
     * 根据资源类型跳转到对应的播放或查看页面
     */
    public static void jumpToMedia(Context mContext, EduResource bookContent) {
        // type drives the switch below. A null type makes the String switch throw
        // NullPointerException before any branch runs, so callers must supply one. Types with no
        // matching case go to default.
        String type = bookContent.getType();
        // id travels as "resId" in most intents, but the sound branch and every video path except
        // the Polyv one do not send it.
        String id =bookContent.getId();
        // Both log lines are diagnostic only and print the whole resource through toString;
        // routing does not depend on them.
        Log.e("TAG", "jumpToMedia: "+type );
        Log.e("TAG", "jumpToMedia: "+bookContent.toString() );
        // One empty Intent is shared by all branches, and each branch sets its own target class,
        // extras and flags before starting it. The Polyv video branch replaces it with the intent
        // built by newIntent.
        Intent intent = new Intent();
        switch (type) {
            case "flash":
                // Flash has no mobile player here: the user only sees a toast and no activity
                // starts.
                com.mireto.common.utils.ToastUtil.showShortToast("移动端不支持动画播放，请使用web端观看");
                break;
            case "pdf":
                // A PDF opens only through DOCActivity keyed by bosDocId. Without a bosDocId a
                // "not supported" toast appears, and fullPath is not tried as a fallback, unlike
                // in the ppt case.
                if(TextUtils.isEmpty(bookContent.getBosDocId())){
                    com.mireto.common.utils.ToastUtil.showShortToast("暂不支持该资源");
                }else{
                    intent.setClass(mContext, DOCActivity.class);
                    intent.putExtra("resId", id);
                    intent.putExtra("documentId", bookContent.getBosDocId());
                    intent.putExtra("title", bookContent.getOrigName());
                    intent.putExtra("type",type);
                    // setFlags replaces any flags already on the intent. NEW_TASK lets
                    // startActivity work when mContext is not an Activity, such as an application
                    // context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
            case "url":
                // A url resource is opened as a page with fullPath passed unchecked, so an empty
                // or null path still starts WordActivity.
                intent.setClass(mContext, WordActivity.class);
                intent.putExtra("resId", id);
                intent.putExtra("url", bookContent.getFullPath());
                intent.putExtra("title", bookContent.getOrigName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            case "image":
                // A single image goes to TeachActivity, and the "fragment" extra tells it to host
                // PhotoViewFragment with one "url".
                intent.setClass(mContext, TeachActivity.class);
                intent.putExtra("fragment", "PhotoViewFragment");
                intent.putExtra("resId", id);
                intent.putExtra("url", bookContent.getFullPath());
                intent.putExtra("title", bookContent.getOrigName());
                intent.putExtra("type",type);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            case "group":
                // Image groups reuse PhotoViewFragment but send "urlList" instead of "url". That
                // list is the PhotoModel list that addPhotoGroup builds from a group's items.
                intent.setClass(mContext, TeachActivity.class);
                intent.putExtra("fragment", "PhotoViewFragment");
                intent.putExtra("resId", id);
                // The cast selects the Serializable overload of putExtra. It throws
                // ClassCastException if getUrlList returns a List implementation that is not
                // Serializable; ArrayList, which addPhotoGroup uses, is Serializable.
                intent.putExtra("urlList", (Serializable) bookContent.getUrlList());
                intent.putExtra("title", bookContent.getOrigName());
                intent.putExtra("type",type);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            case "read":
                intent.setClass(mContext, TeachActivity.class);
                // Read-along content sends no path or document id, only resId and title.
                intent.putExtra("fragment", "DianDuFragment");
                intent.putExtra("resId", id);
                intent.putExtra("title", bookContent.getOrigName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            case "ppt":
                // ppt prefers DOCActivity when a bosDocId exists. Otherwise it falls back to the
                // online Office viewer over fullPath. When both fields are empty nothing starts
                // and no toast is shown.
                if(TextUtils.isEmpty(bookContent.getBosDocId())){
                    if(!TextUtils.isEmpty(bookContent.getFullPath())){
                        String url = "http://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(bookContent.getFullPath(), ":/");
                        intent.setClass(mContext, WordActivity.class);
                        intent.putExtra("resId", id);
                        intent.putExtra("url", url);
                        intent.putExtra("title", bookContent.getOrigName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }else{
                    intent.setClass(mContext, DOCActivity.class);
                    intent.putExtra("resId", id);
                    intent.putExtra("documentId", bookContent.getBosDocId());
                    intent.putExtra("title", bookContent.getOrigName());
                    intent.putExtra("type",type);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
            case "sound":
                // Audio needs a non-empty fullPath; without one the tap is ignored with no
                // message.
                if(!TextUtils.isEmpty(bookContent.getFullPath())){
                    intent.setClass(mContext, VoicePlayActivity.class);
                    intent.putExtra("url", bookContent.getFullPath());
                    intent.putExtra("title", bookContent.getOrigName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
            case "video":
                // Video sources are tried in a fixed order: the vendor video id for the Polyv
                // player, then the glVendorResource id for ExoJyplayerActivity, then a videoId
                // resolved over the network. The fullPath fallback below runs only when all three
                // are missing. Each of the first three paths ends with break, so the fallback
                // never runs after them.
                if(bookContent.getVendorResource()!=null && !TextUtils.isEmpty(bookContent.getVendorResource().getVideoId())){
                    String vodId = bookContent.getVendorResource().getVideoId();
                    // newIntent returns a fresh intent and the shared one is dropped, so extras
                    // and flags must be added after this call. setFlags then overwrites whatever
                    // flags newIntent may have set.
                    intent=  PolyvPlayerActivity.newIntent(mContext, PolyvPlayerActivity.PlayMode.portrait, vodId);
                    intent.putExtra("resId", id);
                    intent.putExtra("title", bookContent.getOrigName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    break;
                }else {
                    if(bookContent.getGlVendorResource()!=null && !TextUtils.isEmpty(bookContent.getGlVendorResource().getId())){
                        WYTResource resource = bookContent.getGlVendorResource();
                        intent.setClass(mContext, ExoJyplayerActivity.class);
                        // This player receives vkid, vkname and name from the vendor resource, not
                        // resId or origName.
                        intent.putExtra("vkid", resource.getId());
                        intent.putExtra("vkname", resource.getVkname());
                        intent.putExtra("name", resource.getName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        break;
                    }else if(bookContent.getVideoId()!=null && !TextUtils.isEmpty(bookContent.getVideoId())){
                        // The play URL is not known yet, so it is requested by videoId. The method
                        // returns right after scheduling the request, and the player starts, if at
                        // all, from the callback.
                        String url = "https://www.edu-app.example/api/vod/playInfo?videoId="+bookContent.getVideoId();
                        // intent is reassigned in the Polyv branch, so it is not effectively final
                        // and the anonymous callback cannot capture it. This final copy is what
                        // the callback uses.
                        final Intent tempIntent = intent;
                        // NO_CACHE makes every tap send a fresh request, so a play URL is never
                        // served from OkGo's cache.
                        OkGo.<String>get(url).
                                cacheMode(CacheMode.NO_CACHE)
                                .execute(new EduCallback<String>() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        String body = response.body();
                                        // checkError decides from the body alone whether the
                                        // server reported an error. With no error the JSON is
                                        // parsed; otherwise control drops straight to the failure
                                        // toast.
                                        boolean hasError = ConnectUtil.checkError(null, body, "");
                                        if(!hasError){
                                            try {
                                                JSONObject jsonObject = new JSONObject(body);
                                                // Only the first entry of playInfoList is used. A
                                                // missing or empty array, or a first entry that is
                                                // not an object, leads to the toast below.
                                                JSONArray data =jsonObject.optJSONArray("playInfoList");
                                                if (data != null && data.length() > 0) {
                                                    jsonObject = data.optJSONObject(0);
                                                    if (jsonObject != null) {
                                                        // optString yields an empty string for a missing
                                                        // key, so the isEmpty check also covers an absent
                                                        // playURL. The title shown comes from this response,
                                                        // not from origName.
                                                        String url = jsonObject.optString("playURL");
                                                        String title = jsonObject.optString("title");
                                                        if(!TextUtils.isEmpty(url)){
                                                            tempIntent.setClass(mContext, HomeWorkReadActivity.class);
                                                            tempIntent.putExtra("fragment", "VideoPlayFragment");
                                                            tempIntent.putExtra("url", url);
                                                            tempIntent.putExtra("title", title);
                                                            tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            mContext.startActivity(tempIntent);
                                                            // return skips the failure toast. Every other path
                                                            // through onSuccess, including a JSONException, ends
                                                            // at that toast.
                                                            return;
                                                        }
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // This unqualified ToastUtil resolves to the class of this
                                        // package, not the com.mireto.common.utils one used by the
                                        // other branches.
                                        ToastUtil.showToast(mContext, "数据获取失败，请稍后再试");
                                    }
                                    @Override
                                    public void onError(Response<String> response) {
                                        // super.onError runs EduCallback's own handling first,
                                        // then the same message is shown as for a failed parse.
                                        super.onError(response);
                                        ToastUtil.showToast(mContext, "数据获取失败，请稍后再试");
                                    }
                                });
                        // break keeps the fullPath fallback from also starting while the request
                        // is still pending.
                        break;
                    }
                }
                // Reached only when there is no vendor video id, no glVendor id and no videoId. If
                // fullPath is empty as well, nothing opens.
                if(!TextUtils.isEmpty(bookContent.getFullPath())){
                    intent.setClass(mContext, HomeWorkReadActivity.class);
                    intent.putExtra("fragment", "VideoPlayFragment");
                    intent.putExtra("url", bookContent.getFullPath());
                    intent.putExtra("title", bookContent.getOrigName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
            case "word":
                // Word documents need a bosDocId and, unlike pdf, show no toast when it is
                // missing.
                if(!TextUtils.isEmpty(bookContent.getBosDocId())){
                    intent.setClass(mContext, DOCActivity.class);
                    intent.putExtra("resId", id);
                    intent.putExtra("documentId", bookContent.getBosDocId());
                    intent.putExtra("title", bookContent.getOrigName());
                    intent.putExtra("type",type);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
            default:
                // Any other type, including derived types such as "pptgroup" from addPhotoGroup,
                // opens in DOCActivity only when bosDocId is non-empty. addPhotoGroup does not set
                // bosDocId on the entries it builds.
                if(!TextUtils.isEmpty(bookContent.getBosDocId())){
                    intent.setClass(mContext, DOCActivity.class);
                    intent.putExtra("resId", id);
                    intent.putExtra("documentId", bookContent.getBosDocId());
                    intent.putExtra("title", bookContent.getOrigName());
                    intent.putExtra("type",type);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
        }
    }
    /**
     * Same routing as the EduResource overload, but for a child of a grouped resource, with the
     * same video source order and async lookup. This overload has no "group" case, so that type
     * lands in default and needs a bosDocId.
     */
    public static void jumpToMedia(Context mContext, EduChildResource bookContent) {
        // As in the other overload, a null type makes the switch throw NullPointerException.
        String type = bookContent.getType();
        String id =bookContent.getId();
        Log.e("TAG", "jumpToMedia: "+type );
        Log.e("TAG", "jumpToMedia: "+bookContent.toString() );
        Intent intent = new Intent();
        switch (type) {
            case "flash":
                // Flash again only shows a toast.
                com.mireto.common.utils.ToastUtil.showShortToast("移动端不支持动画播放，请使用web端观看");
                break;
            case "pdf":
                if(TextUtils.isEmpty(bookContent.getBosDocId())){
                    com.mireto.common.utils.ToastUtil.showShortToast("暂不支持该资源");
                }else{
                    intent.setClass(mContext, DOCActivity.class);
                    intent.putExtra("resId", id);
                    intent.putExtra("documentId", bookContent.getBosDocId());
                    intent.putExtra("title", bookContent.getOrigName());
                    intent.putExtra("type",type);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
            case "url":
                intent.setClass(mContext, WordActivity.class);
                intent.putExtra("resId", id);
                intent.putExtra("url", bookContent.getFullPath());
                intent.putExtra("title", bookContent.getOrigName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            // Children of type image always open singly; this overload never builds a photo list.
            case "image":
                intent.setClass(mContext, TeachActivity.class);
                intent.putExtra("fragment", "PhotoViewFragment");
                intent.putExtra("resId", id);
                intent.putExtra("url", bookContent.getFullPath());
                intent.putExtra("title", bookContent.getOrigName());
                intent.putExtra("type",type);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            case "read":
                intent.setClass(mContext, TeachActivity.class);
                intent.putExtra("fragment", "DianDuFragment");
                intent.putExtra("resId", id);
                intent.putExtra("title", bookContent.getOrigName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            case "ppt":
                if(TextUtils.isEmpty(bookContent.getBosDocId())){
                    if(!TextUtils.isEmpty(bookContent.getFullPath())){
                        // Same encoding as above: ':' and '/' stay, and characters such as spaces,
                        // '?' and '&' are percent-encoded.
                        String url = "http://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(bookContent.getFullPath(), ":/");
                        intent.setClass(mContext, WordActivity.class);
                        intent.putExtra("resId", id);
                        intent.putExtra("url", url);
                        intent.putExtra("title", bookContent.getOrigName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }else{
                    intent.setClass(mContext, DOCActivity.class);
                    intent.putExtra("resId", id);
                    intent.putExtra("documentId", bookContent.getBosDocId());
                    intent.putExtra("title", bookContent.getOrigName());
                    intent.putExtra("type",type);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
            case "sound":
                if(!TextUtils.isEmpty(bookContent.getFullPath())){
                    intent.setClass(mContext, VoicePlayActivity.class);
                    intent.putExtra("url", bookContent.getFullPath());
                    intent.putExtra("title", bookContent.getOrigName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
            case "video":
                // Same source order as the EduResource overload. The child copies made by
                // addPhotoGroup carry vendorResource, glVendorResource and videoId from the
                // original items, so any of the three paths can fire.
                if(bookContent.getVendorResource()!=null && !TextUtils.isEmpty(bookContent.getVendorResource().getVideoId())){
                    String vodId = bookContent.getVendorResource().getVideoId();
                    intent=  PolyvPlayerActivity.newIntent(mContext, PolyvPlayerActivity.PlayMode.portrait, vodId);
                    intent.putExtra("resId", id);
                    intent.putExtra("title", bookContent.getOrigName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    break;
                }else {
                    if(bookContent.getGlVendorResource()!=null && !TextUtils.isEmpty(bookContent.getGlVendorResource().getId())){
                        WYTResource resource = bookContent.getGlVendorResource();
                        intent.setClass(mContext, ExoJyplayerActivity.class);
                        intent.putExtra("vkid", resource.getId());
                        intent.putExtra("vkname", resource.getVkname());
                        intent.putExtra("name", resource.getName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        break;
                    }else if(bookContent.getVideoId()!=null && !TextUtils.isEmpty(bookContent.getVideoId())){
                        String url = "https://www.edu-app.example/api/vod/playInfo?videoId="+bookContent.getVideoId();
                        // The final copy is needed for the same capture reason: intent is
                        // reassigned in the Polyv branch above.
                        final Intent tempIntent = intent;
                        OkGo.<String>get(url).
                                cacheMode(CacheMode.NO_CACHE)
                                .execute(new EduCallback<String>() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        String body = response.body();
                                        boolean hasError = ConnectUtil.checkError(null, body, "");
                                        if(!hasError){
                                            try {
                                                JSONObject jsonObject = new JSONObject(body);
                                                JSONArray data =jsonObject.optJSONArray("playInfoList");
                                                if (data != null && data.length() > 0) {
                                                    // Only the first play entry is used; later entries
                                                    // are ignored.
                                                    jsonObject = data.optJSONObject(0);
                                                    if (jsonObject != null) {
                                                        String url = jsonObject.optString("playURL");
                                                        String title = jsonObject.optString("title");
                                                        if(!TextUtils.isEmpty(url)){
                                                            tempIntent.setClass(mContext, HomeWorkReadActivity.class);
                                                            tempIntent.putExtra("fragment", "VideoPlayFragment");
                                                            tempIntent.putExtra("url", url);
                                                            tempIntent.putExtra("title", title);
                                                            tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            mContext.startActivity(tempIntent);
                                                            return;
                                                        }
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Shown alike for an error reported by checkError, a
                                        // JSONException, an empty list or an empty playURL.
                                        ToastUtil.showToast(mContext, "数据获取失败，请稍后再试");
                                    }
                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        ToastUtil.showToast(mContext, "数据获取失败，请稍后再试");
                                    }
                                });
                        // Prevents the fullPath fallback from starting alongside the pending
                        // request.
                        break;
                    }
                }
                // Last resort for a child video with no vendor or video id. An empty fullPath here
                // means nothing starts.
                if(!TextUtils.isEmpty(bookContent.getFullPath())){
                    intent.setClass(mContext, HomeWorkReadActivity.class);
                    intent.putExtra("fragment", "VideoPlayFragment");
                    intent.putExtra("url", bookContent.getFullPath());
                    intent.putExtra("title", bookContent.getOrigName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
            case "word":
                if(!TextUtils.isEmpty(bookContent.getBosDocId())){
                    intent.setClass(mContext, DOCActivity.class);
                    intent.putExtra("resId", id);
                    intent.putExtra("documentId", bookContent.getBosDocId());
                    intent.putExtra("title", bookContent.getOrigName());
                    intent.putExtra("type",type);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
            default:
                // Default also receives "group" and any derived "...group" type, and opens them
                // only when a bosDocId is present.
                if(!TextUtils.isEmpty(bookContent.getBosDocId())){
                    intent.setClass(mContext, DOCActivity.class);
                    intent.putExtra("resId", id);
                    intent.putExtra("documentId", bookContent.getBosDocId());
                    intent.putExtra("title", bookContent.getOrigName());
                    intent.putExtra("type",type);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
        }
    }

    /**
     * 根据类型过滤资源
     * filter为空时去掉flash，为"other"时去掉read、video、flash，否则只保留该类型
     */
    public static void filterResource(BookContent mResource, String filter) {
        // A fresh list always replaces the old one, so a null resource list ends as an empty list
        // rather than null.
        List<EduResource> resources = new ArrayList<EduResource>();
        if (mResource.getResources() != null) {
            for (EduResource res : mResource.getResources()) {
                // The filter is tested again for each item, although it never changes. An empty or
                // null filter drops only flash.
                if (TextUtils.isEmpty(filter)) {
                    if (!TextUtils.equals(res.getType(), "flash")) {
                        resources.add(res);
                    }
                } else if (TextUtils.equals(filter, "other")) {
                    if (!TextUtils.equals(res.getType(), "read") &&
                            !TextUtils.equals(res.getType(), "video")&&
                            !TextUtils.equals(res.getType(), "flash")) {
                        resources.add(res);
                    }
                } else {
                    // Any other filter is an exact type match, so "video" keeps only video items.
                    // An item with a null type is never kept here, while the first two modes keep
                    // it, since TextUtils.equals(null, "flash") is false.
                    if (TextUtils.equals(res.getType(), filter)) {
                        resources.add(res);
                    }
                }
            }
        }
        // setResources replaces the list, so call order with addPhotoGroup matters. Entries
        // appended there carry types like "group" or "pptgroup", which an exact filter such as
        // "ppt" would drop if filterResource ran afterwards.
        mResource.setResources(resources);
    }

    /**
     * 将分组追加为资源，groupType="image"的分组处理为类型"group"的图片组
     * @param book
     * @param filter
     */
    public static void addPhotoGroup(BookContent book, String filter) {
        // New entries are appended after whatever the list already holds. A null list is swapped
        // for a new one, so the book always ends with a non-null list.
        List<EduResource> resources = book.getResources();
        if (resources == null) {
            resources = new ArrayList<EduResource>();
        }
        List<BookGroup> groups = book.getGroups();
        if (groups != null) {
            for (BookGroup group : groups) {
                List<EduResource> resList = group.getItems();
                // Null or empty groups are skipped, which also keeps the get(0) calls below from
                // throwing IndexOutOfBoundsException.
                if (resList != null && !resList.isEmpty()) {
                    // The three modes mirror filterResource: "other", a specific type, or an empty
                    // filter.
                    if (TextUtils.equals(filter, "other")) {
                        // An image group becomes one entry of type "group" whose urlList holds one
                        // PhotoModel per item, pairing the item's id with its fullPath.
                        if (TextUtils.equals(group.getGroupType(), "image")) {
                            List<PhotoModel> urlList = new ArrayList<>();
                            for (EduResource child : resList) {
                                urlList.add(new PhotoModel(child.getId(), child.getFullPath()));
                            }
                            EduResource resource = new EduResource();
                            // The synthetic entry borrows the first item's id and uses the group
                            // name as its title.
                            resource.setId(resList.get(0).getId());
                            resource.setOrigName(group.getGroupName());
                            resource.setUrlList(urlList);
                            resource.setType( "group");
                            resources.add(resource);
                        } else if (!TextUtils.equals(group.getGroupType(), "flash") &&
                                !TextUtils.equals(group.getGroupType(), "read") &&
                                !TextUtils.equals(group.getGroupType(), "video")) {
                            // Groups other than flash, read and video become one entry whose
                            // childResource holds a field-by-field EduChildResource copy of each
                            // item.
                            List<EduChildResource> childList = new ArrayList<>();
                            EduResource resource = new EduResource();
                            for (EduResource res : resList) {
                                EduChildResource child = new EduChildResource();
                                child.setId(res.getId());
                                child.setFullPath(res.getFullPath());
                                child.setBosDocId(res.getBosDocId());
                                child.setExt(res.getExt());
                                child.setGlVendorResource(res.getGlVendorResource());
                                child.setVendorResource(res.getVendorResource());
                                child.setVideoId(res.getVideoId());
                                child.setOrigName(res.getOrigName());
                                child.setType(res.getType());
                                childList.add(child);
                                // This is set on every pass, so the final type comes from the last
                                // item and follows the item types, not groupType. For example,
                                // items typed [pdf, ppt] give "pptgroup".
                                resource.setType(res.getType() + "group");
                            }
                            resource.setId(resList.get(0).getId());
                            resource.setOrigName(group.getGroupName());
                            resource.setChildResource(childList);
                            resources.add(resource);
                        }
                    } else if (!TextUtils.isEmpty(filter)) {
                        // With a specific filter, only groups whose groupType equals it are added.
                        // Even an "image" group is built here as child resources, typed for
                        // example "imagegroup", rather than as a "group" photo list.
                        if (TextUtils.equals(group.getGroupType(), filter)) {
                            List<EduChildResource> childList = new ArrayList<>();
                            EduResource resource = new EduResource();
                            for (EduResource res : resList) {
                                EduChildResource child = new EduChildResource();
                                child.setId(res.getId());
                                child.setFullPath(res.getFullPath());
                                child.setBosDocId(res.getBosDocId());
                                child.setExt(res.getExt());
                                child.setGlVendorResource(res.getGlVendorResource());
                                child.setVendorResource(res.getVendorResource());
                                child.setVideoId(res.getVideoId());
                                child.setOrigName(res.getOrigName());
                                child.setType(res.getType());
                                childList.add(child);
                                // As above, the last item's type decides the suffix. A group of
                                // three video items gives "videogroup".
                                resource.setType(res.getType() + "group");
                            }
                            resource.setId(resList.get(0).getId());
                            resource.setOrigName(group.getGroupName());
                            resource.setChildResource(childList);
                            resources.add(resource);

                        }
                    } else {
                        // With no filter, image groups become "group" photo lists as in "other"
                        // mode. Every other group except flash becomes child resources, so read
                        // and video groups are kept in this mode.
                        if (TextUtils.equals(group.getGroupType(), "image")) {
                            List<PhotoModel> urlList = new ArrayList<>();
                            for (EduResource child : resList) {
                                urlList.add(new PhotoModel(child.getId(), child.getFullPath()));
                            }
                            EduResource resource = new EduResource();
                            resource.setId(resList.get(0).getId());
                            resource.setOrigName(group.getGroupName());
                            resource.setUrlList(urlList);
                            resource.setType( "group");
                            resources.add(resource);
                        } else if (!TextUtils.equals(group.getGroupType(), "flash")) {
                            List<EduChildResource> childList = new ArrayList<>();
                            EduResource resource = new EduResource();
                            for (EduResource res : resList) {
                                EduChildResource child = new EduChildResource();
                                child.setId(res.getId());
                                child.setFullPath(res.getFullPath());
                                child.setBosDocId(res.getBosDocId());
                                child.setExt(res.getExt());
                                child.setGlVendorResource(res.getGlVendorResource());
                                child.setVendorResource(res.getVendorResource());
                                child.setVideoId(res.getVideoId());
                                child.setOrigName(res.getOrigName());
                                child.setType(res.getType());
                                childList.add(child);
                                resource.setType(res.getType() + "group");
                            }
                            // The first item's id again identifies the whole group entry.
                            resource.setId(resList.get(0).getId());
                            resource.setOrigName(group.getGroupName());
                            resource.setChildResource(childList);
                            resources.add(resource);
                        }
                    }
                }
            }
        }
        // Writes the list back so that a list created above reaches the book. When getResources
        // returned a list, setResources receives that same object.
        book.setResources(resources);
    }
}
