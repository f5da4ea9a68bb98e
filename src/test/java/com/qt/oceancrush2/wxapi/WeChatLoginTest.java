/*
 * Drives the WeChat login path under Robolectric. DKUtils checks for WeChat and launches it, and a
 * WXEntryActivity receives the auth reply. That activity exchanges the code for a token and then
 * for the user over HTTP against a MockWebServer. The outcome reaches the game as a call that
 * ShadowAppActivity records. Each test starts from an empty call list and a fresh AppActivity,
 * whose onCreate gives DKUtils its context.
 */
package com.qt.oceancrush2.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.DKUtils;
import org.cocos2dx.cpp.ShadowAppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    private AppActivity activity;

    @Before
    public void start() {
        // calls is static and outlives each test, so it is emptied first and a test sees only its
        // own calls.
        ShadowAppActivity.calls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private void reply(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "CODE1";
        // Each reply goes to a fresh WXEntryActivity through onResp directly, as WeChat would
        // deliver it; the token request is later checked to carry CODE1.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
    }

    private MockWebServer serve(String... bodies) throws Exception {
        MockWebServer server = new MockWebServer();
        for (String body : bodies) server.enqueue(new MockResponse().setBody(body));
        server.start();
        // server.url("") ends in a slash, and stripping it keeps the requested paths starting with
        // one slash, as the assertions expect: /sns/oauth2/access_token rather than
        // //sns/oauth2/access_token.
        WXEntryActivity.API_HOST = server.url("").toString().replaceAll("/$", "");
        return server;
    }

    @Test
    public void loginWithoutWeChatShowsMessage() {
        // With no WeChat package installed, canWeChatLogin answers the string "0", and login only
        // shows the not-installed toast.
        assertEquals("0", DKUtils.canWeChatLogin());
        DKUtils.weChatLogin();
        assertEquals("未安装微信客户端！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginSendsAuthRequestToWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm in the shadow package manager is enough for
        // canWeChatLogin to answer "1".
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        assertEquals("1", DKUtils.canWeChatLogin());
        DKUtils.weChatLogin();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", intent.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals("oceancrush2", intent.getStringExtra("_wxapi_sendauth_req_state"));
    }

    @Test
    public void authorizedReplyFetchesUserForGame() throws Exception {
        MockWebServer server = serve("{\"access_token\":\"TOKEN\",\"openid\":\"OPEN\"}",
                "{\"openid\":\"OPEN\",\"nickname\":\"Nick\",\"headimgurl\":\"http://img\"}");
        try {
            reply(BaseResp.ErrCode.ERR_OK);
            // takeRequest waits up to five seconds for each request, in order: first the token
            // exchange, then the user info fetched with the returned token and openid.
            String token = server.takeRequest(5, TimeUnit.SECONDS).getPath();
            String user = server.takeRequest(5, TimeUnit.SECONDS).getPath();
            assertTrue(token, token.startsWith("/sns/oauth2/access_token?") && token.contains("&code=CODE1&"));
            assertTrue(user, user.startsWith("/sns/userinfo?access_token=TOKEN&openid=OPEN&"));
            // The game call may come from another thread, so the test polls up to 50 times at 100
            // ms each, five seconds in all, before comparing.
            for (int i = 0; i < 50 && ShadowAppActivity.calls.isEmpty(); i++) Thread.sleep(100);
            assertEquals(Arrays.asList("loginSucceed 9 OPEN Nick http://img"), ShadowAppActivity.calls);
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void failedTokenUserInfoOrNetworkReachesGame() throws Exception {
        MockWebServer server = serve("{\"errcode\":40029,\"errmsg\":\"invalid code\"}",
                "{\"access_token\":\"TOKEN\",\"openid\":\"OPEN\"}", "{\"errcode\":40003,\"errmsg\":\"invalid openid\"}");
        // The three replies fail at three points. In round 1 the token reply carries an errcode.
        // In round 2 the token succeeds but the user reply carries an errcode. In round 3 the
        // server is shut down, so the connection fails. The server answers 1 request in round 1
        // and 2 in round 2, so getRequestCount is 3.
        for (int i = 1; i <= 3; i++) {
            if (i == 3) server.shutdown();
            reply(BaseResp.ErrCode.ERR_OK);
            // The test waits until the i-th loginFailed is recorded, so the next reply cannot
            // overlap this one.
            for (int j = 0; j < 50 && ShadowAppActivity.calls.size() < i; j++) Thread.sleep(100);
        }
        assertEquals(Arrays.asList("loginFailed", "loginFailed", "loginFailed"), ShadowAppActivity.calls);
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void refusedOrFailedReplyReachesGame() {
        // These replies need no server. They are asserted right after onResp returns, so cancel
        // and denial must both reach the game as loginCancelled, and a failed send as loginFailed,
        // without any waiting.
        reply(BaseResp.ErrCode.ERR_USER_CANCEL);
        reply(BaseResp.ErrCode.ERR_AUTH_DENIED);
        reply(BaseResp.ErrCode.ERR_SENT_FAILED);
        assertEquals(Arrays.asList("loginCancelled", "loginCancelled", "loginFailed"), ShadowAppActivity.calls);
    }
}
