/*
 * Exercises DKUtils' static helpers against a freshly built AppActivity, which supplies their
 * context. The helpers cover store links, version, sharing, best scores, device id, clipboard,
 * date formatting and ads. Ad results are read from the stub ad singletons' public fields and from
 * the native calls ShadowAppActivity records. The singletons are static, so their state carries
 * over from test to test.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.qt.ad.QTAdsBannerSingleton;
import com.qt.ad.QTAdsInterstitial;
import com.qt.ad.QTAdsNativeSingleton;
import com.qt.ad.QTAdsVideo;

import java.util.Arrays;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DKUtilsTest {
    private AppActivity activity;

    @Before
    public void start() {
        ShadowAppActivity.calls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void skipMarketOpensStorePage() {
        DKUtils.skipMarket();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.qt.oceancrush2", intent.getDataString());
    }

    @Test
    public void versionComesFromManifest() {
        assertEquals("1.0", DKUtils.getVersion());
    }

    @Test
    public void appShareStartsChooserAroundText() {
        DKUtils.appShare("hello");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the actual send intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bestScoreKeepsHighestPerKey() {
        assertEquals(0, DKUtils.getBestScore("level1"));
        DKUtils.saveAndReportScore("level1", 50);
        // A lower score for the same key must not replace the stored best: 50 and then 20 leaves
        // 50.
        DKUtils.saveAndReportScore("level1", 20);
        DKUtils.saveAndReportScore("level2", 70);
        assertEquals(50, DKUtils.getBestScore("level1"));
        // Scores are stored as longs under their own key in the UserInfo preferences and are read
        // here directly.
        assertEquals(70, activity.getSharedPreferences("UserInfo", 0).getLong("level2", 0));
    }

    @Test
    public void mobileIdIsStableUuid() {
        String id = DKUtils.getMobileId();
        // Parsing the id and printing it back gives the same string only for a canonical lowercase
        // UUID. The second call proves the id is kept, not made anew.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, DKUtils.getMobileId());
    }

    @Test
    public void setClipboardFillsPrimaryClip() {
        DKUtils.setClipboard("code123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void toSystemDateUsesDefaultTimeZone() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // 86460 seconds is one day and 60 s after the epoch, 00:01 UTC on 1970-01-02, which is
            // 08:01 at UTC+8. A newline separates the date from the time.
            assertEquals("1970-01-02\n08:01", DKUtils.toSystemDate(86460));
        } finally {
            // The default zone is process-wide, so it is restored even when the assertion fails.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void bannerReachesGameAndAd() {
        QTAdsBannerSingleton banner = QTAdsBannerSingleton.getInstance();
        // The stub banner loads at once, so its callback must already have reached the game as
        // bannerReady.
        DKUtils.bannerLoad();
        assertEquals(Arrays.asList("bannerReady"), ShadowAppActivity.calls);
        DKUtils.bannerHide();
        assertFalse(banner.visible);
        DKUtils.bannerShow();
        assertTrue(banner.visible);
        DKUtils.bannerRemove();
        assertFalse(banner.loaded);
    }

    @Test
    public void interstitialShowsLoadedAd() {
        QTAdsInterstitial interstitial = QTAdsInterstitial.getInstance();
        // The stub singleton keeps its count across tests, so only the increase by one is checked.
        int shown = interstitial.shown;
        DKUtils.interstitialLoad();
        DKUtils.interstitialShow();
        assertEquals(shown + 1, interstitial.shown);
    }

    @Test
    public void nativeAdSizeAndVisibility() throws InterruptedException {
        QTAdsNativeSingleton ad = QTAdsNativeSingleton.getInstance();
        DKUtils.nativeLoad();
        // The int cast truncates: 470 * 0.09 = 42.3 gives 42.
        assertEquals((int) (470 * 0.09), ad.height);

        // After the qualifier change, the next load's expected height follows h640dp: 640 * 0.125
        // = 80. Hiding before this load must still leave the reloaded ad hidden.
        RuntimeEnvironment.setQualifiers("w320dp-h640dp");
        DKUtils.nativeHide();
        DKUtils.nativeLoad();
        assertEquals((int) (640 * 0.125), ad.height);
        // Sleeping and then running the main looper's pending tasks lets work posted to the main
        // thread finish before visibility is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.visible);
        DKUtils.nativeShow();
        assertTrue(ad.visible);
        DKUtils.nativeRemove();
        assertFalse(ad.loaded);
    }

    @Test
    public void rewardedVideo() {
        DKUtils.videoLoad();
        assertEquals("1", DKUtils.videoIsReady());
        DKUtils.videoShow();
        // The stub plays a shown video to its end, so ready and then reward both reach the game,
        // in that order.
        assertEquals(Arrays.asList("videoReady", "videoReward"), ShadowAppActivity.calls);

        // A second show with nothing ready must toast instead of rewarding, and the test then
        // expects the video to report ready again.
        DKUtils.videoShow();
        assertEquals("没有视频可供观看！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", DKUtils.videoIsReady());

        ShadowAppActivity.calls.clear();
        // Each callback DKUtils registered is called directly with Cancel and then Error. Each
        // must only toast, and the empty calls list proves no reward is given.
        for (QTAdsVideo.Callback callback : QTAdsVideo.getInstance().callbacks) {
            callback.onCompleted(QTAdsVideo.Code.Cancel);
            assertEquals("跳过视频，不能获得奖励！", ShadowToast.getTextOfLatestToast());
            callback.onCompleted(QTAdsVideo.Code.Error);
            assertEquals("视频播放出错了！", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(ShadowAppActivity.calls.isEmpty());
    }
}
