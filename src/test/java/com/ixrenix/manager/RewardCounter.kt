package com.ixrenix.manager

import com.ixrenix.manager.listener.RewardVideoListener

/** Test support: the game's rewarded-video listener, counting the rewards it hears. */
class RewardCounter : RewardVideoListener {
    var rewards = 0

    override fun onRewardedVideoAdLoaded() {}
    override fun onRewardedVideoAdFailed() {}
    override fun onRewardedVideoAdPlayStart() {}
    override fun onRewardedVideoAdPlayFailed() {}
    override fun onRewardedVideoAdPlayClicked() {}
    override fun onReward() { rewards++ }
    override fun onRewardedVideoAdClosed() {}
}
