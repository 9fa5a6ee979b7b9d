/*
 * Shows records in a list whose adapter starts empty, then runs RecordLoader, given this activity,
 * in a coroutine on the IO dispatcher. The launcher object only starts the screen.
 */
package com.ixrenix.manager.ui.record

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.util.StatusBarHelper
import com.ixrenix.manager.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import t.RecordAdapter
import t.RecordLoader

class RecordActivity : AppCompatActivity() {
    private val recordList by lazy { findViewById<RecyclerView>(R.id.ts_rv_list) }
    val emptyView by lazy { findViewById<View>(R.id.view_empty) }
    /**
     * Kotlin's lazy accepts any Function0, so the factory object builds the empty adapter on first
     * access, which here is when it is attached to the list.
     */
    val adapter: RecordAdapter by lazy(EmptyAdapterFactory)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setStatusBarColor(window)
        StatusBarHelper.setStatusBarMode(this, window)
        setContentView(R.layout.activity_record)
        // The adapter is attached before the loader is launched.
        recordList.adapter = adapter
        // The loader runs as the coroutine body on the IO dispatcher
        CoroutineScope(Dispatchers.IO).launch { RecordLoader(this@RecordActivity).load() }
    }

    object RecordLauncher {
        fun start(context: Context) {
            context.startActivity(Intent(context, RecordActivity::class.java))
        }
    }
}
