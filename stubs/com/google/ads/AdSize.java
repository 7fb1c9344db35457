// Stand-in for the Google AdMob SDK (not served by any registry): the banner sizes the app asks for.
package com.google.ads;

public enum AdSize {
    BANNER, SMART_BANNER
}
