/*
 * Checks how SpannerUtil turns a question's raw content into a SpannableString and stores it back
 * on the model. dealContent trims the content. For a QuestionInfo it fills each [space] whose
 * ordinal has an answer item of that itemIndex with the padded answer under a TextClickableSpan,
 * and leaves the other blanks as written. For a QueModel each [space] becomes an underline, and a
 * [:code] placeholder with a matching resource gets a clickable icon. dealOptionString letters the
 * options A, B… one per line and colours the right one.
 */
package com.mireto.common.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.mireto.student.view.ClickableImageSpan;
import com.mireto.teacher.entity.QueModel;
import com.mireto.teacher.entity.QuestionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Question stems and options as the question screens lay them out. */
@RunWith(RobolectricTestRunner.class)
public class SpannerUtilTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Gson's fromJson on a string reads leniently, which the single-quoted JSON below needs.
     */
    private static QuestionInfo question(String json) {
        return new Gson().fromJson(json, QuestionInfo.class);
    }

    @Test
    public void answersFillTheBlanksInItemOrder() {
        QuestionInfo q = question("{content:'  1+1=[space], 2+2=[space], 3+3=[space]',"
                + "answerItemVoList:[{itemIndex:2,itemContent:'4'},{itemIndex:1,itemContent:'2'}]}");
        SpannerUtil.dealContent(ctx, q, null);
        SpannableString s = q.getSpanString();
        // Each filled blank is its answer with three spaces on each side. The third blank has no
        // item 3, so it keeps its placeholder text.
        assertEquals("1+1=   2   , 2+2=   4   , 3+3=[space]", s.toString());
        TextClickableSpan[] spans = s.getSpans(0, s.length(), TextClickableSpan.class);
        assertEquals(2, spans.length);
        // Each span's own text must equal the stretch it covers, padding included.
        for (TextClickableSpan span : spans) {
            assertEquals(span.getText(), s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString());
        }
    }

    @Test
    public void soundPlaceholderGetsAClickableIconAfterTheBlanksAreDrawn() {
        QueModel q = new Gson().fromJson("{content:'听[space]再选[:sound1]',"
                + "questionResources:[{code:'sound1',resource:{fullPath:'http://res.example/a.mp3'}}]}", QueModel.class);
        SpannerUtil.dealContent(ctx, q, null);
        SpannableString s = q.getSpanString();
        // The placeholder text stays in place with the icon span over it, up to the end of the
        // string. Its start is checked against the final text, so the icon's offset must be worked
        // out after the blank has grown to ten underscores.
        assertEquals("听 __________ 再选[:sound1]", s.toString());
        ClickableImageSpan[] icons = s.getSpans(0, s.length(), ClickableImageSpan.class);
        assertEquals(1, icons.length);
        assertEquals(s.toString().indexOf("[:sound1]"), s.getSpanStart(icons[0]));
        assertEquals(s.length(), s.getSpanEnd(icons[0]));

        QueModel plain = new Gson().fromJson("{content:' a[space]b'}", QueModel.class);
        SpannerUtil.dealContent(ctx, plain, null);
        // Without resources the plain content itself is rewritten: trimmed, and with the underline
        // in place of [space].
        assertEquals("a __________ b", plain.getContent());
    }

    @Test
    public void optionsAreLetteredAndTheRightOneIsColoured() {
        QuestionInfo q = question("{content:'',answerItemVoList:["
                + "{itemIndex:1,itemContent:'对',ifRight:false},{itemIndex:2,itemContent:'错',ifRight:true}]}");
        SpannerUtil.dealOptionString(ctx, q, null);
        SpannableString s = q.getOptionString();
        assertEquals("A、对\nB、错", s.toString());
        // Only the first colour span is read. It must cover B、错, the option whose ifRight is true.
        ForegroundColorSpan right = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
        assertEquals("B、错", s.subSequence(s.getSpanStart(right), s.getSpanEnd(right)).toString());
    }
}
