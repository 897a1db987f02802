/*
 * Renders one space-dynamic item as a block with an icon and a line of text, and makes the block
 * open the resource it describes. initDatas parses the item's msgExt JSON once to fill the text
 * and icon, then keeps the parsed object in the click handler, which reads the fields it needs
 * only when tapped. The attType field drives both steps: it picks the icon through Dictionary and
 * selects which activity, fragment and extras the tap produces. Parse errors clear the block,
 * while errors found at tap time only show a toast.
 */
package com.mireto.parent.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.activity.PolyvPlayerActivity;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.activity.DOCActivity;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.SpaceDynamicModel;
import com.mireto.teacher.activity.TeachActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockCard extends LinearLayout {
    private Context mContext;
    private LinearLayout ll_block;
    private View contentView;
    private LayoutInflater inflater;

    private ImageView imv_block;
    private TextView tv_block;

    public BlockCard(Context context) {
        this(context, null);
    }

    public BlockCard(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlockCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setOrientation(VERTICAL);
        initView();
    }

    private void initView() {
        inflater = LayoutInflater.from(mContext);
        contentView = inflater.inflate(R.layout.edu_v_block_card, this);
        ll_block = (LinearLayout) contentView.findViewById(R.id.edu_v_ash_ll_block);

        imv_block = (ImageView) contentView.findViewById(R.id.edu_v_ash_block_image);
        tv_block = (TextView) contentView.findViewById(R.id.edu_v_ash_block_content);
    }

    public void initDatas(SpaceDynamicModel item) {
        if (item==null){
            return;
        }
        // With an empty or missing msgExt nothing is touched, so the text, icon and click handler
        // keep whatever they showed before.
        if ( !TextUtils.isEmpty(item.getMsgExt())){
            String json = item.getMsgExt();
            try {
                // getString throws when a key is missing. A msgExt without title, content or
                // attType therefore clears the text, icon and click handler.
                JSONObject myjObject = new JSONObject(json);
                String title = myjObject.getString("title");
                String content = myjObject.getString("content");
                String attType = myjObject.getString("attType");

                // The title wins over the content for the displayed text; when both are empty the
                // text view is left unchanged.
                if (!TextUtils.isEmpty(title)) {
                    String result = dealContent(title);
                    SpaceUtil.initText(tv_block, result);
                } else if (!TextUtils.isEmpty(content)) {
                    String result = dealContent(content);
                    SpaceUtil.initText(tv_block, result);
                }

                // Baidu documents take their icon from baiduDocType instead, so different document
                // kinds sharing that attType get their own icons; a missing baiduDocType lands in
                // the catch block.
                if(!TextUtils.equals(attType, "baiduDoc")){
                    initBlockIcon(attType);
                }else {
                    String type = myjObject.getString("baiduDocType");
                    initBlockIcon(type);
                }

                initBlockClick(ll_block, attType, myjObject);
            } catch (JSONException e) {
                // A malformed msgExt clears the text, icon and click handler so nothing from an
                // earlier item remains shown or tappable.
                ll_block.setOnClickListener(null);
                tv_block.setText("");
                imv_block.setImageDrawable(null);
                e.printStackTrace();
            }
        }
    }

    private void initBlockIcon(String attType) {
        imv_block.setImageResource(Dictionary.getResImage(attType));
    }

    /**
     * Turns markers into display text: each [space] becomes an underscore blank, and the :img,
     * :voice and :video tags become the words for picture, audio and video. For example
     * "x[space]y" becomes "x __________ y".
     */
    private  String dealContent(String content) {
        String newContent = content.replace("[space]", " __________ ")
                .replace(":img", "图片").replace(":voice", "音频").replace(":video", "视频");
        return newContent;
    }

    private void initBlockClick(LinearLayout ll_block, final String attType, final JSONObject obj) {

        ll_block.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every JSON read below happens at tap time, so a key missing for the chosen type
                // surfaces here as the data-error toast, not when the block is bound.
                try {
                    Intent intent = new Intent();
                    String content = obj.getString("content");
                    String title = obj.getString("title");

                    // An empty title falls back to the content, matching the text shown on the
                    // block.
                    if (TextUtils.isEmpty(title)){
                        title = content;
                    }

                    // read opens the DianDuFragment inside TeachActivity, with readId passed as
                    // the resource id.
                    if (TextUtils.equals(attType,"read")){
                        //电子书
                        String readId = obj.getString("readId");

                        intent.setClass(mContext, TeachActivity.class);
                        intent.putExtra("fragment", "DianDuFragment");
                        intent.putExtra("resId", readId);
                        intent.putExtra("title",title );

                    }else if (TextUtils.equals(attType, "polyvVideo")) {
                        //保利威视频
                        String resId = obj.getString("resId");
                        String videoId = obj.getString("videoId");

                        // This branch replaces the blank intent with the one PolyvPlayerActivity
                        // builds for portrait playback of videoId, then adds the resource id and
                        // title.
                        intent = PolyvPlayerActivity.newIntent(mContext, PolyvPlayerActivity.PlayMode.portrait, videoId);
                        intent.putExtra("resId", resId);
                        intent.putExtra("title", title);

                    }else if (TextUtils.equals(attType,"baiduDoc")){
                        //百度文件（pdf除外）
                        String resId = obj.getString("resId");
                        String docId = obj.getString("baiduDocId");
                        String type = obj.getString("baiduDocType");

                        intent.setClass(mContext, DOCActivity.class);
                        intent.putExtra("resId", resId);
                        intent.putExtra("documentId", docId);
                        intent.putExtra("title", title);
                        intent.putExtra("type", type);
                    }else if (TextUtils.equals(attType, "image")){
                        String resId = obj.getString("resId");
                        String imageUrl = obj.getString("imageUrl");

                        intent.setClass(mContext, TeachActivity.class);
                        intent.putExtra("fragment","PhotoViewFragment");
                        intent.putExtra("resId",resId);
                        intent.putExtra("url", imageUrl);
                        intent.putExtra("title",title );
                    }else if (TextUtils.equals(attType,"pdf")){
                        // PDF blocks only show an unsupported-resource toast and open nothing.
                        ToastUtil.showShortToast("暂不支持该资源");
                        return;
                    }else if(TextUtils.equals(attType,"question")){
                        String questionId = obj.getString("questionId");
                        String questionType = obj.getString("questionType");

                        intent.setClass(mContext, SpaceCommonActivity.class);
                        intent.putExtra("fragment", "QuestionFragment");
                        intent.putExtra("questionId", questionId);
                        intent.putExtra("questionType", questionType);
                    }else if (TextUtils.equals(attType,"personZone")){
                        String userId = obj.getString("userId");

                        intent.setClass(mContext, SpaceCommonActivity.class);
                        intent.putExtra("fragment", "MySpaceFragment");
                        intent.putExtra("visitorId", userId);
                    }else if (TextUtils.equals(attType, "publicZone")){
                        String publicId = obj.getString("publicId");

                        intent.setClass(mContext, SpaceCommonActivity.class);
                        intent.putExtra("fragment", "MyPublicFragment");
                        intent.putExtra("publicId", publicId);
                    }else {
                        //不是资源，
                        return;
                    }
                    // Only reached for the recognized types; any other attType returns above
                    // without opening anything, and the question, personZone and publicZone
                    // branches pass no title extra.
                    mContext.startActivity(intent);
                } catch (JSONException e) {
                    ToastUtil.showShortToast("数据异常");
                    e.printStackTrace();
                }
            }
        });
    }

}
