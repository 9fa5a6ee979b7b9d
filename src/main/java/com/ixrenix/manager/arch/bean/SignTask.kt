/*
 * Records a GameEvent with its total count, plus a mutable finished count and a mutable finished
 * flag.
 */
package com.ixrenix.manager.arch.bean

import app.model.GameEvent

data class SignTask(val type: GameEvent, val totalCount: Int, var finishCount: Int, var isFinish: Boolean)
