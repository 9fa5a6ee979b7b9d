package com.ixrenix.manager.arch.api.bean

/**
 * Built without arguments, data is null, code is -1 and msg is empty.
 */
open class BaseResult<T>(val data:T? =null, val code:Int = -1, val msg:String = "") {
    // The server's OK code is 0.
    fun isSuccess(): Boolean = code == 0
}
