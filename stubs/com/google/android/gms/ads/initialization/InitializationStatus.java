package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads' initialisation result; it carries nothing.
 */
public class InitializationStatus {
}
