/*
 * Starts a WeChat Pay request from an order the server has already signed: WXPayBuilder collects
 * the fields, build wraps it, and toWXPayNotSign copies them into a PayReq and sends it through
 * the WeChat SDK. No signing or checking happens here; whatever values were set are passed on as
 * they are.
 */
package com.mireto.wxapi;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：服务端已签名的下单结果直接调起微信
 */
public class WXPayUtils {

    private IWXAPI iwxapi;
    private WXPayBuilder builder;

    private WXPayUtils(WXPayBuilder builder) {
        // The builder itself is kept, not a copy, so setter calls made on it after build change
        // what the next toWXPayNotSign sends.
        this.builder = builder;
    }

    /**
     * 调起微信支付（签名由服务端完成）
     */
    public void toWXPayNotSign(Activity activity) {
        // A new IWXAPI is created and the app id registered on every call, before the request is
        // sent.
        iwxapi = WXAPIFactory.createWXAPI(activity, null);
        iwxapi.registerApp(builder.getAppId());
        PayReq request = new PayReq();
        request.appId = builder.getAppId();
        request.partnerId = builder.getPartnerId();
        request.prepayId = builder.getPrepayId();
        request.packageValue = builder.getPackageValue();
        request.nonceStr = builder.getNonceStr();
        request.timeStamp = builder.getTimeStamp();
        request.sign = builder.getSign();
        // The boolean that sendReq returns is not used here.
        iwxapi.sendReq(request);
    }

    /**
     * Fluent setters return the builder so calls chain; fields never set stay null.
     */
    public static class WXPayBuilder {
        private String appId;
        private String partnerId;
        private String prepayId;
        private String packageValue;
        private String nonceStr;
        private String timeStamp;
        private String sign;

        /**
         * Each build makes a new WXPayUtils sharing this builder.
         */
        public WXPayUtils build() {
            return new WXPayUtils(this);
        }

        public String getAppId() {
            return appId;
        }

        public WXPayBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public WXPayBuilder setPartnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public WXPayBuilder setPrepayId(String prepayId) {
            this.prepayId = prepayId;
            return this;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public WXPayBuilder setPackageValue(String packageValue) {
            this.packageValue = packageValue;
            return this;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public WXPayBuilder setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
            return this;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public WXPayBuilder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public String getSign() {
            return sign;
        }

        public WXPayBuilder setSign(String sign) {
            this.sign = sign;
            return this;
        }
    }
}
