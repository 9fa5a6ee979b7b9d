/*
 * Holds a list of remote module entries together with a first-install flag.
 */
package com.ixrenix.manager.arch.bean

data class InitBean(
    val app_data_list: List<ModuleRemote>,
    val first_time_install: Boolean,
)
