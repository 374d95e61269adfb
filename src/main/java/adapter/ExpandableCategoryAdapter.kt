/*
 * Shows a category tree as a flat RecyclerView list whose parent rows open and close in place.
 * flatten walks the rows depth first and includes a row's children only while that row is
 * expanded; the result is the shown list that positions index into. Tapping a parent flips
 * isExpanded on the shared row object, rebuilds the list from the roots and redraws everything.
 * Tapping a leaf reports its category.
 */
package adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import category.Category2
import com.drarato.R
import se.bratato.mvvm.model.ExpandableCategoryRow

/**
 * Category rows that open in place: a row with children shows or hides them (and asks to be
 * scrolled into view when it opens); a row without children is the choice. Unless the rows are
 * one parent's children (singleParent), the top rows are in bold.
 */
class ExpandableCategoryAdapter(
    private val context: Context,
    private val rows: List<ExpandableCategoryRow>,
    private val listener: OnCategoryClickListener,
    private val singleParent: Boolean
) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    interface OnCategoryClickListener {
        fun onCategoryClick(category: Category2)

        fun onScrollTo(position: Int)
    }

    private class Shown(val row: ExpandableCategoryRow, val depth: Int)

    /**
     * For two roots, A (expanded, with children A1 and A2) and B, this gives A at depth 0, A1 and
     * A2 at depth 1, then B at depth 0.
     */
    private var shown = flatten(rows, 0)

    private fun flatten(rows: List<ExpandableCategoryRow>, depth: Int): List<Shown> =
        rows.flatMap { row ->
            listOf(Shown(row, depth)) + if (row.isExpanded) flatten(row.children.orEmpty(), depth + 1) else emptyList()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryAdapter.ViewHolder =
        CategoryAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_filter_search, parent, false))

    override fun onBindViewHolder(holder: CategoryAdapter.ViewHolder, position: Int) {
        val item = shown[position]
        val gap = context.resources.getDimensionPixelSize(R.dimen.gap_16)
        // The left padding grows with depth: one gap at the top level, two for children, three for
        // grandchildren.
        holder.itemView.setPadding(gap * (item.depth + 1), gap, gap, gap)
        holder.name.text = item.row.category.name
        holder.name.setTypeface(null, if (item.depth == 0 && !singleParent) Typeface.BOLD else Typeface.NORMAL)
        // The shared row layout has a parent line, which this list always leaves empty.
        holder.parent.text = ""
        holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, when {
            !item.row.isParent -> 0
            item.row.isExpanded -> R.drawable.icon_arrow_up_light_grey
            else -> R.drawable.icon_arrow_down_light_grey
        }, 0)
        holder.itemView.setOnClickListener {
            if (item.row.isParent) {
                item.row.isExpanded = !item.row.isExpanded
                shown = flatten(rows, 0)
                notifyDataSetChanged()
                if (item.row.isExpanded) {
                    // Only rows below the tapped one change in the rebuild, so the tapped row
                    // keeps its position and layoutPosition still points at it.
                    listener.onScrollTo(holder.layoutPosition)
                }
            } else {
                listener.onCategoryClick(item.row.category)
            }
        }
    }

    override fun getItemCount(): Int = shown.size
}
