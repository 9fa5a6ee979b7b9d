package com.ixrenix.manager.listener;

import com.ixrenix.manager.arch.bean.CoinData;

/**
 * Set by the game through TSCoinSDK.setDataChangeListener to follow the wallet and the daily tasks.
 */
public interface DataChangeListener {
    // Either balance changed; both counts are sent.
    void onCoinChange(CoinData coinData);

    // Today's special elements against the special-element task's goal.
    void onSpecialProgressChange(int current, int total);

    // The balance first reached the lowest withdraw level.
    void onReachWithdrawLevel();
}
