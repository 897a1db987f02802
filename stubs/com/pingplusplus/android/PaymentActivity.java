// Stand-in for the Ping++ payment screen. Billing stand-in: it never pays; it returns RESULT_OK with
// pay_result "cancel" and error_msg "user_cancelled", as when the user leaves the payment.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "cancel");
        result.putExtra("error_msg", "user_cancelled");
        setResult(RESULT_OK, result);
        finish();
    }
}
