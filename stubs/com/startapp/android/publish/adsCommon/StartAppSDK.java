// Stand-in for the StartApp SDK class com.startapp.android.publish.adsCommon.StartAppSDK (no real ads, no network).
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
