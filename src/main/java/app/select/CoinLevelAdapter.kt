/*
 * Shows coin levels as a selectable list, each labelled with its currency symbol and amount. The
 * selected level gets the checked background and white text. selectedLevel tracks the single
 * chosen item: a tap clears the old item's isSelect flag, sets the new one, redraws and then
 * passes the level to CoinLevelSelectListener. selectedLevel starts as null, so the first tap
 * clears nothing.
 */
package app.select

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.Country
import com.ixrenix.manager.R
import com.ixrenix.manager.arch.api.bean.CoinLeve

class CoinLevelAdapter(dataList: ArrayList<CoinLeve>) :
    RecyclerView.Adapter<CoinLevelViewHolder>() {

    var levels: List<CoinLeve> = dataList
    /**
     * The level last chosen by a tap. It is set only in onLevelClick, not read from the isSelect
     * flags of the list.
     */
    var selectedLevel: CoinLeve? = null

    private var listener: CoinLevelSelectListener? = null

    fun setOnLevelClickListener(coinLevelItemClickListener: CoinLevelSelectListener) {
        this.listener = coinLevelItemClickListener
    }

    private fun onLevelClick(adapter: CoinLevelAdapter, level: CoinLeve, position: Int, view: View) {
        // 如果是同一个就不处理了 减少刷新
        if (adapter.selectedLevel == level) {
            return
        }
        adapter.selectedLevel?.apply {
            isSelect = false
            // 刷新第一个Item
            adapter.notifyDataSetChanged()
        }
        level.isSelect = true
        adapter.selectedLevel = level
        // 刷新指定条目 目的刷新第二次选择的Item
        adapter.notifyItemChanged(position, level.toString())
        val coinLevelSelectListener: CoinLevelSelectListener? = adapter.listener
        coinLevelSelectListener?.onCoinLevelSelected(level)
    }

    override fun getItemCount(): Int {
        return levels.size
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int,
    ): CoinLevelViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(
            R.layout.ts_item_level, viewGroup, false
        )
        return CoinLevelViewHolder(view)
    }

    override fun onBindViewHolder(
        viewHolder: CoinLevelViewHolder,
        position: Int,
    ) {
        val level = levels[position]
        val bgId: Int
        val textColor: Int
        if (level.isSelect) {
            bgId = R.mipmap.bg_level_check
            textColor = R.color.ts_white
        } else {
            bgId = R.mipmap.bg_level_uncheck
            textColor = R.color.ts_font_check
        }
        viewHolder.background.setImageResource(bgId)
        viewHolder.levelText.setTextColor(viewHolder.itemView.resources.getColor(textColor))
        // For example, a symbol "$" and an amount 10 give the label "$ 10".
        viewHolder.levelText.text =
            Country.fromCurrencyCode(level.currency_code).symbol + " " + level.currency_amount
        // The position and level are captured when the row is bound, and then passed back to
        // onLevelClick.
        viewHolder.itemView.setOnClickListener { onLevelClick(this, level, position, it) }
    }


}
