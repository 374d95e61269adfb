/*
 * Lists one level of locations from the shared picker view model as a close button above a
 * RecyclerView. Title rows are shown in bold and cannot be tapped; location rows show the place's
 * name and pass taps on, leaving the next step to the view model.
 */
package fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.CategoryAdapter
import com.drarato.R
import se.bratato.mvvm.model.LocationRow
import viewmodel.LocationViewModel
import viewmodelfactory.LocationViewModelFactory

/**
 * One level of the post-ad location picker: the places in a region, under a close button that
 * asks to leave the post-ad flow. A tap goes to the picker's view model.
 */
open class LocationFragment : Fragment() {

    /** The region listed; null lists the regions. */
    protected open val parentId: Int?
        get() = requireArguments().getInt("locationId")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Scoped to the activity, so every level of the picker shares one view model instance.
        val viewModel = ViewModelProvider(requireActivity(), LocationViewModelFactory(requireActivity()))
            .get(LocationViewModel::class.java)
        val close = ImageView(requireContext()).apply {
            setImageResource(R.drawable.icon_clear)
            setOnClickListener { viewModel.requestExit() }
        }
        val list = RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The rows are fetched once when the view is created, and the adapter keeps that list.
            adapter = RowAdapter(viewModel.rows(parentId), viewModel)
        }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(close)
            addView(list)
        }
    }

    private class RowAdapter(private val rows: List<LocationRow>, private val viewModel: LocationViewModel) :
        RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CategoryAdapter.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_filter_search, parent, false))

        override fun onBindViewHolder(holder: CategoryAdapter.ViewHolder, position: Int) {
            val row = rows[position]
            holder.name.text = if (row.isTitle) row.title else row.location?.name
            holder.name.setTypeface(null, if (row.isTitle) Typeface.BOLD else Typeface.NORMAL)
            // Holders are recycled, so the secondary text is blanked and the click listener set to
            // null for title rows, clearing whatever an earlier location row left there.
            holder.parent.text = ""
            holder.itemView.setOnClickListener(
                if (row.location != null) View.OnClickListener { viewModel.onLocationClicked(row.location) } else null)
        }

        override fun getItemCount() = rows.size
    }

    companion object {
        /**
         * Stores the id under "locationId", the key parentId reads back; subclasses may override
         * parentId instead.
         */
        fun newInstance(locationId: Int, name: String): LocationFragment = LocationFragment().apply {
            arguments = Bundle().apply {
                putInt("locationId", locationId)
                putString("name", name)
            }
        }
    }
}
