/*
 * An exception holding a numeric code and message, both printed by toString.
 */
package com.ixrenix.manager.arch.api.bean

data class AipCodeException(val code:Int,val msg:String):Exception(){
    override fun toString(): String {
        return "AipCodeException(code=$code, msg=$msg)"
    }
}
