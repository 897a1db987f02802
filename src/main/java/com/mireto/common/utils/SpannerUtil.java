/*
 * Turns question and option text containing resource codes such as "[:img1]" or "[:sound1]" into
 * SpannableStrings, replacing each code with an image span loaded by Glide or a clickable voice
 * icon, and filling "[space]" blanks with underscores or answer text. Results go either straight
 * onto a TextView or onto a model through setSpanString/setOptionString, followed by
 * notifyDataSetChanged on a BaseAdapter or PagerAdapter. Image spans are added later, in Glide
 * callbacks, to the same SpannableString built up front, and the target is set again each time one
 * arrives. Voice icons go through setStaticImage, which reads the shared InstancePlayer status and
 * the static lastVoice field to switch icons between static and playing.
 */
package com.mireto.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.model.VoiceRefresh;
import com.mireto.student.adapter.SelectTestAdapter;
import com.mireto.student.entity.SelectTestEntity;
import com.mireto.student.entity.StuQueItem;
import com.mireto.student.entity.StuQueResource;
import com.mireto.student.entity.WrongQueModel;
import com.mireto.student.view.ClickableImageSpan;
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.teacher.entity.AnswerItem;
import com.mireto.teacher.entity.ExamQuestionEntity;
import com.mireto.teacher.entity.HWQuestionModel;
import com.mireto.teacher.entity.QueModel;
import com.mireto.teacher.entity.QuestionInfo;
import com.mireto.teacher.entity.QuestionModel;
import com.mireto.teacher.entity.examModel.QuePBmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理题目富文本类
 */

public class SpannerUtil {
    /**
     * Longest allowed image side in pixels, converted from 250dp with the application context when
     * the class loads; images larger than this are scaled down, smaller ones keep their size.
     */
    private static final int maxWidth = DensityUtil.dip2px(MyApplication.mContext,250);
    /**
     * Voice entry whose icon was last switched to playing, shared by every caller; a later click
     * uses it to put the previous icon back to static.
     */
    private static VoiceRefresh lastVoice;
    /**
     * Renders content straight into a TextView. If no resource code occurs, the plain text is set
     * and nothing else happens; otherwise the only setText here runs inside the Glide callback,
     * and sound codes are handed to setStaticImage.
     */
    public static void dealContent(Context mContext, TextView richText, List<StuQueResource> resources, String content) {
        boolean hasRes = hasResToDeal(resources, content);
        if (!hasRes) {
            richText.setText(content);
            return;
        }
        //字符串处理，替换特殊字符。处理类似[:img+序号]的特定字符，根据不同类型资源填充不同UI
        String newCon = content;
        // Spans are placed at offsets in this replaced string, not in content, so codes must be
        // searched here; each "[space]" grows into a padded underscore blank and double newlines
        // collapse to one.
        String replacedCon = newCon.replace("[space]", " __________ ").replace("\n\n", "\n");
        // One SpannableString is shared by every callback of this call, so each arriving image
        // adds its span to it and the next setText shows all spans added so far.
        SpannableString sStr = new SpannableString(replacedCon);
        for (StuQueResource res : resources) {
            // For a resource code "img1" this gives "[:img1]", seven characters, which is exactly
            // the range the span later covers.
            String code = "[:" + res.getCode() + "]";
            String url = res.getResource().getFullPath();
            if (replacedCon.contains(code)) {
                String finalNewCon = replacedCon;
                // Plain substring test, so any code containing "img" is treated as an image even
                // if it also contains "sound".
                if (res.getCode().contains("img")) {//存在[:img1]
                    // The catch only covers exceptions thrown while the load is started; anything
                    // thrown later inside onResourceReady is not caught here.
                    try {
                        // SIZE_ORIGINAL asks for the full bitmap; onResourceReady runs only once
                        // it arrives, so a failed load leaves the code text in place.
                        Glide.with(mContext).load(url).asBitmap().into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                Drawable drawable = getResDrawable(bitmap, mContext);
                                // indexOf finds the first occurrence only; for "Q[:img1]" start is
                                // 1 and the span covers 1 to 8, and a second copy of the same code
                                // gets no image.
                                int start = finalNewCon.indexOf(code);
                                sStr.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, start + code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                richText.setText(sStr);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (res.getCode().contains("sound")) {//音频
                    VoiceRefresh refresh = new VoiceRefresh(sStr, code, url, finalNewCon, richText);
                    setStaticImage(mContext, refresh);
                }
            }
        }
    }

    /**
     * Scales the bitmap so its longer side is at most maxWidth, keeping the aspect ratio. With
     * maxWidth 500 px, a 1000x400 bitmap gets height 400/1000*500 = 200 and width 500, giving
     * bounds 0,0,500,200. A square bitmap goes to the else branch and both sides become maxWidth.
     */
    private static Drawable getResDrawable(Bitmap bitmap, Context mContext) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int max = width > height ? width : height;
        float selectImageWidth = width;
        float seleImageHeight = height;
        if (max > maxWidth) {
            if (width > height) {
                // Float arithmetic keeps the ratio exact; the fractional part is only dropped by
                // the int casts in setBounds.
                seleImageHeight = seleImageHeight / selectImageWidth * maxWidth;
                selectImageWidth = maxWidth;
            } else {
                selectImageWidth = selectImageWidth / seleImageHeight * maxWidth;
                seleImageHeight = maxWidth;
            }
        }
        Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        drawable.setBounds(0, 0, (int) selectImageWidth, (int) seleImageHeight);
        return drawable;
    }

    /**
     * Same scaling as getResDrawable, but the bounds start 45 px from the left, so the image is
     * drawn indented inside its span; a 300x100 bitmap under the limit gets bounds 45,0,345,100.
     * The option renderers use this one.
     */
    private static Drawable getResDrawable45(Bitmap bitmap, Context mContext) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int max = width > height ? width : height;
        float selectImageWidth = width;
        float seleImageHeight = height;
        if (max > maxWidth) {
            if (width > height) {
                seleImageHeight = seleImageHeight / selectImageWidth * maxWidth;
                selectImageWidth = maxWidth;
            } else {
                selectImageWidth = selectImageWidth / seleImageHeight * maxWidth;
                seleImageHeight = maxWidth;
            }
        }
        Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        drawable.setBounds(45, 0, (int) selectImageWidth + 45, (int) seleImageHeight);
        return drawable;
    }

