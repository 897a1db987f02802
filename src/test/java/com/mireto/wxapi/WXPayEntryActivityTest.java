/*
 * Robolectric test of the WeChat pay callback screen. A stored trade number must survive a
 * response that is not a pay result. A cancelled pay must show the failure toast, clear the trade
 * number and finish the activity.
 */
package com.mireto.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mireto.common.utils.SharedPreferencesUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The WeChat pay result screen: only a pay result is handled, and it always closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @Test
    public void failedPayIsToldAndTheTradeIsForgotten() {
        WXPayEntryActivity act = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        SharedPreferencesUtil.putString(act, "tradeNo", "T20260101");

        act.onResp(new SendAuth.Resp());   // not a pay result: ignored
        assertFalse(act.isFinishing());
        assertEquals("T20260101", SharedPreferencesUtil.getString(act, "tradeNo"));
        assertNull(ShadowToast.getTextOfLatestToast());

        PayResp cancelled = new PayResp();
        // A user cancel is expected to be reported with the same failure text.
        cancelled.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        act.onResp(cancelled);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The cleared trade number reads back as an empty string, not null.
        assertEquals("", SharedPreferencesUtil.getString(act, "tradeNo"));
        assertTrue(act.isFinishing());
    }
}
