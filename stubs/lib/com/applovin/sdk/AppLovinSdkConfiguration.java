// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration: the value handed to the
// initialization listener; the callers read nothing from it.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
