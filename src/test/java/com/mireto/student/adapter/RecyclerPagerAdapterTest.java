/*
 * Robolectric tests of the wrong-question pager. page() gives a new adapter two parsed questions,
 * one single-choice and one with two blanks, and instantiates one page in a detached FrameLayout.
 * The choice test clicks option rows and reads the result text. The blank test types into the
 * EditTexts the page generated, then advances main-looper time before reading the result, because
 * judging is expected only after a pause.
 */
package com.mireto.student.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mireto.R;
import com.mireto.student.entity.WrongQueModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/** Wrong-question review: the answer is checked on the device and the result shown at once. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerPagerAdapterTest {

    /**
     * Option a2 at itemIndex 2 is the only one with ifRight true, and the page is expected to show
     * it as the letter B.
     */
    private static final String CHOICE = "{id:'q1',type:1,typeName:'单选题',content:'1+1=?',questionResources:[],"
            + "tcAnswerItemSet:[{id:'a1',itemIndex:1,itemContent:'1',ifRight:false},"
            + "{id:'a2',itemIndex:2,itemContent:'2',ifRight:true},{id:'a3',itemIndex:3,itemContent:'3'}]}";
    /**
     * Each [space] marker becomes one blank, and both items are right, so their contents are the
     * expected answers in order.
     */
    private static final String BLANKS = "{id:'q2',type:2,typeName:'填空题',content:'[space] and [space]',questionResources:[],"
            + "tcAnswerItemSet:[{id:'b1',itemIndex:1,itemContent:'cat',ifRight:true},"
            + "{id:'b2',itemIndex:2,itemContent:'dog',ifRight:true}]}";

    private View page(int position) {
        RecyclerPagerAdapter adapter = new RecyclerPagerAdapter(RuntimeEnvironment.getApplication());
        Gson gson = new Gson();
        adapter.setDatas(Arrays.asList(gson.fromJson(CHOICE, WrongQueModel.class), gson.fromJson(BLANKS, WrongQueModel.class)));
        // instantiateItem returns the page view it inflated; the FrameLayout only serves as its
        // parent and is not attached to a window.
        return (View) adapter.instantiateItem(new FrameLayout(RuntimeEnvironment.getApplication()), position);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void choose(View page, int option) {
        ListView list = page.findViewById(R.id.edu_f_stu_que_list);
        // A fresh row is built with no convertView and clicked directly. The test passes only if
        // the row view has its own click listener, since performClick on it never reaches a
        // ListView item-click listener.
        list.getAdapter().getView(option, null, list).performClick();
    }

    @Test
    public void choiceIsJudgedAgainstTheRightOption() {
        View page = page(0);
        assertEquals("1、单选题", text(page, R.id.edu_f_stu_que_title));
        assertEquals("B", text(page, R.id.edu_f_correct_container));
        choose(page, 0);
        assertEquals("回答错误", text(page, R.id.edu_f_stu_que_tv_result));
        choose(page, 1);
        assertEquals("回答正确", text(page, R.id.edu_f_stu_que_tv_result));
    }

    @Test
    public void blanksAreJudgedTogetherAfterTypingStops() {
        View page = page(1);
        assertEquals("2、填空题", text(page, R.id.edu_f_stu_que_title));
        // Each marker is expected to become a run of ten underscores with a space on either side.
        assertEquals(" __________  and  __________ ", text(page, R.id.edu_f_stu_que_content));
        assertEquals("(1)cat\n(2)dog", text(page, R.id.edu_f_correct_container));
        LinearLayout blanks = page.findViewById(R.id.edu_f_stu_que_ll_container);
        assertEquals(2, blanks.getChildCount());

        ((EditText) blanks.getChildAt(0)).setText(" cat ");
        ((EditText) blanks.getChildAt(1)).setText("Dog");
        // Advancing the looper 600 ms lets delayed judging run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // " cat " against cat and "Dog" against dog is judged wrong; the next step shows the fault
        // lies in the case of "Dog".
        assertEquals("回答错误", text(page, R.id.edu_f_stu_que_tv_result));

        ((EditText) blanks.getChildAt(1)).setText("dog");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // With the first blank still " cat ", the answer now counts as right, so spaces around an
        // answer are ignored but letter case is not.
        assertEquals("回答正确", text(page, R.id.edu_f_stu_que_tv_result));
    }
}
