// Stand-in for Google Mobile Ads' VersionInfo.
package com.google.android.gms.ads;

public class VersionInfo {
    public VersionInfo(int major, int minor, int micro) {
    }
}
