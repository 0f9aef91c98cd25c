package com.google.android.gms.ads.initialization;

/** Stand-in for the Mobile Ads initialization status: no adapters are started. */
public class InitializationStatus {
}
