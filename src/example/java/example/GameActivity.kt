package example

import android.app.Activity
import android.os.Bundle
import com.unity3d.player.UnityPlayer

/**
 * Stands for the game's Unity activity: Unity keeps its running activity in
 * UnityPlayer.currentActivity, where the SDK shows its ads from.
 */
class GameActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UnityPlayer.currentActivity = this
    }
}
