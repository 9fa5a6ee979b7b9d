/*
 * When androidx.startup runs it, this initializes the RewardManager singleton with the context and
 * returns that same instance, with no other initializer it depends on.
 */
package com.ixrenix.manager

import android.content.Context
import androidx.startup.Initializer
import app.reward.RewardManager

class TsAppInitializer : Initializer<RewardManager> {


    override fun create(context: Context): RewardManager {
        RewardManager.instance.initialize(context)
        return RewardManager.instance
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return arrayListOf()
    }

}
