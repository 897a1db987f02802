/*
 * Lets the user enter an activation code and posts it to the server with the stored access token.
 * When the activity starts with a non-empty "code" extra, the field is filled with it and locked,
 * a tip is shown and the edit button stops taking clicks. done checks the input, sends it as the
 * form field "code" with no caching, and reads "status" from the JSON reply. A toast is shown for
 * the statuses -1, -2 and 0, and other toasts cover a reply that cannot be parsed or a failed
 * request. goBack closes the screen.
 */
package com.mireto.score;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.EduCallback;

public class InvitationCode extends AppCompatActivity {
    /**
     * done reads the code to send from this field.
     */
    private EditText et_invitationCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_code);
        et_invitationCode = findViewById(R.id.invitationCode_tv_invitationCode);
        Intent intent=getIntent();
        String code=intent.getStringExtra("code");
        // An empty or missing extra leaves the field editable.
        if (!TextUtils.isEmpty(code)){
            et_invitationCode.setText(code);
            et_invitationCode.setEnabled(false);
            TextView tv_tips=findViewById(R.id.invitationCode_tv_invitationCode_tips);
            tv_tips.setVisibility(View.VISIBLE);
            Button btn_edit=findViewById(R.id.invitationCode_btn_edit);
            btn_edit.setClickable(false);
        }
    }
    public void done(View view){
        String code=et_invitationCode.getText().toString();
        // Empty input only shows a toast, and no request is sent.
        if (TextUtils.isEmpty(code)){
            Toast.makeText(InvitationCode.this,"请输入激活码。",Toast.LENGTH_LONG).show();
        }else {
            HttpParams params = new HttpParams();
            params.put("code", code);
            MyApplication application = MyApplication.getInstance();
            String url = "https://www.learning-portal.example/api/user/updateReferralCodeFrom";
            // The token comes from the application object and is sent as a Bearer Authorization
            // header.
            String token = application.getAccessToken();

            // NO_CACHE makes every press reach the server instead of reusing an earlier reply.
            OkGo.<String>post(url)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .headers("Authorization", "Bearer " + token)
                    .headers("Content-Type", " application/x-www-form-urlencoded")
                    .execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                String json = response.body();
                                Log.e("TAG", "json === " + json);
                                JsonParser parser = new JsonParser();
                                JsonElement element = parser.parse(json);
                                // If the reply is not a JSON object or has no "status", this
                                // throws, and the catch below handles it.
                                int status = element.getAsJsonObject().get("status").getAsInt();
                                // Only the statuses -1, -2 and 0 show a message; any other status
                                // shows nothing.
                                if (status==-1){
                                    Toast.makeText(InvitationCode.this,"不存在该激活码",Toast.LENGTH_LONG).show();
                                }else if (status==-2){
                                    Toast.makeText(InvitationCode.this,"只能补录一次",Toast.LENGTH_LONG).show();
                                }else if (status==0){
                                    Toast.makeText(InvitationCode.this,"修改成功",Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // Any failure while parsing or reading the reply ends here.
                                ToastUtil.showShortToast("激活码数据异常");
                            }
                        }
                        @Override
                        public void onError(Response<String> response) {
                            // The parent callback's error handling runs before the toast.
                            super.onError(response);
                            ToastUtil.showShortToast("激活码数据获取失败");
                        }
                    });

        }
    }
    public void goBack(View view){
        // Closes the screen without sending anything.
        InvitationCode.this.finish();
    }
}
