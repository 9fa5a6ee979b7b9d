package example

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubApiServer
import java.util.Collections

/**
 * The host's part under Robolectric: what the device, the Play Store and the game's merged
 * manifest give the SDK in a real app. Tests and ExampleHost share it.
 */
object GameHost {

    /** The stub API server on a free loopback port, started once per class loader. */
    val serverPort: Int by lazy {
        val port = StubApiServer().start(0)
        System.setProperty("tscoin.api.url", "http://127.0.0.1:$port/")
        port
    }

    /**
     * Starts the app as Android would: the device's id, the Play Store's install-referrer service,
     * blankj's provider (Utils.init) and androidx.startup's provider, which runs TsAppInitializer.
     */
    fun startApp(deviceId: String, referrer: String = "utm_source=ads&utm_medium=cpc"): Application {
        serverPort
        val app = ApplicationProvider.getApplicationContext<Application>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, deviceId)
        installPlayStoreReferrer(app, referrer)
        Utils.init(app)
        ArchTaskExecutor.getInstance().setDelegate(MainThreadPosts)
        MainThreadPosts.repost()
        // AppInitializer keeps its instance in a static that outlives each test's application.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.ixrenix.manager.androidx-startup")
        return app
    }

    /** Opens the game's activity, which becomes UnityPlayer.currentActivity. */
    fun openGame(): GameActivity = Robolectric.buildActivity(GameActivity::class.java).setup().get()

    /** Runs the main looper until the condition holds; the SDK's requests run on IO threads. */
    fun await(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /**
     * LiveData posts a value to the main thread only while none is pending. Robolectric clears the
     * main looper after each test, so a post the SDK's IO work made late in the previous test would
     * be lost and leave its LiveData silent; such posts are made again when the next app starts.
     */
    private object MainThreadPosts : DefaultTaskExecutor() {
        private val pending = Collections.synchronizedSet(LinkedHashSet<Runnable>())

        override fun postToMainThread(runnable: Runnable) {
            pending += runnable
            super.postToMainThread { if (pending.remove(runnable)) runnable.run() }
        }

        /** Whichever post of a runnable comes first runs it; the others find it gone. */
        fun repost() = pending.toList().forEach(::postToMainThread)
    }

    // Stands in for the Play Store's install-referrer service, which the referrer client binds to.
    private fun installPlayStoreReferrer(app: Application, referrer: String) {
        val store = "com.android.vending"
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = store
            longVersionCode = 90_000_000
        })
        val component = ComponentName(store, "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        shadowOf(app.packageManager).addServiceIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForService(
            component, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE")
        )
        val service = object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle): Bundle = Bundle().apply {
                putString("install_referrer", referrer)
                putLong("referrer_click_timestamp_seconds", 0)
                putLong("install_begin_timestamp_seconds", 0)
            }
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component),
            component, service
        )
    }
}
