// Stand-in for the StartApp SDK class com.startapp.android.publish.ads.banner.Banner (no real ads, no network):
// a plain labelled 50dp box in the ad slot.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class Banner extends TextView {

    public Banner(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setHeight((int) (50 * getResources().getDisplayMetrics().density));
    }
}
