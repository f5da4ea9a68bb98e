/*
 * Static helpers that share one Context. They store best scores in the "UserInfo" preferences,
 * open the store page, share text, set the clipboard, build a device id and format dates. They
 * also drive banner, interstitial, native and rewarded-video ads and start WeChat login.
 * setContext must run first, since every other method dereferences context or sp. The ad methods
 * cast context to Activity and post their work to its UI thread. Ad readiness, video rewards and
 * login results flow back through static AppActivity methods.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.qt.ad.QTAdsBanner;
import com.qt.ad.QTAdsBannerSingleton;
import com.qt.ad.QTAdsInterstitial;
import com.qt.ad.QTAdsNative;
import com.qt.ad.QTAdsNativeSingleton;
import com.qt.ad.QTAdsVideo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class DKUtils
{
	/**
	 * Must be an Activity for every ad method, because they cast it to Activity to reach
	 * runOnUiThread.
	 */
	static private Context context;
	static private SharedPreferences sp;

	static public void setContext(Context ctx)
    {
    	context = ctx;
		// Binds sp once; score keys are chosen by callers and share this single preferences file.
		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);	
    }

	static public void skipMarket() {
		// The empty string marks a failed lookup, in which case no intent is started.
		String packageName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			packageName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (!packageName.isEmpty()) {
			String url = "market://details?id=" + packageName;
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}

	/**
	 * Returns null when the package lookup fails.
	 */
	static public String getVersion () {
		PackageManager packageManager = context.getPackageManager();
		String version = null;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	static public void appShare(String text) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");

		share.putExtra(Intent.EXTRA_SUBJECT, "");
		share.putExtra(Intent.EXTRA_TEXT, text);

		// NEW_TASK lets startActivity succeed even when the stored context is not an Activity.
		share.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(share, ""));
	}
	
	/**
	 * Keeps only the maximum. With 120 stored, value 90 writes nothing and 150 overwrites it. A
	 * missing key reads as 0, so a first score of 0 or less is never written. apply() commits
	 * asynchronously.
	 */
	static public void saveAndReportScore(String key, long value) {
		long currentScore = getBestScore(key);
		if (value > currentScore) {
			sp.edit().putLong(key, value).apply();	
		}
	}	
	
	static public long getBestScore(String key) {		
		return sp.getLong(key, 0);
	}

	static public String getMobileId() {

		// Each appended digit is one Build string's length mod 10, so the prefix is fixed for a
		// device build; a BRAND of length 7, for example, contributes "7".
		String shortDeviceId = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

		String serial = null;
		try {
			// SERIAL is read by reflection. Any exception, including a missing field or a null
			// value, falls through to the literal "serial", so an id is still produced.
			serial = android.os.Build.class.getField("SERIAL").get(null).toString();

			// The two 32-bit hashCodes become the UUID's most and least significant 64-bit halves
			// after sign extension.
			return new UUID(shortDeviceId.hashCode(), serial.hashCode()).toString();
		}catch (Exception e) {
			serial = "serial";
		}

		return new UUID(shortDeviceId.hashCode(), serial.hashCode()).toString();

	}

	static public void setClipboard(String str) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("MyCopyText", str);
		clipboard.setPrimaryClip(clipData);
	}
	
	static public String toSystemDate(long second) {
		// Seconds are scaled to milliseconds; 86400 gives 1970-01-02 in UTC before the local
		// time-zone offset, printed with the date and the time on separate lines.
		Date date=new Date(second*1000);      //注意要毫秒
		SimpleDateFormat   sdf=new SimpleDateFormat("yyyy-MM-dd\nHH:mm", Locale.getDefault());   	    	       
		return sdf.format(date);
	}

	static public void scheduleLocalNotification(String format) {
	}

	/**
	 * Created once by videoLoad and reused on later calls.
	 */
	static private QTAdsVideo.Callback callback;
	static public void bannerLoad()
	{
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When a banner arrives, AppActivity.bannerReady is notified.
				QTAdsBannerSingleton.getInstance().load(true,0,new QTAdsBanner.Callback() {
					@Override
					public void receivedAd() {
						AppActivity.bannerReady();
					}
				});
			}
		});
	}

	static public void bannerRemove()
	{
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				QTAdsBannerSingleton.getInstance().remove();
			}
		});
	}

	static public void bannerHide()
	{
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				QTAdsBannerSingleton.getInstance().setVisibility(false);
			}
		});
	}

	static public void bannerShow()
	{
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				QTAdsBannerSingleton.getInstance().setVisibility(true);
			}
		});
	}

	static public void interstitialLoad()
	{
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				QTAdsInterstitial.getInstance().load();
			}
		});
	}

	static public void interstitialShow()
	{
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				QTAdsInterstitial.getInstance().show();
			}
		});
	}
	
	/**
	 * Remembers the last requested native-ad visibility so that an ad loading after nativeHide or
	 * nativeShow still gets the requested state.
	 */
	static private boolean nativeVisibility = true;

	static public void nativeLoad()
	{
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics dm = new DisplayMetrics();
				((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Ad height comes from the aspect ratio. At 1080x2340 the ratio is 0.46, under
				// 0.55, so 12.5% of the height gives 292 px. At 1080x1920 the ratio is 0.5625, so
				// 9% gives 172 px.
				float ratio = (float)dm.widthPixels / dm.heightPixels;
				boolean tallOrWide = ratio < 0.55 || ratio > 1.8;
				double per = tallOrWide ? 0.125 : 0.09;
				QTAdsNativeSingleton.getInstance().load(true, (int)(dm.heightPixels * per),new QTAdsNative.Callback() {
					@Override
					public void receivedAd() {
						// A helper thread waits 100 ms off the UI thread, then posts back to it to
						// apply the stored nativeVisibility to the newly received ad.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								((Activity)context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										QTAdsNativeSingleton.getInstance().setVisibility(nativeVisibility);
									}
								});
							}
						}).start();
					}
				});
			} 
		});
	}

	static public void nativeRemove()
	{
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				QTAdsNativeSingleton.getInstance().remove();
			}
		});
	}

	static public void nativeHide()
	{
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// nativeVisibility is written only on the UI thread, the same thread that reads it
				// after an ad arrives.
				nativeVisibility = false;
				QTAdsNativeSingleton.getInstance().setVisibility(nativeVisibility);
			}
		});
	}

	static public void nativeShow()
	{
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nativeVisibility = true;
				QTAdsNativeSingleton.getInstance().setVisibility(nativeVisibility);
			}
		});
	}
	
	static public void videoLoad()
	{
		if (callback == null)
		{
			callback = new QTAdsVideo.Callback() {
				@Override
				public void onReady() {
					Log.d("QTAD", "onReady");
					AppActivity.videoReady();
				}

				@Override
				public void onShow() {
					Log.d("QTAD", "onShow");
				}

				@Override
				public void onCompleted(QTAdsVideo.Code code) {
					Log.d("QTAD", "onCompleted " + code.toString());
					// Success grants the reward, Cancel shows a no-reward message, and any other
					// code shows a playback-error message.
					if (code == QTAdsVideo.Code.Success) {
						AppActivity.videoReward();
					}else if(code == QTAdsVideo.Code.Cancel) {
						AppActivity.ShowMessage("跳过视频，不能获得奖励！");
					}else {
						AppActivity.ShowMessage("视频播放出错了！");
					}
				}

			};
		}
		
		QTAdsVideo.getInstance().addCallback(callback);

		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				QTAdsVideo.getInstance().load();
			}
		});	
	}
	
	/**
	 * Returns "1" or "0" as a string; when no video is ready it also starts a load as a side
	 * effect.
	 */
	static public String videoIsReady() {
		if (QTAdsVideo.getInstance().isReady()) {
			return "1";
		}
		
		videoLoad();
		
		return "0";
	}
	
	static public void videoShow() {
		// When nothing is ready, videoIsReady has already begun loading, and the user is told no
		// video is available.
		if (videoIsReady().equals("1")) {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					QTAdsVideo.getInstance().show();
				}
			});	
		}else {
			AppActivity.ShowMessage("没有视频可供观看！");
		}
	}
	
	static public String canWeChatLogin() {
		// Depends on AppActivity.wxApi being created before this is called.
		if (AppActivity.wxApi.isWXAppInstalled()) {
			return "1";
		}else {
			return "0";
		}
	}
	
	static public void weChatLogin() {
		if (canWeChatLogin().equals("1")) {
			// snsapi_userinfo scope lets the returned code be exchanged for profile access; the
			// result arrives in WXEntryActivity.onResp.
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "oceancrush2";
			
			AppActivity.wxApi.sendReq(req);
		}else {
			AppActivity.ShowMessage("未安装微信客户端！");
		}
	}

	static public void pay(String id) {
	}
}
