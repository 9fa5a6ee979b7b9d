/*
 * Callback that receives the coin level the user just selected.
 */
package app.select

import com.ixrenix.manager.arch.api.bean.CoinLeve

interface CoinLevelSelectListener {
    fun onCoinLevelSelected(level: CoinLeve)
}
