// Stand-in for the ad SDK: a rewarded video that loads at once and plays to its end when shown.
package com.qt.ad;

import java.util.LinkedHashSet;
import java.util.Set;

public class QTAdsVideo {
    public enum Code { Success, Cancel, Error }

    public interface Callback {
        void onReady();
        void onShow();
        void onCompleted(Code code);
    }

    private static final QTAdsVideo instance = new QTAdsVideo();
    public final Set<Callback> callbacks = new LinkedHashSet<>();
    private boolean ready;

    public static QTAdsVideo getInstance() {
        return instance;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void load() {
        ready = true;
        for (Callback callback : callbacks) callback.onReady();
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) return;
        ready = false;
        for (Callback callback : callbacks) {
            callback.onShow();
            callback.onCompleted(Code.Success);
        }
    }
}
