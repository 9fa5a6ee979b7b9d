/*
 * Immutable triple of Double values named cpu, ram and sysVersion, compared by value.
 */
package com.ixrenix.manager.arch.bean

data class AdDevice(
    val cpu: Double,
    val ram: Double,
    val sysVersion: Double,
)
