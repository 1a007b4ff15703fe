package ads;

public class AdConstants {

    // Placeholder app id, passed to the ad SDK's init.
    public static final String appId = "YOUR_APP_ID";
}
