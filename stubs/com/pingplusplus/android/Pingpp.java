// Stand-in for the Ping++ payment SDK's com.pingplusplus.android.Pingpp. Billing stand-in: nothing
// is ever paid. createPayment opens PaymentActivity, which answers at once as a payment the user
// left: pay_result "cancel", delivered to the caller's onActivityResult under REQUEST_CODE_PAYMENT.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 1681;

    /** data: 服务端返回的 charge JSON */
    public static void createPayment(Activity activity, String data) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, data);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
