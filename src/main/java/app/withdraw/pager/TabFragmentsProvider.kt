/*
 * Each invoke builds new pages, CashOutFragment at index 0 and then SignFragment at 1, so separate
 * calls never share fragment instances.
 */
package app.withdraw.pager

import androidx.fragment.app.Fragment
import app.sign.SignFragment
import coin.withdraw.ui.CashOutFragment

class TabFragmentsProvider : () -> MutableList<Fragment> {

    companion object {
        val instance = TabFragmentsProvider()
    }

    override fun invoke(): MutableList<Fragment> {
        val fragments = mutableListOf<Fragment>(
            CashOutFragment()
        )
        fragments.add(SignFragment())
        return fragments
    }
}
