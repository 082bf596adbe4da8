// Stand-in for AdMob's banner AdView: a plain, empty FrameLayout that can sit in a layout. There
// is no ad server here, so a banner request never fills and nothing is drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * No ad size, unit id or listener can be set here.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // No fill: the banner stays empty.
    }
}
