// Stand-in for the AppLovin SDK's AppLovinSdkUtils: only its Size type, which MaxAd.getSize returns.
package com.applovin.sdk;

public class AppLovinSdkUtils {
    public static class Size {
    }
}
