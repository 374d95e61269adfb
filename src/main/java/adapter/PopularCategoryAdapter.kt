/*
 * Lays out popular categories as plain, centred text tiles built in code, colouring the chosen one
 * green. The selected id lives in this adapter. setSelectedCategoryId sets it from outside without
 * redrawing. A tap sets it, redraws every tile so the previous choice turns dark again, and only
 * then notifies the listener.
 */
package adapter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import category.Category2
import com.drarato.R

/**
 * The grid of popular categories to post in. The chosen tile is shown in green; a tap chooses it
 * and reports it.
 */
class PopularCategoryAdapter(
    private val categories: List<Category2>,
    private val listener: OnCategoryClickListener
) : RecyclerView.Adapter<PopularCategoryAdapter.ViewHolder>() {

    interface OnCategoryClickListener {
        fun onCategoryClick(category: Category2)
    }

    /**
     * Null means nothing is chosen, so every tile is drawn dark.
     */
    private var selectedCategoryId: Int? = null

    fun setSelectedCategoryId(categoryId: Int?) {
        selectedCategoryId = categoryId
    }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val gap = parent.resources.getDimensionPixelSize(R.dimen.gap_16)
        val text = TextView(parent.context).apply {
            // RecyclerView.LayoutParams are set here because the view is built in code, not
            // inflated into the parent.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER
            setPadding(gap, gap, gap, gap)
            setBackgroundColor(ContextCompat.getColor(parent.context, R.color.pure_white))
        }
        return ViewHolder(text)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        holder.text.text = category.name
        holder.text.setTextColor(ContextCompat.getColor(holder.text.context,
            if (category.id == selectedCategoryId) R.color.primary_green else R.color.primary_dark))
        holder.text.setOnClickListener {
            selectedCategoryId = category.id
            // Every row is redrawn, because the position of the tile that held the old choice is
            // not kept.
            notifyDataSetChanged()
            listener.onCategoryClick(category)
        }
    }

    override fun getItemCount(): Int = categories.size
}
