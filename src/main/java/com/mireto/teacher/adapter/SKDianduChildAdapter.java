/*
 * Shows a list of reading paragraphs as clickable styled text, with one placeholder item when the
 * list is empty. setDatas numbers the paragraphs and words and keeps a flat word list. At bind
 * time, stringJoin inserts an [img] marker after each word's occurrence. filterImage then draws
 * each marker as a small badge, underlines the word before it, and opens a word popup when the
 * badge is clicked. Paragraphs with audio get a leading speaker icon that passes the paragraph to
 * the voice callback. setReading and setReadOver switch the playing flags, which change colour,
 * weight and icon when rows are bound again.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.Validator;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.student.entity.ReadInfoModel;
import com.mireto.student.entity.ReadInfoP;
import com.mireto.student.entity.ReadInfoText;
import com.mireto.student.entity.ReadInfoWord;
import com.mireto.student.view.ClickableImageSpan;
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.student.view.WordDescView;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SKDianduChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type used only for the placeholder row. Real rows use the default type from super, so
     * the two never collide.
     */
    private static final int VIEW_TYPE = -1;
    /**
     * Group 1 captures the marker body, such as "1img5" from "[img]1img5[/img]". The body is the
     * word length, the literal "img", then the global word index.
     */
    private static final String IMG_MATCH_REGULAR = "\\[img](\\w+)\\[/img]";
    /**
     * Placeholder text that the speaker image span covers. Its length sets the span end.
     */
    private static final String VOICE_STR = "[Voice]";
    private Context mContext;
    private ShoukeActivity act;
    private List<ReadInfoP> mDatas = new ArrayList<>();
    /**
     * Flat list of every word in data order, so the word whose global index is n is at position n
     * - 1.
     */
    private List<ReadInfoWord> words = new ArrayList<>();
    /**
     * Size in sp. Title rows use +8, badge text uses -6 and badge bounds use -8 dp.
     */
    private int DefaultSize = 24;//默认字体大小
    private int backMode = 2;//默认白色背景黑色字体
    private int DefaultColor;
    /**
     * Used as the empty placeholder's minimum height so it fills the screen.
     */
    private final int screenHeight;
    private TextCallBackListener voiceCallBack;
    private PopCallBack wordCallBack;
    private PopCallBack yiCallBack;
    private ReadInfoModel.TextModel textModel;
    private boolean isFirstPage;
    private String emptyString;

    public SKDianduChildAdapter(ShoukeActivity act) {
        this.act = act;
        this.mContext = act.getApplicationContext();
        DefaultColor = ContextCompat.getColor(mContext, R.color.default_day_font);
        screenHeight = act.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public int getItemCount() {
        // With no data there is still one row, the placeholder, so the list is never blank.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Any empty list returns the placeholder type for position 0, which is the only position.
        if (mDatas.size() <= 0)
            return VIEW_TYPE;
        return super.getItemViewType(position);
    }

    public void setDatas(List<ReadInfoP> info) {
        this.mDatas.clear();
        this.words.clear();
        // Indexing runs before the lists are refilled, so the flat word list and the indexes are
        // built in the same order.
        initInfo(info);
        this.mDatas.addAll(info);
        notifyDataSetChanged();
    }

    /**
     * 初始化索引
     *
     * @param info
     */
    private void initInfo(List<ReadInfoP> info) {
        // All three counters start at 1: i for paragraphs, j for every word across the whole list,
        // and k for words of type "words" only. For paragraphs holding words of types words, idea,
        // words, the indexes are 1, 2, 3 and the word indexes are 1 and 2.
        int i = 1, j = 1, k = 1;
        for (ReadInfoP para : info) {
            para.setIndex(i);
            i++;
            for (ReadInfoText text : para.getTexts()) {
                words.addAll(text.getWords());
                for (ReadInfoWord word : text.getWords()) {
                    word.setIndex(j);
                    j++;
                    if (TextUtils.equals(word.getType(), "words")) {
                        word.setWordIndex(k);
                        k++;
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (VIEW_TYPE == viewType) {
            View view = inflater.inflate(R.layout.edu_v_space_empty, parent, false);
            return new MyEmptyHolder(view);
        }
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.edu_i_diandu_child, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) viewHolder;
            //根据背景模式设置字体颜色
            if (backMode == 1) {
                DefaultColor = ContextCompat.getColor(mContext, R.color.default_night_font);
            } else if (backMode == 2) {
                DefaultColor = ContextCompat.getColor(mContext, R.color.default_day_font);
            }
            final ReadInfoP para = mDatas.get(position);
            // The first row of the first page gets 15dp padding, text 8 sp larger and centred.
            // Every other branch resets these values because holders are recycled.
            if (position == 0 && isFirstPage) {
                holder.textView.setPadding(DensityUtil.dip2px(mContext, 15f), DensityUtil.dip2px(mContext, 15f), DensityUtil.dip2px(mContext, 15f), DensityUtil.dip2px(mContext, 15f));
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp2px(mContext, DefaultSize + 8));
                holder.textView.setGravity(Gravity.CENTER);
                holder.space.setVisibility(View.GONE);
            } else {
                holder.space.setVisibility(View.GONE);
                // Restores the padding the layout had at creation, which undoes any first-page
                // padding left on a reused holder.
                holder.textView.setPadding(holder.padLeft, holder.padTop, holder.padRight, holder.padBottom);
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp2px(mContext, DefaultSize));
                holder.textView.setGravity(Gravity.LEFT);
                if (null != textModel && TextUtils.equals(textModel.getType(), "poem")) {
                    holder.textView.setGravity(Gravity.CENTER);
                }
                // The bottom spacer shows only under the last paragraph. It is hidden above first,
                // so reused holders do not keep it.
                if (position == mDatas.size() - 1) {
                    holder.space.setVisibility(View.VISIBLE);
                }
            }
            SpannableString sStr = getSpannableString(para);
            holder.textView.setClickable(true);
            holder.textView.setMovementMethod(ClickableMovementMethod.getInstance());
            holder.textView.setText(sStr);
        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            holder.ll_empty.setMinimumHeight(screenHeight);
            holder.InitLoad(mContext, false, emptyString);
        }
    }

    /**
     * 获取Spannable
     *
     * @param para
     */
    private SpannableString getSpannableString(final ReadInfoP para) {
        SpannableString sStr;
        String allStr = "";
        for (ReadInfoText text : para.getTexts()) {
            String taggedText = stringJoin(text.getText(), text.getWords());
            allStr += taggedText;
        }
        // The speaker icon appears only when the horn status is 1 and an audio path exists.
        // Otherwise the text has no "[Voice]" prefix, so no offsets shift.
        if (para.getHornStatus() == 1 && !TextUtils.isEmpty(para.getFullPath())) {
            Drawable drawable = null;
            allStr = VOICE_STR + "  " + allStr;
            sStr = new SpannableString(allStr);
            if (para.isPlaying()) {
                drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_voice);
            } else if (backMode == 1) {
                drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_voice_night);
            } else {
                drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_voice_normal);
            }
            drawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 20));
            ClickableImageSpan imageSpan = new ClickableImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public void onClick(View view) {
                    if (null != voiceCallBack) {
                        voiceCallBack.onSuccess(para);
                    }
                }
            };
            // Covers just the seven prefix characters. The two spaces after them stay plain text,
            // which keeps the icon apart from the paragraph.
            sStr.setSpan(imageSpan, 0, VOICE_STR.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sStr = new SpannableString(allStr);
        }
        // These colour spans cover the whole string, the marker text included. filterImage runs
        // afterwards and draws the markers as images on top.
        if (para.isPlaying()) {
            int ReadingColor = ContextCompat.getColor(mContext, R.color.day_font);
            StyleSpan bold = new StyleSpan(Typeface.BOLD);
            sStr.setSpan(new ForegroundColorSpan(ReadingColor), 0, sStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sStr.setSpan(bold, 0, sStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sStr.setSpan(new ForegroundColorSpan(DefaultColor), 0, sStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        filterImage(sStr);
        return sStr;
    }

    /**
     * 朗读中
     *
     * @param para
     */
    public void setReading(ReadInfoP para) {
        // Compares by id, so the paragraph passed in can be a different object from the one in the
        // list. Every other paragraph is cleared, which lets only one paragraph show as playing.
        for (ReadInfoP child : mDatas) {
            if (TextUtils.equals(para.getId(), child.getId())) {
                child.setPlaying(true);
            } else {
                child.setPlaying(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 朗读结束
     */
    public void setReadOver() {
        for (ReadInfoP para : mDatas) {
            para.setPlaying(false);
        }
        notifyDataSetChanged();
    }

    /**
     * 字符拼接: appends a marker after the first occurrence of each word's text in this piece that
     * no other word has taken yet: "[img]" + text length + "img" + global word index + "[/img]".
     * filterImage here and in the student's DianduChildAdapter parses this exact shape.
     *
     * @param text
     * @param words
     * @return
     */
    public static String stringJoin(String text, List<ReadInfoWord> words) {
        List<Integer> starts = new ArrayList<>();
        List<Integer> ends = new ArrayList<>();
        List<String> marks = new ArrayList<>();
        for (ReadInfoWord word : words) {
            if (TextUtils.isEmpty(word.getText()))
                continue;
            int len = word.getText().length();
            // Each word tags the first place its text appears in this text that no other word has
            // taken yet. A word "春" with index 5 turns "春风" into "春[img]1img5[/img]风".
            int start = text.indexOf(word.getText());
            // Moves forward one character at a time until an occurrence overlaps no earlier tag.
            // With "春春" and two "春" words of index 3 and 4, the first takes position 0 and the
            // second moves to 1, giving "春[img]1img3[/img]春[img]1img4[/img]".
            while (start >= 0 && overlapsTagged(starts, ends, start, start + len)) {
                start = text.indexOf(word.getText(), start + 1);
            }
            if (start < 0)
                continue;
            int pos = 0;
            // Finds the insertion point so the three lists stay sorted by end offset, with equal
            // ends placed after existing ones. In "春风", tagging "风" first (end 2) and then "春"
            // (end 1) puts "春" at position 0.
            while (pos < ends.size() && ends.get(pos) <= start + len) {
                pos++;
            }
            starts.add(pos, start);
            ends.add(pos, start + len);
            marks.add(pos, "[img]" + len + "img" + word.getIndex() + "[/img]");
        }
        // With nothing tagged the text comes back as it was, null included.
        if (ends.isEmpty())
            return text;
        StringBuilder cc = new StringBuilder();
        int last = 0;
        for (int i = 0; i < ends.size(); i++) {
            // Because the tags do not overlap and are sorted, each slice runs from the previous
            // end to this end, and the marker lands right after its word.
            cc.append(text, last, ends.get(i)).append(marks.get(i));
            last = ends.get(i);
        }
        cc.append(text.substring(last));
        return cc.toString();
    }

    /**
     * Treats ranges as half-open. [0,2) and [1,3) overlap, but [0,1) and [1,2) only touch and do
     * not count.
     */
    private static boolean overlapsTagged(List<Integer> starts, List<Integer> ends, int start, int end) {
        for (int i = 0; i < starts.size(); i++) {
            if (start < ends.get(i) && starts.get(i) < end)
                return true;
        }
        return false;
    }

    /**
     * 查找所有img标签替换为图片
     *
     * @param sStr
     */
    private void filterImage(SpannableString sStr) {
        Pattern imgs = Pattern.compile(IMG_MATCH_REGULAR);
        Matcher m = imgs.matcher(sStr.toString());
        ClickableImageSpan imageSpan;
        while (m.find()) {
            // Splitting "1img5" on "img" gives the word length "1" and the global index "5".
            final String[] options = m.group(1).split("img");
            // The length is used only to underline the len characters just before the marker,
            // which are the word itself.
            int len = Integer.valueOf(options[0]);
            final Drawable drawable = createDrawble(mContext, options[1]);
            drawable.setBounds(0, 0, DensityUtil.dip2px(mContext, DefaultSize - 8), DensityUtil.dip2px(mContext, DefaultSize - 8));
            imageSpan = new ClickableImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public void onClick(View view) {
                    // The lookup is repeated at click time, so a badge whose index is out of range
                    // does nothing. The popup drops down from the clicked text view.
                    if (Validator.isNumeric(options[1]) && Integer.valueOf(options[1]) <= words.size()) {
                        final ReadInfoWord word = words.get(Integer.valueOf(options[1]) - 1);
                        WordDescView pop = new WordDescView(act, word);
                        pop.setCallBackListener(new TextCallBackListener() {
                            @Override
                            public void onSuccess(Object o) {
                                // Only a Boolean result from the popup triggers yiCallBack. Other
                                // results are ignored.
                                if (o instanceof Boolean) {
                                    if (null != yiCallBack) {
                                        yiCallBack.onSuccess();
                                    }
                                }
                            }
                        });
                        pop.showAsDropDown(view);
                    }
                }
            };
            // Words of type "translation" get a badge but no underline. Markers with an unmatched
            // index get neither an underline nor a lookup.
            if (Validator.isNumeric(options[1]) && Integer.valueOf(options[1]) <= words.size()) {
                ReadInfoWord word = words.get(Integer.valueOf(options[1]) - 1);
                if (!TextUtils.equals(word.getType(), "translation")) {
                    sStr.setSpan(new UnderlineSpan(), m.start() - len, m.start(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // The span covers the marker text, so the marker characters are drawn as the badge
            // instead of as text.
            sStr.setSpan(imageSpan, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 创建一个drawble
     *
     * @param ctx
     * @param content
     * @return
     */
    private BitmapDrawable createDrawble(Context ctx, String content) {
        //inflate一个TextView控件
        View view = LayoutInflater.from(ctx).inflate(R.layout.edu_viewt, null);
        TextView mTextView = view.findViewById(R.id.tv_content);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp2px(mContext, DefaultSize - 6));
        // The label and background depend on the word type. Type "words" shows its own word
        // number, not its global index. Any other type keeps the layout's own text and background.
        if (Validator.isNumeric(content) && Integer.valueOf(content) <= words.size()) {
            ReadInfoWord word = words.get(Integer.valueOf(content) - 1);
            if (TextUtils.equals(word.getType(), "idea")) {
                mTextView.setText("中");
                mTextView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_yellow));
            } else if (TextUtils.equals(word.getType(), "brief")) {
                mTextView.setText("概");
                mTextView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_blue));
            } else if (TextUtils.equals(word.getType(), "translation")) {
                mTextView.setText("译");
                mTextView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_purple));
            } else if (TextUtils.equals(word.getType(), "words")) {
                mTextView.setText("" + word.getWordIndex());
                mTextView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_red));
            }
        }
        // Measures with UNSPECIFIED so the badge takes its natural wrapped size. The layout call
        // is needed because the inflated view is never attached to a window.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        view.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = view.getDrawingCache();
        // Returns a copy of the cache, so destroying the cache on the next line does not affect
        // the returned bitmap.
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        view.destroyDrawingCache();
        return new BitmapDrawable(ctx.getResources(), viewBmp);
    }

    /**
     * Returns the adapter's own list, not a copy. Changes made through it appear on screen only
     * after a notify call.
     */
    public List<ReadInfoP> getmDatas() {
        return mDatas;
    }

    public void setVoiceCallBack(TextCallBackListener voiceCallBack) {
        this.voiceCallBack = voiceCallBack;
    }

    public void setYiCallBack(PopCallBack yiCallBack) {
        this.yiCallBack = yiCallBack;
    }

    public void setTextModel(ReadInfoModel.TextModel textModel) {
        this.textModel = textModel;
    }

    public void setFirstPage(boolean firstPage) {
        isFirstPage = firstPage;
    }

    public void setEmptyString(String emptyString) {
        this.emptyString = emptyString;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView textView;
        View space;
        /**
         * Padding read from the inflated layout, kept so that binding can restore it after
         * first-page styling.
         */
        int padLeft, padTop, padRight, padBottom;

        public MyViewHolder(View convertView) {
            super(convertView);
            container = convertView.findViewById(R.id.edu_v_ll_diandu);
            textView = convertView.findViewById(R.id.edu_v_tv_diandu);
            space = convertView.findViewById(R.id.edu_v_space_bottom);
            padLeft = textView.getPaddingLeft();
            padTop = textView.getPaddingTop();
            padRight = textView.getPaddingRight();
            padBottom = textView.getPaddingBottom();
        }
    }
}
