/*
 * Checks how RemoteModuleParser applies server modules to the wallet view model for an install
 * whose referrer medium is organic. A module applies only when it targets that medium: the match
 * is exact and case-sensitive, and exclude wins over both all and include. The test first waits
 * for the app start to apply its own modules, then feeds modules straight to the parser. Sign
 * tasks are posted for observers, so the test waits for them, while the other lists are read at
 * once.
 */
package app.analytics

import app.reward.WalletViewModelHolder
import com.ixrenix.manager.arch.bean.ModuleRemote
import example.GameHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteModuleParserTest {
    private val wallet get() = WalletViewModelHolder.getInstance()

    /**
     * Builds a module that targets every medium unless all is false; its fourth field is left at
     * 0.
     */
    private fun module(code: String, content: String, all: Boolean = true, include: List<String> = listOf(), exclude: List<String> = listOf()) =
        ModuleRemote(code, content, all, 0, include, exclude)

    // An organic install (by its referrer), once its start has applied the server's modules.
    @Test
    fun modulesApplyByMediumAndAreParsedSortedOrCleared() {
        GameHost.startApp("parser-device", "utm_source=google-play&utm_medium=organic")
        GameHost.await("the start's modules") {
            // Waits for the referrer flag and for both configs, so the start's own modules are not
            // applied over the test's.
            wallet.remoteState.remoteUtm && wallet.adConfig != null && wallet.coinRemoteConfig != null
        }
        val skipped = listOf(
            module("ad_device", """{"cpu":2.0}""", all = true, exclude = listOf("ORGANIC")),
            module("ad_device", """{"cpu":3.0}""", all = false),
            module("ad_device", """{"cpu":4.0}""", all = false, include = listOf("FROM_AD")),
            module("ad_device", """{"cpu":5.0}""", all = false, include = listOf("organic")),
            module("ad_device", """{"cpu":6.0}""", all = false, include = listOf("ORGANIC"), exclude = listOf("ORGANIC")),
        )
        // None of these applies: excluded despite all, all false with no include, included for
        // another medium, a lower-case medium, and both included and excluded. So cpu stays at the
        // 1.5 the start set.
        for (m in skipped) RemoteModuleParser.handleAdDevice(listOf(m))
        assertEquals(1.5, wallet.adDevice!!.cpu, 0.0)
        // all false with ORGANIC in include is the form that applies here.
        RemoteModuleParser.handleAdDevice(listOf(module("ad_device", """{"cpu":7.0}""", all = false, include = listOf("ORGANIC"))))
        assertEquals(7.0, wallet.adDevice!!.cpu, 0.0)

        val task = """{"level_finished":1,"collect_spe_ele":2,"watch_ad":[1]}"""
        // Day keys arrive as 10, 2, 1; the posted tasks are sorted by day index as numbers, giving
        // 1, 2, 10.
        RemoteModuleParser.handleSignInTask(listOf(module("signin_task", """{"10":$task,"2":$task,"1":$task}""")))
        // Ranges "10" and "9" come out as 9 then 10, a numeric order; sorted as text, "10" would
        // come first.
        RemoteModuleParser.handleGreenNotesLevel(listOf(module("green_notes_level",
            """[{"range":"10","min_limit":"1","max_limit":"2","day_limit":"1","rate":"5"},
               {"range":"9","min_limit":"1","max_limit":"2","day_limit":"1","rate":"5"}]""")))
        RemoteModuleParser.handleSpecialEleLevel(listOf(module("special_ele_level",
            """[{"day":"1","day_limit":"3","random_list":"[250, 40]"}]""")))
        GameHost.await("the posted sign tasks") { wallet.dailySignTasks.value!!.size == 3 }
        assertEquals(listOf(1, 2, 10), wallet.dailySignTasks.value!!.map { it.dayIndex })
        assertEquals(listOf("9", "10"), wallet.greenNotesLevels.map { it.range })
        // random_list arrives as a JSON array inside a string and ends up as the ints 250 and 40.
        assertEquals(listOf(250, 40), wallet.specialEleLevels.single().randomList)

        // A missing module keeps the special levels; one present but not for this medium clears
        // them, and clears the sign tasks too.
        RemoteModuleParser.handleSpecialEleLevel(listOf())
        // An empty list holds no special_ele_level module, so the earlier level stays.
        assertEquals(1, wallet.specialEleLevels.size)
        // Both modules are present but have all false and no include, so they miss organic and the
        // parser empties both lists.
        val off = listOf(module("special_ele_level", "[]", all = false), module("signin_task", "{}", all = false))
        RemoteModuleParser.handleSpecialEleLevel(off)
        RemoteModuleParser.handleSignInTask(off)
        GameHost.await("the cleared sign tasks") { wallet.dailySignTasks.value!!.isEmpty() }
        assertEquals(0, wallet.specialEleLevels.size)
    }
}
