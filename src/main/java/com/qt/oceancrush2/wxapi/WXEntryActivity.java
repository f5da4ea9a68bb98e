/*
 * Receives the WeChat SDK's callbacks for this app and turns a successful authorization into a
 * login. The granted code is exchanged for an access token and openid, then the user profile is
 * fetched, and its openid, nickname and avatar URL go to AppActivity.loginSucceed. A denied or
 * cancelled authorization reports AppActivity.loginCancelled; any other error code, network
 * failure or unparsable token reply reports loginFailed. Both HTTP requests are asynchronous
 * OkHttp calls, so getUserInfo runs from the token request's callback thread, not the UI thread.
 */
package com.qt.oceancrush2.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String TAG = "WXEntryActivityLog";
    /**
     * Public and non-final, so both request URLs use whatever host this holds at the moment each
     * request is built.
     */
    public static String API_HOST = "https://api.weixin.qq.com";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // The api instance is created once here and reused by onNewIntent; handleIntent parses the
        // SDK intent and calls back onReq or onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "onCreate Error");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // setIntent keeps getIntent() returning the newest intent when the activity is reused
        // instead of recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int result = baseResp.errCode;
        // Denied and cancelled both map to loginCancelled, ERR_OK starts the token exchange, and
        // every other code is a failure.
        switch (result) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.d(TAG, "onResp: ERR_AUTH_DENIED");
                AppActivity.loginCancelled();
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d(TAG, "onResp: ERR_USER_CANCEL");
                AppActivity.loginCancelled();
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                Log.d(TAG, "onResp: ERR_OK");
                // 通过code获取access_token
                String code = ((SendAuth.Resp)baseResp).code;
                getAccessToken(code);
                finish();
                break;
            default:
                AppActivity.loginFailed();
                finish();
                break;
        }
    }

    /**
     * Builds a GET URL for the oauth2 access_token endpoint by string concatenation, so the code
     * value is appended exactly as received.
     */
    private void getAccessToken(String code) {
        String path = API_HOST + "/sns/oauth2/access_token";
        StringBuffer params = new StringBuffer();
        params.append("?appid=" + "YOUR_WECHAT_APP_ID")
                .append("&secret=" + "YOUR_WECHAT_APP_SECRET")
                .append("&code=" + code)
                .append("&grant_type=authorization_code");
        //网络操作实际上是耗时操作，放到子线程中执行。
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(path + params.toString()).get().build();
        // enqueue returns immediately and runs the request on OkHttp's worker threads, so both
        // callbacks below run off the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "getAccessToken onFailure");
                AppActivity.loginFailed();
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into a string; an OkHttp body can be consumed only once.
                String result = response.body().string();
                String access_token = null;
                String openId = null;
                try {
                    JSONObject json = new JSONObject(result);
                    // getString throws JSONException when a key is absent, for example a reply
                    // without access_token, which routes to loginFailed and stops before the
                    // profile request.
                    access_token = json.getString("access_token");
                    openId = json.getString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppActivity.loginFailed();
                    return;
                }
                // 获取 access_token 后，再去获取用户信息
                getUserInfo(access_token, openId);
            }
        });
    }

    private void getUserInfo(String access_token, String openId) {
        String path = API_HOST + "/sns/userinfo";
        StringBuffer params = new StringBuffer();
        // Query values are appended as-is; lang=zh_CN selects the language of the returned profile
        // fields.
        params.append("?access_token=" + access_token).append("&openid=" + openId).append("&lang=zh_CN");
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(path + params.toString()).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: Fail(getUserInfo)");
                AppActivity.loginFailed();
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String userInfoStr = response.body().string();
                // An empty body calls neither loginSucceed nor loginFailed and only finishes the
                // activity.
                if (!userInfoStr.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(userInfoStr);
                        // Any of the three keys missing throws JSONException, which reports
                        // loginFailed instead of a partial login.
                        AppActivity.loginSucceed("9", jsonObject.getString("openid"), jsonObject.getString("nickname"), jsonObject.getString("headimgurl"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppActivity.loginFailed();
                    }
                }
                finish();
            }
        });
    }
}
