// Stand-in for the ad SDK: one banner that loads at once, keeping the state a test reads.
package com.qt.ad;

public class QTAdsBannerSingleton {
    private static final QTAdsBannerSingleton instance = new QTAdsBannerSingleton();
    public boolean loaded;
    public boolean visible;
    public int height;

    public static QTAdsBannerSingleton getInstance() {
        return instance;
    }

    public void load(boolean visible, int height, QTAdsBanner.Callback callback) {
        this.loaded = true;
        this.visible = visible;
        this.height = height;
        callback.receivedAd();
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        loaded = false;
        visible = false;
    }
}
