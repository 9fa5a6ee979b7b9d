package com.ixrenix.manager.listener;

import com.ixrenix.manager.arch.bean.TsRemoteConfig;

/**
 * Passed to TSCoinSDK.init; receives the remote switches once they are known.
 */
public interface TSConfigListener {
    void onTsConfig(TsRemoteConfig config);
}
