/*
 * Popup that shows an activity image with a title and an invitation code, and can send that card
 * to a WeChat chat as an image. The constructor inflates the layout, registers with the WeChat SDK
 * and wires the share and cancel buttons. initData fills the card, and showAtLocation displays it
 * centred. Sharing renders the card view itself into a bitmap, so it only works once the card has
 * been laid out on screen.
 */
package com.mireto.student.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mireto.R;
import com.mireto.common.utils.BitmapUtils;
import com.mireto.student.entity.EduResource;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 活动分享图：活动图片加上自己的邀请码，可作为图片分享到微信
 */
public class ShareImagePop {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID"; //微信开放平台申请到的app_id

    private Activity act;
    private PopupWindow popWind;
    private View contentView;
    private View ll_card;
    private ImageView image;
    private TextView tv_title, tv_code;
    private IWXAPI api;

    public ShareImagePop(Activity act) {
        this.act = act;
        contentView = LayoutInflater.from(act).inflate(R.layout.stu_v_share_image_pop, null);
        ll_card = contentView.findViewById(R.id.stu_v_share_image_card);
        image = (ImageView) contentView.findViewById(R.id.stu_v_share_image);
        tv_title = (TextView) contentView.findViewById(R.id.stu_v_share_title);
        tv_code = (TextView) contentView.findViewById(R.id.stu_v_share_code);
        // The SDK client is created on the application context and registered with the app id
        // before any request is sent.
        api = WXAPIFactory.createWXAPI(act.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
        contentView.findViewById(R.id.stu_v_share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share runs before dismiss, while the card view is still attached and
                // measured.
                shareWeChat();
                dismiss();
            }
        });
        contentView.findViewById(R.id.stu_v_share_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable is set so that setOutsideTouchable takes effect and touches
        // outside the content dismiss the window.
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
    }

    /**
     * @param res  活动分享的图片资源
     * @param code 邀请码
     */
    public void initData(EduResource res, String code) {
        tv_title.setText(res.getOrigName());
        tv_code.setText("邀请码：" + code);
        Glide.with(act).load(res.getFullPath()).into(image);
    }

    /**
     * 把图片和邀请码整块画成图片发给微信好友
     */
    private void shareWeChat() {
        // A card that has not been laid out has zero size, and Bitmap.createBitmap rejects zero
        // dimensions, so sharing is skipped.
        if (ll_card.getWidth() <= 0 || ll_card.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(ll_card.getWidth(), ll_card.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is painted first so transparent areas of the card come out white in the shared
        // image.
        canvas.drawColor(Color.WHITE);
        ll_card.draw(canvas);

        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The thumbnail is 120 pixels wide and keeps the card's aspect ratio: a 720 by 1080 card
        // gives 120 by 180.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 120, 120 * bitmap.getHeight() / bitmap.getWidth(), true);
        msg.thumbData = BitmapUtils.bmpToByteArray(thumb, true);
        bitmap.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the current time plus an img suffix, which distinguishes this
        // request.
        req.transaction = String.valueOf(System.currentTimeMillis() + "img");
        // WXSceneSession sends to a single chat rather than to Moments or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        api.sendReq(req);
    }

    public void showAtLocation(View v) {
        // Showing a popup over a finishing activity's window fails, so the call is dropped.
        if (act.isFinishing())
            return;
        popWind.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        popWind.dismiss();
    }
}
