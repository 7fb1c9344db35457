/*
 * Builds the Google ads request, registering the emulator and one device as test devices so they
 * get test ads.
 */
package com.talravio.android.dictionary;

import com.google.ads.AdRequest;

public class BelreLixAdUtils {

    public static AdRequest createAdRequest() {
        AdRequest result = new AdRequest();
        // Add test devices here:
        result.addTestDevice(AdRequest.TEST_EMULATOR);
        result.addTestDevice("B5236DEC9ED754A22343A40043D660B1");
        return result;
    }
}
