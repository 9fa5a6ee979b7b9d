/*
 * Supplies a RecordAdapter backed by a new empty ArrayList, for use as a lazy initializer.
 */
package com.ixrenix.manager.ui.record

import java.util.ArrayList
import t.RecordAdapter

internal object EmptyAdapterFactory : Function0<RecordAdapter> {
    override fun invoke(): RecordAdapter {
        return RecordAdapter(ArrayList())
    }
}
