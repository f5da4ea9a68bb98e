// Stand-in for the ad SDK: one native ad, shaped like the banner.
package com.qt.ad;

public class QTAdsNativeSingleton extends QTAdsBannerSingleton {
    private static final QTAdsNativeSingleton instance = new QTAdsNativeSingleton();

    public static QTAdsNativeSingleton getInstance() {
        return instance;
    }
}
