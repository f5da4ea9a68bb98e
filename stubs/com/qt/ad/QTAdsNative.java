// Stand-in for the ad SDK: the native ad's callback.
package com.qt.ad;

public class QTAdsNative {
    public interface Callback extends QTAdsBanner.Callback {
    }
}
