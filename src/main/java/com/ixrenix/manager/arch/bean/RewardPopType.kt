/*
 * An immutable pair of an integer type code and a coin count.
 */
package com.ixrenix.manager.arch.bean

data class RewardPopType(val type: Int, val coins: Int)
