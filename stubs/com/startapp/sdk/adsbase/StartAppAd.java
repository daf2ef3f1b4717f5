// Stand-in for the StartApp ad service's ad: the service is not available here.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }
}
