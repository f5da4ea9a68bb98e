// Stand-in for the ad SDK: an interstitial that loads at once and is shown once.
package com.qt.ad;

public class QTAdsInterstitial {
    private static final QTAdsInterstitial instance = new QTAdsInterstitial();
    private boolean loaded;
    public int shown;

    public static QTAdsInterstitial getInstance() {
        return instance;
    }

    public void load() {
        loaded = true;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            shown++;
        }
    }
}
