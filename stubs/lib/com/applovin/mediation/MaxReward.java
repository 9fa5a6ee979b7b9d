// Stand-in for the AppLovin MAX SDK's MaxReward: the reward handed to onUserRewarded; the callers
// read nothing from it.
package com.applovin.mediation;

public interface MaxReward {
}
