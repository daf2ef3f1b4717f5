// Stand-in for Google Mobile Ads' initialisation status: the app reads nothing of it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
