/*
 * A single switch flag that defaults to false when no value is given.
 */
package com.ixrenix.manager.arch.bean

data class TsRemoteConfig(val tsSwitch: Boolean = false)
