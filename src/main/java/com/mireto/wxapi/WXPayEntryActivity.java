/*
 * Receives the WeChat SDK's payment result and, on success, asks the payment server whether the
 * stored order is paid. The SDK routes intents through handleIntent to onResp. A successful pay
 * response triggers queryOrder, which reads the trade number saved in shared preferences under
 * "tradeNo" and sends a GET request for that order. A confirmed paid order produces a toast and a
 * PaySuccessEvent on the default EventBus. The stored trade number is cleared after every pay
 * response and again when the query answers, and the activity finishes right after handling the
 * response.
 */
package com.mireto.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.PaySuccessEvent;
import com.mireto.common.model.QueryOrderResult;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.LogUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.EduCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	private IWXAPI api;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent returns the newest one before it is handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses are handled; other response types neither clear tradeNo nor finish
		// the activity.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
				// queryOrder reads tradeNo synchronously, so this call must stay before the clear
				// below or the query would find nothing.
				queryOrder();
			} else {
				Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
			}
			SharedPreferencesUtil.putString(mContext, "tradeNo", "");
			LogUtil.w("onResp   "  );
			// Finishes while the request may still be in flight; the outcome reaches the user
			// through the toast and EventBus event.
			finish();
		}
	}

	private void queryOrder() {
		// When offline, only a connection toast is shown and the order is never checked.
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			return;
		}

		String tradeNo = SharedPreferencesUtil.getString(mContext, "tradeNo");
		// A missing or empty trade number ends the check silently.
		if (TextUtils.isEmpty(tradeNo)) {
			return;
		}
		String url = "https://www.payment-api.example/api/pay/payOrder/getByIdOrSn?idsn=" + tradeNo;
		GetRequest<String> request = OkGo.get(url);
		request.cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
			@Override
			public void onSuccess(Response<String> response) {
				String string = response.body();
				boolean error = ConnectUtil.checkError(mContext, string, "请求失败");
				// After a reported error, tradeNo is not cleared here; onResp has already cleared
				// it.
				if (error) {
					return;
				}
				QueryOrderResult queryOrderResult = Convert.fromJson(string, QueryOrderResult.class);
				// The order counts as paid only when status is 200, data is present and payStatus
				// is 1. Any other result shows no message.
				if (queryOrderResult != null && queryOrderResult.getStatus() == 200
						&& queryOrderResult.getData() != null
						&& queryOrderResult.getData().getPayStatus() == 1) {
					BetterToastUtil.showToast("支付成功");
					EventBus.getDefault().post(new PaySuccessEvent("success"));
				}
				SharedPreferencesUtil.putString(mContext, "tradeNo", "");
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				// Failed requests clear the stored trade number too, so a later pay response never
				// reuses it.
				SharedPreferencesUtil.putString(mContext, "tradeNo", "");
			}
		});
	}
}
