/*
 * Displays a list of paragraphs as a RecyclerView, one styled, clickable text row per paragraph,
 * or a single full-screen empty row when there is no data. setDatas numbers the paragraphs and
 * words and flattens every word into one list. On each bind, getSpannableString joins a
 * paragraph's tagged texts and appends image markers. InitLastFllow and filterImage then cover
 * those markers with clickable icons and badges that report back through the registered callbacks.
 * setReading, setFllowReading and initFllowReading change playing and follow-read flags on the
 * shared paragraph objects and rebind, so each icon reflects that state.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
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
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.Validator;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.student.activity.WordActivity;
import com.mireto.student.entity.ReadInfoModel;
import com.mireto.student.entity.ReadInfoP;
import com.mireto.student.entity.ReadInfoText;
import com.mireto.student.entity.ReadInfoWord;
import com.mireto.student.view.ClickableImageSpan;
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.student.view.WordDescView;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.adapter.SKDianduChildAdapter;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 点读 章节的 Adapter
 */
public class DianduChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Source of the font size and back mode read on every bind, and the anchor activity for word
     * popups.
     */
    private TeachActivity act;
    /**
     * Application context, used for inflation, resources and starting WordActivity outside an
     * activity task.
     */
    private Context mContext;
    private List<ReadInfoP> mDatas = new ArrayList<>();
    /**
     * Every word of every paragraph in reading order; position n-1 holds the word whose global
     * index is n, which filterImage and createDrawble rely on.
     */
    private List<ReadInfoWord> words = new ArrayList<>();
    private ReadInfoModel.TextModel textModel;

    private TextCallBackListener chaiCallBack;
    private TextCallBackListener fllowCallBack;
    private TextCallBackListener voiceCallBack;

    private PopCallBack yiCallBack;
    private PopCallBack wordCallBack;

    /**
     * Text size in sp, refreshed from the activity on each bind; badge sizes are derived from it
     * (minus 8 and minus 6).
     */
    private int DefaultSize = 24;
    /**
     * 1 selects night colours and 2 day colours; any other value leaves DefaultColor as it was.
     */
    private int backMode = 2;
    /**
     * Selects which pattern filterWord uses and which lookup page TextClickableSpan opens: 0 for
     * Chinese, 1 for English.
     */
    private int statu = 0;

    private String emptyString;
    private boolean isFirstPage;
    /**
     * Appended after the paragraph text; InitLastFllow counts back from the end of the string
     * using these exact lengths, so changing either tag breaks the icon ranges.
     */
    private final String TAG_FLLOWREAD = " [FllowRead]";
    private final String TAG_CHAI = " [Chai] ";
    private int DefaultColor;

    private final int screenHeight;
    /**
     * Matches a marker such as "[img]2img3[/img]", capturing "2img3".
     */
    private static final String IMG_MATCH_REGULAR = "\\[img](\\w+)\\[/img]";
    /**
     * Matches one CJK unified ideograph at a time.
     */
    private static final String REG = "[\u4E00-\u9FA5]";
    private static final String REG_En = "[a-zA-Z']+";

    private static final int VIEW_TYPE = -1;

    public DianduChildAdapter(TeachActivity activity) {
        act = activity;
        mContext = act.getApplicationContext();
        DefaultColor = ContextCompat.getColor(mContext, R.color.default_day_font);
        screenHeight = act.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public int getItemCount() {
        // Reports one row when empty so the empty placeholder is still shown.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mDatas.size() <= 0) {
            // Sentinel type for the placeholder row; real rows get the default type from super.
            return VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    /**
     * initInfo runs before the list is filled and writes indexes into the caller's objects. Both
     * lists are cleared first so indexes restart at 1 for each new data set.
     */
    public void setDatas(List<ReadInfoP> info) {
        mDatas.clear();
        words.clear();
        initInfo(info);
        mDatas.addAll(info);

        notifyDataSetChanged();
    }

    /**
     * Assigns three 1-based counters. i numbers paragraphs. j numbers every word across all
     * paragraphs, in the same order they are added to words. k counts only words of type "words",
     * giving their badge numbers. For example, a paragraph with words of type words, idea, words
     * gets indexes 1, 2, 3 and word indexes 1 and 2.
     */
    private void initInfo(List<ReadInfoP> info) {
        int i = 1;
        int j = 1;
        int k = 1;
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

        View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_diandu_child, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) viewHolder;

            // Read on every bind so a size or theme change takes effect after notifyDataSetChanged
            // without rebuilding the adapter.
            DefaultSize = act.getDefaultSize();
            backMode = act.getBackMode();
            if (backMode == 1) {
                DefaultColor = ContextCompat.getColor(mContext, R.color.default_night_font);
            } else if (backMode == 2) {
                DefaultColor = ContextCompat.getColor(mContext, R.color.default_day_font);
            }

            final ReadInfoP para = mDatas.get(position);

            // The first row of the first page is treated as a title: 15dp padding on all sides,
            // text 8sp larger than normal, centred.
            if (position == 0 && isFirstPage) {
                holder.textView.setPadding(DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, 15),
                        DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, 15));
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp2px(mContext, DefaultSize + 8));
                holder.textView.setGravity(Gravity.CENTER);
                holder.space.setVisibility(View.GONE);
            } else {
                holder.space.setVisibility(View.GONE);
                // Holders are recycled, so the padding captured in the constructor is restored
                // here; otherwise a row reused from the title position would keep the title
                // padding.
                holder.textView.setPadding(holder.padLeft, holder.padTop, holder.padRight, holder.padBottom);
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp2px(mContext, DefaultSize));
                holder.textView.setGravity(Gravity.LEFT);
                if (textModel != null && TextUtils.equals(textModel.getType(), "poem")) {
                    holder.textView.setGravity(Gravity.CENTER);
                }

                // Only the last paragraph shows the bottom spacer.
                if (position == mDatas.size() - 1) {
                    holder.space.setVisibility(View.VISIBLE);
                }
            }

            SpannableString sStr = getSpannableString(para);

            holder.textView.setClickable(true);
            // The movement method is needed for the ClickableSpan and ClickableImageSpan regions
            // to receive taps.
            holder.textView.setMovementMethod(ClickableMovementMethod.getInstance());

            holder.textView.setText(sStr);
        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            // Makes the placeholder at least one screen tall.
            holder.ll_empty.setMinimumHeight(screenHeight);
            holder.InitLoad(mContext, false, emptyString);
        }
    }

    /**
     * Builds the row text in this layout: an optional "[Voice]  " prefix, then each text joined
     * with its image markers, then " [FllowRead] [Chai] ". The tags are plain text that image
     * spans later draw over. The order matters, because the end-relative offsets in InitLastFllow
     * and the marker search in filterImage both run on the finished string.
     */
    private SpannableString getSpannableString(final ReadInfoP para) {
        String allStr = "";
        String taggedText = "";
        for (ReadInfoText text : para.getTexts()) {
            taggedText = SKDianduChildAdapter.stringJoin(text.getText(), text.getWords());
            allStr = allStr + taggedText;
        }

        // Sets statu to 1 for an English paragraph; nothing shown here sets it back to 0.
        if (TextUtils.equals(para.getLanguage(), "en")) {
            statu = 1;
        }

        allStr = allStr + TAG_FLLOWREAD;
        allStr = allStr + TAG_CHAI;

        SpannableString sStr;
        // The speaker icon is added only when the horn status is 1 and an audio path is present.
        if (para.getHornStatus() == 1 && !TextUtils.isEmpty(para.getFullPath())) {
            final String voiceString = "[Voice]";
            allStr = voiceString + "  " + allStr;
            sStr = new SpannableString(allStr);

            Drawable drawable;
            // A playing paragraph uses the active icon; otherwise the icon follows night or day
            // mode.
            if (para.isPlaying()) {
                drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_voice);
            } else {
                if (backMode == 1) {
                    drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_voice_night);
                } else {
                    drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_voice_normal);
                }
            }
            drawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 20));
            ClickableImageSpan imageSpan = new ClickableImageSpan(drawable, ImageSpan.ALIGN_BASELINE) {
                @Override
                public void onClick(View view) {
                    if (voiceCallBack != null) {
                        voiceCallBack.onSuccess(para);
                    }
                }
            };
            // Covers "[Voice]", characters 0 to 7, with the speaker image; the two following
            // spaces stay visible as a gap.
            sStr.setSpan(imageSpan, 0, voiceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sStr = new SpannableString(allStr);
        }

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (voiceCallBack != null) {
                    voiceCallBack.onSuccess(para);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // Makes the range from 0 to 7 plus the length of the last text's tagged string tappable,
        // with link colour and no underline. Tapping it plays the paragraph through voiceCallBack.
        sStr.setSpan(clickableSpan, 0, "[Voice]".length() + taggedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A colour span covers the whole string: the reading colour plus bold while playing,
        // otherwise the theme colour chosen in onBindViewHolder.
        if (para.isPlaying()) {
            int ReadingColor = ContextCompat.getColor(mContext, R.color.day_font);
            StyleSpan bold = new StyleSpan(Typeface.BOLD);
            sStr.setSpan(new ForegroundColorSpan(ReadingColor), 0, sStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sStr.setSpan(bold, 0, sStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sStr.setSpan(new ForegroundColorSpan(DefaultColor), 0, sStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        InitLastFllow(para, allStr, sStr);
        filterImage(sStr);

        return sStr;
    }

    /**
     * Places the follow-read and split icons over the two trailing tags. The follow-read icon
     * shows the active image while follow-read is on. It shows the default image when the score is
     * 0, and otherwise the score image from Dictionary for a 0 to 100 score.
     */
    private void InitLastFllow(final ReadInfoP para, String allStr, SpannableString sStr) {
        int score = para.getOverallScore();

        Drawable drawable;
        if (para.isFllowRead()) {
            drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_fllowread_true);
        } else if (score == 0) {
            drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_fllowread);
        } else {
            drawable = ContextCompat.getDrawable(mContext, Dictionary.getScoreDrawable100(score));
        }
        drawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 48), DensityUtil.dip2px(mContext, 24));
        ClickableImageSpan imageSpan = new ClickableImageSpan(drawable, ImageSpan.ALIGN_BASELINE) {
            @Override
            public void onClick(View view) {
                if (fllowCallBack != null) {
                    fllowCallBack.onSuccess(para);
                }
            }
        };
        // The tail of allStr is " [FllowRead] [Chai] ", so "[FllowRead]" (11 chars) spans from
        // length-19 to length-8, where 8 is the length of TAG_CHAI.
        sStr.setSpan(imageSpan, allStr.length() - "[FllowRead]".length() - TAG_CHAI.length(), allStr.length() - TAG_CHAI.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        Drawable drawable1 = ContextCompat.getDrawable(mContext, R.mipmap.edu_fllow_chai);
        drawable1.setBounds(0, 0, DensityUtil.dip2px(mContext, 18), DensityUtil.dip2px(mContext, 24));
        ClickableImageSpan imageSpan1 = new ClickableImageSpan(drawable1, ImageSpan.ALIGN_BASELINE) {
            @Override
            public void onClick(View view) {
                if (chaiCallBack != null) {
                    chaiCallBack.onSuccess(para);
                }
            }
        };
        // "[Chai] " is 7 chars, so "[Chai]" spans from length-7 to length-1, leaving the trailing
        // space uncovered.
        sStr.setSpan(imageSpan1, allStr.length() - "[Chai] ".length(), allStr.length() - " ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Only one paragraph, matched by id, is flagged as playing; all others are cleared before the
     * full rebind.
     */
    public void setReading(ReadInfoP para) {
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
     * Stops any playback flag and marks only the matching paragraph for follow-read, which
     * switches its icon in InitLastFllow.
     */
    public void setFllowReading(ReadInfoP para) {
        for (ReadInfoP child : mDatas) {
            child.setPlaying(false);
            if (TextUtils.equals(para.getId(), child.getId())) {
                child.setFllowRead(true);
            } else {
                child.setFllowRead(false);
            }
        }
        notifyDataSetChanged();
    }

    public void initFllowReading() {
        for (ReadInfoP child : mDatas) {
            child.setPlaying(false);
            child.setFllowRead(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the text view's padding from the layout so rows can return to it after the title style
     * has been applied.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView textView;
        View space;
        int padLeft, padTop, padRight, padBottom;

        public MyViewHolder(View convertView) {
            super(convertView);
            container = (LinearLayout) convertView.findViewById(R.id.edu_v_ll_diandu);
            textView = (TextView) convertView.findViewById(R.id.edu_v_tv_diandu);
            space = convertView.findViewById(R.id.edu_v_space_bottom);
            padLeft = textView.getPaddingLeft();
            padTop = textView.getPaddingTop();
            padRight = textView.getPaddingRight();
            padBottom = textView.getPaddingBottom();
        }
    }

    /**
     * Turns each marker from SKDianduChildAdapter.stringJoin into a clickable badge image over
     * the marker text. Group 1 such as "2img3" splits on "img" into {"2", "3"}: the word's length
     * and its 1-based index into words.
     */
    private void filterImage(SpannableString sStr) {
        Matcher m = Pattern.compile(IMG_MATCH_REGULAR).matcher(sStr.toString());
        while (m.find()) {
            final String[] options = m.group(1).split("img");
            // The word length says how many characters before the marker to underline.
            int len = Integer.valueOf(options[0]);
            Drawable drawable = createDrawble(mContext, options[1]);
            drawable.setBounds(0, 0, DensityUtil.dip2px(mContext, DefaultSize - 8), DensityUtil.dip2px(mContext, DefaultSize - 8));
            ClickableImageSpan imageSpan = new ClickableImageSpan(drawable, ImageSpan.ALIGN_BASELINE) {
                @Override
                public void onClick(View view) {
                    // Checks the index again at tap time, since the words list can change after
                    // the span is built.
                    if (Validator.isNumeric(options[1]) && Integer.valueOf(options[1]) <= words.size()) {
                        if (wordCallBack != null) {
                            wordCallBack.onSuccess();
                        }

                        ReadInfoWord word = words.get(Integer.valueOf(options[1]) - 1);

                        WordDescView pop = new WordDescView(act, word);
                        pop.setCallBackListener(new TextCallBackListener() {
                            @Override
                            public void onSuccess(Object o) {
                                // Only a Boolean result from the popup is passed on to yiCallBack.
                                if (o instanceof Boolean) {
                                    if (yiCallBack != null) {
                                        yiCallBack.onSuccess();
                                    }
                                }
                            }
                        });
                        pop.showAsDropDown(view);
                    }
                }
            };

            if (Validator.isNumeric(options[1]) && Integer.valueOf(options[1]) <= words.size()) {
                ReadInfoWord word = words.get(Integer.valueOf(options[1]) - 1);

                // Underlines the len characters just before the marker, the word itself, except
                // for translation entries. For "2img3" the two characters ending at m.start() are
                // underlined.
                if (!TextUtils.equals(word.getType(), "translation")) {
                    sStr.setSpan(new UnderlineSpan(), m.start() - len, m.start(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // The whole marker, from "[img]" to "[/img]", is drawn as the badge and handles taps.
            sStr.setSpan(imageSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Renders a small badge layout into a bitmap. The label and background colour depend on the
     * word type: idea, brief and translation each get a fixed character and colour, and "words"
     * gets its word index on red. An index that is out of range or not numeric leaves the layout's
     * default text.
     */
    private BitmapDrawable createDrawble(Context ctx, String content) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.edu_viewt, null);
        TextView mTextView = (TextView) view.findViewById(R.id.tv_content);

        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp2px(mContext, DefaultSize - 6));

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
                mTextView.setText(word.getWordIndex() + "");
                mTextView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_red));
            }
        }

        // UNSPECIFIED lets the view take its natural size, since it is never attached to a window
        // and needs a manual measure and layout before drawing.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);

        view.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = view.getDrawingCache();
        // The cache bitmap is copied because destroyDrawingCache releases it on the next line.
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        view.destroyDrawingCache();
        return new BitmapDrawable(ctx.getResources(), viewBmp);
    }

    /**
     * Wraps each Chinese character, or each English word when statu is not 0, in a
     * TextClickableSpan.
     */
    private void filterWord(SpannableString sStr) {
        Matcher m;
        if (statu == 0) {
            m = Pattern.compile(REG).matcher(sStr.toString());
        } else {
            m = Pattern.compile(REG_En).matcher(sStr.toString());
        }
        while (m.find()) {
            String text = m.group();

            TextClickableSpan span = new TextClickableSpan(text);
            sStr.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public List<ReadInfoP> getmDatas() {
        return mDatas;
    }

    public void setVoiceCallBack(TextCallBackListener voiceCallBack) {
        this.voiceCallBack = voiceCallBack;
    }

    public void setFllowCallBack(TextCallBackListener fllowCallBack) {
        this.fllowCallBack = fllowCallBack;
    }

    public void setYiCallBack(PopCallBack yiCallBack) {
        this.yiCallBack = yiCallBack;
    }

    public void setWordCallBack(PopCallBack wordCallBack) {
        this.wordCallBack = wordCallBack;
    }

    public void setChaiCallBack(TextCallBackListener chaiCallBack) {
        this.chaiCallBack = chaiCallBack;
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

    /**
     * Opens WordActivity with a lookup page for the tapped text; statu picks the Chinese or
     * English source.
     */
    public class TextClickableSpan extends ClickableSpan {
        private String text;

        public TextClickableSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View view) {
            String url;

            if (statu == 0) {
                url = "http://hanyu.baidu.com/zici/s?wd=" + text + "&query=" + text + "&srcid=28232&from=kg0";
            } else if (statu == 1) {
                url = "http://www.iciba.com/" + text;
            } else {
                url = "https://fanyi.baidu.com/?aldtype=16047#en/zh/" + text;
            }

            Intent intent = new Intent();
            intent.setClass(mContext, WordActivity.class);
            intent.putExtra("url", url);
            // Needed because mContext is the application context, not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Keeps the text in the theme colour without underline, so it looks like plain text
            // while remaining tappable.
            ds.setColor(DefaultColor);
            ds.setUnderlineText(false);
        }
    }
}
