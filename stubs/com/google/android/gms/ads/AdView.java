// Stand-in for the ad service's banner view (not served here): an empty view that serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String adUnitId) {
        super(context);
        // no ad to show, so the banner takes no room
        setVisibility(GONE);
    }

    /**
     * Serves no ad: the banner stays empty.
     */
    public void loadAd() {
    }
}
