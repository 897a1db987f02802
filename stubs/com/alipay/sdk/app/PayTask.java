// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. Billing stand-in: nothing is ever paid;
// payV2 answers as a payment the user cancelled (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** 同步调用（须在子线程）；返回 resultStatus、result、memo */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
