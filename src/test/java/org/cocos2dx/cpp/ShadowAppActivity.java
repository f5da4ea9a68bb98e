/*
 * Replaces AppActivity's native methods with static implementations that each append one string to
 * a shared list. Tests can then check which game calls happened, and in what order, without the
 * C++ library.
 */
package org.cocos2dx.cpp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Plays the game's C++: records each native call from Java. */
@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
    /**
     * A copy-on-write list lets results added from other threads be read and compared by the test
     * thread while appends go on, without ConcurrentModificationException. Tests clear it before
     * each run.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void bannerReady() { calls.add("bannerReady"); }

    @Implementation
    protected static void videoReady() { calls.add("videoReady"); }

    @Implementation
    protected static void videoReward() { calls.add("videoReward"); }

    @Implementation
    protected static void loginSucceed(String type, String openId, String nickname, String headImgUrl) {
        calls.add("loginSucceed " + type + " " + openId + " " + nickname + " " + headImgUrl);
    }

    @Implementation
    protected static void loginCancelled() { calls.add("loginCancelled"); }

    @Implementation
    protected static void loginFailed() { calls.add("loginFailed"); }
}
