// Stand-in for the Facebook Audience Network class com.facebook.ads.AdSize (no real ads, no network).
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
