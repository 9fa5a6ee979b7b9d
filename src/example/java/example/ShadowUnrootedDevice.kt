package example

import com.blankj.utilcode.util.DeviceUtils
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** A phone has no su binary; the machine running Robolectric may have /usr/bin/su. */
@Implements(DeviceUtils::class)
class ShadowUnrootedDevice {
    companion object {
        @Implementation
        @JvmStatic
        fun isDeviceRooted() = false
    }
}