    /**
     * Prepares a QueModel's question text. With resources it hands off to the five-argument
     * version, which stores a spanned result; without resources it only replaces "[space]" and
     * writes the plain text back through setContent. object is refreshed only if it is a
     * BaseAdapter or PagerAdapter.
     */
    public static void dealContent(Context mContext, QueModel child, Object object) {
        String content = DensityUtil.strTrimBegin(child.getContent());
        List<StuQueResource> resources = child.getQuestionResources();
        // isEmpty is called directly, so the resource list must not be null.
        if (!resources.isEmpty()) {
            dealContent(mContext, resources, content, child, object);
        } else {
            if (content.contains("[space]"))
                content = content.replace("[space]", " __________ ");
            child.setContent(content);
        }
    }

    /**
     * Same flow as the QueModel overload for a StuQueItem, reading and writing question_content
     * instead of content.
     */
    public static void dealContent(Context mContext, StuQueItem child, BaseAdapter adapter) {
        String content = DensityUtil.strTrimBegin(child.getQuestion_content());
        List<StuQueResource> resources = child.getQuestionResources();
        if (!resources.isEmpty()) {
            dealContent(mContext, resources, content, child, adapter);
        } else {
            if (content.contains("[space]"))
                content = content.replace("[space]", " __________ ");
            child.setQuestion_content(content);
        }
    }

    /**
     * Builds a score and position prefix before the text: points 5 and position 3 give "(5分) 3、"
     * plus the trimmed content. The prefix is added first, so every span offset below is measured
     * in the prefixed string.
     */
    public static void dealContent(Context mContext, ExamQuestionEntity child, BaseAdapter adapter) {
        String content = "(" + child.getPoints() + "分) " + child.getPosition() + "、" + DensityUtil.strTrimBegin(child.getContent());
        List<StuQueResource> resources = child.getQuestionResources();
        if (!resources.isEmpty()) {
            dealContent(mContext, resources, content, child, adapter);
        } else {
            if (content.contains("[space]"))
                content = content.replace("[space]", " __________ ");
            child.setContent(content);
        }
    }

