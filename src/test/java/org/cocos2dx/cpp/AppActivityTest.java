/*
 * Checks both effects of AppActivity.onCreate. DKUtils can store a score in the UserInfo
 * preferences only once it has the context, and registering the WeChat API shows up as the first
 * broadcast the application sends.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startSetsContextAndRegistersWeChatApi() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        DKUtils.saveAndReportScore("start", 3);
        assertEquals(3, activity.getSharedPreferences("UserInfo", 0).getLong("start", 0));
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER",
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
