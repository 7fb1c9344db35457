// Stand-in for the Google AdMob SDK (not served by any registry): an ad that the listeners are told about.
package com.google.ads;

public interface Ad {
    boolean isReady();

    void loadAd(AdRequest request);

    void setAdListener(AdListener listener);
}