    /**
     * Without resources each "[space]" is filled with the answer items' text in order, and the
     * filled answers become clickable spans; the result is stored with setSpanString while content
     * stays unchanged.
     */
    public static void dealContent(Context mContext, QuestionInfo child, BaseAdapter adapter) {
        String content = DensityUtil.strTrimBegin(child.getContent());
        List<StuQueResource> resources = child.getQuestionResources();
        if (!resources.isEmpty()) {
            dealContent(mContext, resources, content, child, adapter);
        } else {
            StringBuffer buffer = new StringBuffer(content);
            List<AnswerItem> options = child.getAnswerItemVoList();
            List<String> newList = new ArrayList<>();
            for (AnswerItem item : options) {
                // content is refreshed after each replacement, so each search finds the next
                // unfilled blank. "a[space]b[space]" with answers x and y becomes "a   x   b   y
                // "; extra answers are skipped and extra blanks stay as literal "[space]".
                int start = content.indexOf("[space]");
                if (start != -1) {
                    buffer.replace(start, start + "[space]".length(), "   " + item.getItemContent() + "   ");
                    content = buffer.toString();
                    newList.add("   " + item.getItemContent() + "   ");
                }
            }
            SpannableString sStr = new SpannableString(buffer.toString());
            int from = 0;
            for (String str : newList) {
                // Spans are located by searching the finished text for each padded answer, from
                // the end of the previous match, so repeated answers each get their own span.
                int start = buffer.toString().indexOf(str, from);
                // Moving the search start past each match keeps spans in the same order as the
                // blanks they filled.
                from = start + str.length();
                TextClickableSpan span = new TextClickableSpan(str);
                sStr.setSpan(span, start, start + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            child.setSpanString(sStr);
        }
    }

    /**
     * Five-argument QueModel version. Each loaded image is added to the shared SpannableString,
     * stored on the model with setSpanString, and the adapter is told to refresh so rows bound to
     * the model can rebind. Sound codes go to setStaticImage.
     */
    public static void dealContent(Context mContext, List<StuQueResource> resources, String content, QueModel child, Object object) {
        //字符串处理，替换特殊字符。处理类似[:img+序号]的特定字符，根据不同类型资源填充不同UI
        String newCon = content;
        String replacedCon = newCon.replace("[space]", " __________ ").replace("\n\n", "\n");
        SpannableString sStr = new SpannableString(replacedCon);
        for (StuQueResource res : resources) {
            String code = "[:" + res.getCode() + "]";
            String url = res.getResource().getFullPath();
            if (replacedCon.contains(code)) {
                String finalNewCon = replacedCon;
                if (res.getCode().contains("img")) {//存在[:img1]
                    try {
                        // Unlike the TextView variants, this load sets the edu_image_holder
                        // placeholder.
                        Glide.with(mContext).load(url).asBitmap().placeholder(R.mipmap.edu_image_holder).into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                Drawable drawable = getResDrawable(bitmap, mContext);
                                int start = finalNewCon.indexOf(code);
                                sStr.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, start + code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                child.setSpanString(sStr);
                                // Only BaseAdapter and PagerAdapter get a refresh; any other
                                // object, including null, still has the model updated but nothing
                                // is notified.
                                if (object instanceof BaseAdapter) {
                                    BaseAdapter adapter = (BaseAdapter) object;
                                    adapter.notifyDataSetChanged();
                                } else if (object instanceof PagerAdapter) {
                                    PagerAdapter adapter = (PagerAdapter) object;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (res.getCode().contains("sound")) {//音频
                    VoiceRefresh refresh = new VoiceRefresh(sStr, code, url, finalNewCon, child, object, 0);
                    setStaticImage(mContext, refresh);
                }
            }
        }
    }


    /**
     * Short form used for first rendering: the voice icon is drawn static unless the player status
     * says otherwise.
     */
    private static void setStaticImage(Context mContext, VoiceRefresh refresh) {
        setStaticImage(mContext, refresh, true);
    }

    /**
     * Puts a 20dp voice icon span over the sound code and delivers the SpannableString according
     * to refresh.getStatus(). Clicking the icon hands the clip to InstancePlayer and redraws icons
     * through this same method, so the adapter refresh at the end applies both on first render and
     * on each click.
     */
    public static void setStaticImage(Context mContext, VoiceRefresh refresh, boolean isStatic) {
        String finalNewCon = refresh.getFinalNewCon();
        String code = refresh.getCode();
        SpannableString sStr = refresh.getsStr();
        QueModel child = refresh.getChild();
        Object object = refresh.getObject();
        // The playing icon appears only when the player status is 2 or higher and isStatic is
        // false; a status of 1 with isStatic false still gives the static icon.
        Drawable drawable =
                InstancePlayer.getInstance().getPlayStatus() >= 2 ?
                        isStatic ? ContextCompat.getDrawable(mContext, R.mipmap.edu_voice_static) : ContextCompat.getDrawable(mContext, R.mipmap.edu_voice_playing)
                        : ContextCompat.getDrawable(mContext, R.mipmap.edu_voice_static);
        drawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 20));
        // Click order matters: the player gets the new clip first, then if the status is 3 the
        // previously playing entry's icon is reset, and only after that is this entry recorded as
        // lastVoice and redrawn as playing.
        ClickableImageSpan imageSpan = new ClickableImageSpan(drawable, ImageSpan.ALIGN_BASELINE) {
            @Override
            public void onClick(View view) {
                InstancePlayer.getInstance().setUrl(refresh);
                // 另一段音频正在播放时，先恢复其静态图标
                if (InstancePlayer.getInstance().getPlayStatus() == 3 && lastVoice != null) {
                    setStaticImage(mContext, lastVoice, true);
                }
                lastVoice = refresh;
                setStaticImage(mContext, refresh, false);
            }
        };
        // Offsets come from the string stored in refresh, which must be the same text the
        // SpannableString was built from; only the first occurrence of the code gets the icon.
        int start = finalNewCon.indexOf(code);
        sStr.setSpan(imageSpan, start, start + code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Status 0 writes the model's span string, 1 its option string, 2 the TextView if one is
        // present; any other value stores nothing, though the adapter below is still notified.
        int status = refresh.getStatus();
        if (status == 0) {
            child.setSpanString(sStr);
        } else if (status == 1) {
            child.setOptionString(sStr);
        } else if (status == 2) {
            TextView richText = refresh.getRichText();
            if (richText != null)
                richText.setText(sStr);
        }
        if (object instanceof BaseAdapter) {
            BaseAdapter adapter = (BaseAdapter) object;
            adapter.notifyDataSetChanged();
        } else if (object instanceof PagerAdapter) {
            PagerAdapter adapter = (PagerAdapter) object;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * QuestionInfo version with resources. Double newlines are collapsed, then each "[space]" is
     * filled with the matching answer and made clickable, and only after that are resource codes
     * handled. That order keeps code offsets valid in the text that already contains the answers.
     * Blanks here are not turned into underscores.
     */
    public static void dealContent(Context mContext, List<StuQueResource> resources, String content, QuestionInfo child, BaseAdapter adapter) {
        //字符串处理，替换特殊字符。处理类似[:img+序号]的特定字符，根据不同类型资源填充不同UI
        String newCon = content;
        newCon = newCon.replace("\n\n", "\n");
        StringBuffer buffer = new StringBuffer(newCon);
        List<AnswerItem> options = child.getAnswerItemVoList();
        List<String> newList = new ArrayList<>();
        for (AnswerItem item : options) {
            int start = newCon.indexOf("[space]");
            if (start != -1) {
                buffer.replace(start, start + "[space]".length(), "   " + item.getItemContent() + "   ");
                newCon = buffer.toString();
                newList.add("   " + item.getItemContent() + "   ");
            }
        }
        SpannableString sStr = new SpannableString(buffer.toString());
        int from = 0;
        for (String str : newList) {
            int start = buffer.toString().indexOf(str, from);
            from = start + str.length();
            TextClickableSpan span = new TextClickableSpan(str);
            sStr.setSpan(span, start, start + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (StuQueResource res : resources) {
            final String code = "[:" + res.getCode() + "]";
            final String url = res.getResource().getFullPath();
            // Codes are searched in newCon after the blanks are filled, matching the text the
            // SpannableString holds.
            if (newCon.contains(code)) {
                String finalNewCon = newCon;
                if (res.getCode().contains("img")) {//存在[:img1]
                    try {
                        Glide.with(mContext).load(url).asBitmap().into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                Drawable drawable = getResDrawable(bitmap, mContext);
                                int start = finalNewCon.indexOf(code);
                                sStr.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, start + code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                child.setSpanString(sStr);
                                // adapter may be null; then the model is updated without a
                                // refresh.
                                if (adapter != null) adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (res.getCode().contains("sound")) {//音频
                    VoiceRefresh refresh = new VoiceRefresh(sStr, code, url, finalNewCon, child, adapter, 0);
                    setStaticImage(mContext, refresh);
                }
            }
        }

    }


    /**
     * Rebuilds a LinearLayout of options and always clears it first. Type 1 adds one 16sp TextView
     * per option labelled A、, B、 and so on, rendered with dealOptionContent; type 5 adds plain
     * 12sp rows 20dp high; any other type leaves the container empty. opIndex has 11 labels, so
     * type 1 needs at most 11 options.
     */
    public static void dealOptions(Context mContext, List<AnswerItem> options, List<StuQueResource> resources, LinearLayout container, int type) {
        if (!options.isEmpty()) {
            container.removeAllViews();
            if (type == 1) {  //选择题选项
                String[] opIndex = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"};
                for (int i = 0; i < options.size(); i++) {
                    String optionContent = opIndex[i] + "、" + options.get(i).getItemContent();
                    TextView mTextView = new TextView(mContext);
                    mTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Options with resource codes get their text only when an image arrives or a
                    // voice span is set, so the row can be empty until then.
                    dealOptionContent(mContext, mTextView, resources, optionContent);
                    mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
                    mTextView.setTextSize(16);
                    mTextView.setGravity(Gravity.CENTER_VERTICAL);
                    mTextView.setPadding(DensityUtil.dip2px(mContext, 20), 0, 0, 0);
                    mTextView.setClickable(true);
                    // Needed for the ClickableImageSpan voice icons to receive clicks inside the
                    // TextView.
                    mTextView.setMovementMethod(ClickableMovementMethod.getInstance());
                    container.addView(mTextView);
                }
            } else if (type == 5) { //判断题选项
                for (int i = 0; i < options.size(); i++) {
                    TextView mTextView = new TextView(mContext);
                    mTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 20)));
                    mTextView.setText(options.get(i).getItemContent());
                    mTextView.setTextSize(12);
                    mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
                    mTextView.setGravity(Gravity.CENTER_VERTICAL);
                    mTextView.setPadding(DensityUtil.dip2px(mContext, 20), 0, 0, 0);
                    container.addView(mTextView);
                }
            }
        } else {
            container.removeAllViews();
        }

    }

    /**
     * Like the TextView version of dealContent but with no "[space]" replacement, and images are
     * drawn 45 px indented through getResDrawable45.
     */
    public static void dealOptionContent(Context mContext, TextView richText, List<StuQueResource> resources, String content) {
        boolean hasRes = hasResToDeal(resources, content);
        if (!hasRes) {
            richText.setText(content);
            return;
        }
        //字符串处理，替换特殊字符。处理类似[:img+序号]的特定字符，根据不同类型资源填充不同UI
        String newCon = content;
        String replacedCon = newCon.replace("\n\n", "\n");
        SpannableString sStr = new SpannableString(replacedCon);
        for (StuQueResource res : resources) {
            String code = "[:" + res.getCode() + "]";
            String url = res.getResource().getFullPath();
            if (replacedCon.contains(code)) {
                String finalNewCon = replacedCon;
                if (res.getCode().contains("img")) {//存在[:img1]
                    try {
                        Glide.with(mContext).load(url).asBitmap().into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                Drawable drawable = getResDrawable45(bitmap, mContext);
                                int start = finalNewCon.indexOf(code);
                                sStr.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, start + code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                richText.setText(sStr);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (res.getCode().contains("sound")) {//音频
                    VoiceRefresh refresh = new VoiceRefresh(sStr, code, url, finalNewCon, richText);
                    setStaticImage(mContext, refresh);
                }
            }
        }
    }

    /**
     * Returns true as soon as any resource's "[:code]" appears in content; an empty resource list
     * gives false, letting callers skip all span work.
     */
    private static boolean hasResToDeal(List<StuQueResource> resources, String content) {
        for (StuQueResource res : resources) {
            String code = "[:" + res.getCode() + "]";
            if (content.contains(code)) return true;
        }
        return false;
    }

    /**
     * Joins every option into one string such as "A、x\nB、y" and hands it on. The four-argument
     * dealOptionContent stores an option string only when a resource code is present, so plain
     * options store nothing here. At most 11 options fit the labels.
     */
    public static void dealOptionString(Context mContext, QuePBmodel model, BaseAdapter adapter) {
        List<AnswerItem> options = model.getAnswerItemVoList();
        String[] opIndex = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"};
        String str = "";
        for (int i = 0; i < options.size(); i++) {
            str += opIndex[i] + "、" + options.get(i).getItemContent() + "\n";
        }
        // Removes the trailing newline; the isEmpty guard keeps an empty option list from calling
        // substring on "".
        if (!TextUtils.isEmpty(str)) str = str.substring(0, str.length() - 1);
        dealOptionContent(mContext, model, str, adapter);
    }

    /**
     * Builds the joined option text and colours the correct option green. With options x (wrong)
     * and y (right), str is "A、x\n" (length 4) when y is reached, so start is 4 and end is 7,
     * covering "B、y". If several are right only the last one is coloured; if none is, the span is
     * empty at 0..0.
     */
    public static void dealOptionString(Context mContext, QuestionInfo model, BaseAdapter adapter) {
        List<AnswerItem> options = model.getAnswerItemVoList();
        String[] opIndex = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"};
        String str = "";
        int start = 0, end = 0;
        for (int i = 0; i < options.size(); i++) {
            String newCon = opIndex[i] + "、" + options.get(i).getItemContent();
            if (options.get(i).isIfRight()) {
                start = str.length();
                end = start + newCon.length();
            }
            str += newCon + "\n";
        }
        if (!TextUtils.isEmpty(str)) str = str.substring(0, str.length() - 1);
        SpannableString sStr = new SpannableString(str);
        int DefaultColor = ContextCompat.getColor(mContext, R.color.primaryGreen);
        sStr.setSpan(new ForegroundColorSpan(DefaultColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Stored before resource handling so options without codes still show the highlight, since
        // the next call returns early when there are no codes.
        model.setOptionString(sStr);
        dealOptionContent(mContext, model, str, adapter, sStr);
    }

    public static void dealOptionContent(Context mContext, QueModel model, String content, BaseAdapter adapter) {
        dealOptionContent(mContext, model, content, adapter, null);
    }

    /**
     * Applies resource spans to a model's option text and stores them with setOptionString. base
     * carries spans already built for the same text.
     */
    private static void dealOptionContent(Context mContext, QueModel model, String content, BaseAdapter adapter, SpannableString base) {
        List<StuQueResource> resources = model.getQuestionResources();
        boolean hasRes = hasResToDeal(resources, content);
        if (!hasRes) {
            return;
        }
        //字符串处理，替换特殊字符。处理类似[:img+序号]的特定字符，根据不同类型资源填充不同UI
        String newCon = content;
        String replacedCon = newCon.replace("\n\n", "\n");
        // base is reused only when collapsing double newlines left the text unchanged; then the
        // new SpannableString copies base's spans, keeping the green highlight. Otherwise the
        // highlight is lost.
        SpannableString sStr = new SpannableString(base != null && replacedCon.equals(base.toString()) ? (CharSequence) base : replacedCon);
        for (StuQueResource res : resources) {
            String code = "[:" + res.getCode() + "]";
            String url = res.getResource().getFullPath();
            if (replacedCon.contains(code)) {
                String finalNewCon = replacedCon;
                if (res.getCode().contains("img")) {//存在[:img1]
                    try {
                        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                Drawable drawable = getResDrawable45(bitmap, mContext);
                                int start = finalNewCon.indexOf(code);
                                sStr.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, start + code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                model.setOptionString(sStr);
                                if (adapter != null) adapter.notifyDataSetChanged();
                            }
                        };
                        Glide.with(mContext).load(url).asBitmap().into(target);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (res.getCode().contains("sound")) {//音频
                    // Sound codes are routed through setStaticImage, which writes to the model's
                    // option string rather than its span string.
                    VoiceRefresh refresh = new VoiceRefresh(sStr, code, url, finalNewCon, model, adapter, 1);
                    setStaticImage(mContext, refresh);
                }
            }
        }

    }

    /**
     * Option renderer for a SelectTestEntity. Without codes the plain text is stored at once; with
     * codes, images are indented 45 px, stored on the entity, and the adapter is refreshed when
     * each one arrives.
     */
    public static void dealOptionContent(Context mContext, List<StuQueResource> resources, String content, SelectTestEntity entity, BaseAdapter adapter) {
        boolean hasRes = hasResToDeal(resources, content);
        if (!hasRes) {
            entity.setOptionString(new SpannableString(content));
            return;
        }
        //字符串处理，替换特殊字符。处理类似[:img+序号]的特定字符，根据不同类型资源填充不同UI
        String newCon = content;
        String replacedCon = newCon.replace("\n\n", "\n");
        SpannableString sStr = new SpannableString(replacedCon);
        for (StuQueResource res : resources) {
            String code = "[:" + res.getCode() + "]";
            String url = res.getResource().getFullPath();
            if (replacedCon.contains(code)) {
                String finalNewCon = replacedCon;
                if (res.getCode().contains("img")) {//存在[:img1]
                    try {
                        Glide.with(mContext).load(url).asBitmap().into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                Drawable drawable = getResDrawable45(bitmap, mContext);
                                int start = finalNewCon.indexOf(code);
                                sStr.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, start + code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                entity.setOptionString(sStr);
                                if (adapter != null) adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (res.getCode().contains("sound")) {//音频
                    VoiceRefresh refresh = new VoiceRefresh(sStr, code, url, finalNewCon, entity, adapter, 1);
                    setStaticImage(mContext, refresh);
                }
            }
        }
    }

    /**
     * Fills a single TextView from answer items. Type 5 lists one option per line with the correct
     * one in green; type 2 shows each answer underlined and padded with non-breaking spaces
     * through Html.fromHtml; any other type hides the view. A null list returns without changing
     * visibility.
     */
    public static void dealOptions(List<AnswerItem> options, TextView container, int type) {
        if (options == null)
            return;
        if (type == 5) {
            String str = "";
            int start = 0, end = 0;
            for (int i = 0; i < options.size(); i++) {
                String newCon = options.get(i).getItemContent();
                if (options.get(i).isIfRight()) {
                    start = str.length();
                    end = start + newCon.length();
                }
                str += newCon + "\n";
            }
            if (!TextUtils.isEmpty(str)) str = str.substring(0, str.length() - 1);
            SpannableString sStr = new SpannableString(str);
            // The application context is used because this overload has no Context parameter.
            int DefaultColor = ContextCompat.getColor(MyApplication.mContext, R.color.primaryGreen);
            sStr.setSpan(new ForegroundColorSpan(DefaultColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            container.setText(sStr);
            container.setVisibility(View.VISIBLE);
        }else if (type == 2) {
            String str = "";
            for (int i = 0; i < options.size(); i++) {
                String newCon = options.get(i).getItemContent();
                str += "<u>&nbsp;" + newCon + "&nbsp;</u>&nbsp;&nbsp;&nbsp;";
            }
            if (!TextUtils.isEmpty(str)) str = str.substring(0, str.length() - 1);
            container.setText(Html.fromHtml(str));
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the caller's listData with one SelectTestEntity per option, each with its letter
     * label, id, raw content and rich option string, then hands the list to the adapter. A null or
     * empty option list returns before clearing, so earlier data stays. Later image callbacks
     * update the entities in place and notify the adapter. At most 11 options fit the labels.
     */
    public static void dealOptions(Context mContext, SelectTestAdapter adapter, QuestionModel model, List<SelectTestEntity> listData) {
        List<AnswerItem> options = model.getAnswerItemVoList();
        if (options == null || options.isEmpty()) {
            return;
        }
        listData.clear();
        String[] opIndex = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"};
        for (int i = 0; i < options.size(); i++) {
            String optionContent = options.get(i).getItemContent();
            SelectTestEntity entity = new SelectTestEntity();
            entity.setQueIndex(opIndex[i] + "、");
            entity.setId(options.get(i).getId());
            List<StuQueResource> resources = model.getQuestionResources();
            // Called before setContent and before the entity is added; any later image callback
            // only changes the option string and refreshes the adapter.
            dealOptionContent(mContext, resources, optionContent, entity, adapter);
            entity.setContent(optionContent);
            listData.add(entity);
        }
        adapter.setDatas(listData);
    }

    /**
     * Same rebuild as the QuestionModel overload, reading StuQueItem's own answer item type
     * through getAnswerItems and getItem_content.
     */
    public static void dealOptions(Context mContext, SelectTestAdapter adapter, StuQueItem model, List<SelectTestEntity> listData) {
        List<StuQueItem.AnswerItem> options = model.getAnswerItems();
        if (options == null || options.isEmpty()) {
            return;
        }
        listData.clear();
        String[] opIndex = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"};
        for (int i = 0; i < options.size(); i++) {
            String optionContent = options.get(i).getItem_content();
            SelectTestEntity entity = new SelectTestEntity();
            entity.setQueIndex(opIndex[i] + "、");
            entity.setId(options.get(i).getId());
            List<StuQueResource> resources = model.getQuestionResources();
            dealOptionContent(mContext, resources, optionContent, entity, adapter);
            entity.setContent(optionContent);
            listData.add(entity);
        }
        adapter.setDatas(listData);
    }

    /**
     * Same rebuild, taking the options from getTcAnswerItemSet of the homework question model.
     */
    public static void dealOptions(Context mContext, SelectTestAdapter adapter, HWQuestionModel model, List<SelectTestEntity> listData) {
        List<AnswerItem> options = model.getTcAnswerItemSet();
        if (options == null || options.isEmpty()) {
            return;
        }
        listData.clear();
        String[] opIndex = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"};
        for (int i = 0; i < options.size(); i++) {
            String optionContent = options.get(i).getItemContent();
            SelectTestEntity entity = new SelectTestEntity();
            entity.setQueIndex(opIndex[i] + "、");
            entity.setId(options.get(i).getId());
            List<StuQueResource> resources = model.getQuestionResources();
            dealOptionContent(mContext, resources, optionContent, entity, adapter);
            entity.setContent(optionContent);
            listData.add(entity);
        }
        adapter.setDatas(listData);
    }

    /**
     * Same rebuild, taking the options from getTcAnswerItemSet of the wrong-question model.
     */
    public static void dealOptions(Context mContext, SelectTestAdapter adapter, WrongQueModel model, List<SelectTestEntity> listData) {
        List<AnswerItem> options = model.getTcAnswerItemSet();
        if (options == null || options.isEmpty()) {
            return;
        }
        listData.clear();
        String[] opIndex = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"};
        for (int i = 0; i < options.size(); i++) {
            String optionContent = options.get(i).getItemContent();
            SelectTestEntity entity = new SelectTestEntity();
            entity.setQueIndex(opIndex[i] + "、");
            entity.setId(options.get(i).getId());
            List<StuQueResource> resources = model.getQuestionResources();
            dealOptionContent(mContext, resources, optionContent, entity, adapter);
            entity.setContent(optionContent);
            listData.add(entity);
        }
        adapter.setDatas(listData);
    }
}
