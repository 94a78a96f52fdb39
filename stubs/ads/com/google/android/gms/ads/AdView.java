// Stand-in for the ad service's banner view: no ad service is reached here, so the banner
// stays an empty view. Only the members that the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /** No ad service: nothing is loaded. */
    public void loadAd(AdRequest request) {
    }
}
