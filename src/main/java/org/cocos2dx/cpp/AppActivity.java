/*
 * Hosts the game: onCreate keeps the activity in a static field, gives it to DKUtils, and creates
 * and registers the WeChat API in the shared wxApi. Static ShowMessage shows a toast from any
 * thread, and the native methods carry results back into the game's C++. ShowMessage needs
 * onCreate to have run first, or instance is still null.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    public static IWXAPI wxApi;
    private static AppActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        DKUtils.setContext(this);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public static void ShowMessage(final String message) {
        // Toasts have to be made on the UI thread, and static callers may be on another thread.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Calls into the game's C++
    public static native void bannerReady();
    public static native void videoReady();
    public static native void videoReward();
    public static native void loginSucceed(String type, String openId, String nickname, String headImgUrl);
    public static native void loginCancelled();
    public static native void loginFailed();
}
