/*
 * Reads facts about the device and the app, such as version, country, Android ID, connection kind,
 * SIM and VPN state, emulator hints and total RAM, and launches email and store intents. It holds
 * no state, and each method takes the Context it needs per call. Most lookups catch exceptions and
 * fall back to a default such as an empty string, false or 0. getVersionCode, getAndroidId and
 * getNetworkType let errors reach the caller, and so can the web fallback of openAppStore.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.ixrenix.manager.R
import java.io.BufferedReader
import java.io.FileReader
import java.util.Locale
import kotlin.math.ceil

object DeviceInfo {
    /**
     * API 28 and later expose the 64-bit longVersionCode. Older releases only have the int
     * versionCode, which is widened here.
     */
    fun getVersionCode(context: Context): Long {
        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pInfo.longVersionCode
        } else {
            pInfo.versionCode.toLong()
        }
    }
    // 获取国家代码
    fun getCountryCode(context: Context): String {
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val simCountryCode = telephonyManager?.simCountryIso?.uppercase()
            // The SIM ISO code is upper-cased, so "us" becomes "US". A missing or empty value, or
            // an exception, falls through to the default locale's country, which may itself be
            // empty.
            if (!simCountryCode.isNullOrEmpty()) {
                return simCountryCode
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 如果无法从 SIM 卡获取，使用默认区域设置
        return Locale.getDefault().country
    }
    // 获取ANDROID ID
    fun getAndroidId(context: Context): String {
        // A null ID and this one fixed ID value both come back as an empty string.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return if (androidId == null || androidId == "9774d56d682e549c") {
            ""
        } else {
            androidId
        }
    }
    // 获取网络
    fun getNetworkType(context: Context): String {
        // 判断是到以太网
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Ethernet is checked before the active network, and a link that is still connecting
        // already counts, so Ethernet wins even when Wi-Fi is also up.
        val ethernetState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET)?.state
        val isEthernetConnected =
            ethernetState == NetworkInfo.State.CONNECTED || ethernetState == NetworkInfo.State.CONNECTING

        if (isEthernetConnected) {
            return "network_ethernet"
        }

        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        var netType = "network_unknown"
        // No active network, or one that is not available, gives "network_no". An active network
        // that is neither mobile nor Wi-Fi keeps "network_unknown".
        if (info != null && info.isAvailable) {
            when (info.type) {
                // Mobile subtypes map to generations. For example, HSPA gives "network_3g" and LTE
                // gives "network_4g", and IWLAN is grouped with 4G here.
                ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_IDEN,
                    TelephonyManager.NETWORK_TYPE_GSM
                    -> netType = "network_2g"

                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSPAP,
                    TelephonyManager.NETWORK_TYPE_TD_SCDMA
                    -> netType = "network_3g"

                    TelephonyManager.NETWORK_TYPE_LTE,
                    TelephonyManager.NETWORK_TYPE_IWLAN
                    -> netType = "network_4g"

                    // An unlisted subtype still reports 3G when its name is TD-SCDMA, WCDMA or
                    // CDMA2000, compared without regard to case. Otherwise it reports unknown.
                    TelephonyManager.NETWORK_TYPE_NR -> netType = "network_5g"

                    else -> netType = if (info.subtypeName.equals(
                            "TD-SCDMA",
                            ignoreCase = true
                        ) || info.subtypeName.equals("WCDMA", ignoreCase = true) || info.subtypeName.equals(
                            "CDMA2000",
                            ignoreCase = true
                        )
                    ) "network_3g" else "network_unknown"
                }

                ConnectivityManager.TYPE_WIFI -> netType = "network_wifi"
            }
        } else {
            netType = "network_no"
        }
        return netType
    }

    // 判断是否安装了sim卡
    fun hasSimCard(context: Context): Boolean {
        try {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val simCountryCode = telephonyManager?.simCountryIso?.uppercase()
            // A SIM is taken as present only when it reports a non-empty country ISO code, and any
            // exception means false.
            return !simCountryCode.isNullOrEmpty()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    // 判断是否使用代理 VPN
    fun isVpnConnected(context: Context?): Boolean {
        // A missing VPN entry makes the !! throw, and a null context makes the cast throw. The
        // catch turns either case into false.
        return Build.VERSION.SDK_INT.let {
            try {
                val connectivityManager =
                    context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                if (it >= Build.VERSION_CODES.P) {
                    val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN)!!
                    networkInfo.isConnectedOrConnecting
                } else {
                    val networkInfo =
                        connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN)!!
                    networkInfo.isConnectedOrConnecting
                }
            } catch (e: Exception) {
                false
            }
        }
    }
    // 发送邮件
    fun sendFeedbackEmail(context: Context) {
        // SENDTO with a mailto URI limits the chooser to email handlers, and the subject comes
        // from a string resource.
        val target = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "support@mail.example"))

        // 邮件接收方的地址
        target.putExtra(Intent.EXTRA_EMAIL, "support@mail.example")

        // 邮件主题
        target.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.ts_feedback_complaint))

        // With no app able to handle the intent, the exception is swallowed and the call does
        // nothing.
        try {
            context.startActivity(Intent.createChooser(target, "email"))
        } catch (e: java.lang.Exception) {
            // 系统无邮箱应用
        }
    }

    // 跳转到谷歌应用商店的应用详情页
    fun openAppStore(context: Activity) {
        // Tries the store app first, with a market URI and the intent bound to its package. If
        // that throws, for example because no store app is installed, it opens the same details
        // page as a web link.
        try {
            if (context.packageName != null) {
                val uri = Uri.parse("market://details?id=" + context.packageName)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.android.vending")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()

            // This fallback is not inside a try, so an exception here reaches the caller.
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
            val intent =
                Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
    // 检测设备是否是模拟器
    fun isEmulator(context: Context): Boolean {
        try {
            val fingerprint = Build.FINGERPRINT
            val model: String = Build.MODEL
            // A single match is enough. The fingerprint may start with "generic" or, lower-cased,
            // contain vbox, test-keys or dev-keys. The model may carry an SDK or emulator name, or
            // the manufacturer may match a known emulator vendor string.
            val isEmulatorFingerprint =
                fingerprint.startsWith("generic") || fingerprint.lowercase(Locale.getDefault())
                    .contains("vbox") || fingerprint.lowercase(Locale.getDefault())
                    .contains("test-keys") || fingerprint.lowercase(Locale.getDefault())
                    .contains("dev-keys") || model.contains("google_sdk") || model.contains("Emulator") || model.contains(
                    "Android SDK built for x86"
                ) || Build.MANUFACTURER.contains("Genymotion")

            val systemBuildCheck = (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                    "google_sdk" == Build.PRODUCT

            if (isEmulatorFingerprint || systemBuildCheck) {
                return true
            }

            // Reached only when the build checks find nothing. An operator name of "android" in
            // any case also counts, and any exception here yields false.
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val operatorName = telephonyManager.networkOperatorName ?: ""
            if (operatorName.lowercase(Locale.getDefault()) == "android") {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    //获取该设备总运行内存（GB，向上取整）
    fun getTotalMemory(): Int {
        // Reads only the first line of /proc/meminfo and keeps its second whitespace-separated
        // field, the total in kB.
        var totalRam: String? = null
        var reader: BufferedReader? = null
        try {
            //全路径
            reader = BufferedReader(FileReader("/proc/meminfo"), 4096)
            totalRam =
                reader.readLine().split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[1] //保存结果
            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // meminfo 中的值单位为 kB
        return if (totalRam != null) {
            // Dividing kB by 1048576 (1024 × 1024) gives GB, rounded up. For example, 3915776 kB
            // is about 3.73 GB and returns 4.
            ceil(totalRam.toFloat() / 1048576).toInt()
        } else {
            // A failure to open, read or split the file leaves totalRam null, which gives 0.
            0
        }
    }


}
