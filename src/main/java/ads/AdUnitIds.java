package ads;

public class AdUnitIds {

    // AdMob's public sample ad units.
    public static final String admobBannerId = "ca-app-pub-3940256099942544/6300978111";
    public static final String admobInterstitialId = "ca-app-pub-3940256099942544/1033173712";

    // Placeholder Facebook Audience Network placements.
    public static final String facebookBannerId = "YOUR_PLACEMENT_ID";
    public static final String facebookInterstitialId = "YOUR_PLACEMENT_ID";
}
