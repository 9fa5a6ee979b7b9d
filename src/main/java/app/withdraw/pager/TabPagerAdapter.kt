package app.withdraw.pager

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ixrenix.manager.ui.CashOutActivity

class TabPagerAdapter(
    activity: CashOutActivity,
) : FragmentStateAdapter(activity) {

    /**
     * Filled on first access from the shared provider. The list order fixes which page sits at
     * each tab position.
     */
    private val fragments: MutableList<Fragment> by lazy(TabFragmentsProvider.instance)

    override fun getItemCount(): Int = fragments.size

    // Each call builds a new page, as the pager asks again for a page it has removed.
    override fun createFragment(position: Int): Fragment = TabFragmentsProvider.instance()[position]

}
