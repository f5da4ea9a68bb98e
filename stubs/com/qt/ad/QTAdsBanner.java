// Stand-in for the ad SDK: the banner's callback.
package com.qt.ad;

public class QTAdsBanner {
    public interface Callback {
        void receivedAd();
    }
}
