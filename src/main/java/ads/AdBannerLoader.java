/*
 * Adds an AdMob banner to a given layout and starts its request; each call creates and appends a
 * new AdView, so repeated calls stack banners.
 */
package ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBannerLoader {

    public static void loadBanner(Activity activity, LinearLayout layout) {
        loadNativeAd(activity, layout, AdSize.BANNER);
    }

    public static void loadNativeAd(Activity activity, LinearLayout layout, AdSize adSize) {
        AdView adView = new AdView(activity);
        adView.setAdSize(adSize);
        // The banner ad unit is used whatever size is passed.
        adView.setAdUnitId(AdUnitIds.admobBannerId);
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
