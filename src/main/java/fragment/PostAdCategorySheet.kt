/*
 * Shows the category rows a subclass supplies in a plain RecyclerView inside a bottom sheet, and
 * turns a tap into the next post-ad step. onCreateView builds the list with the sheet's own
 * ExpandableCategoryViewModel, asks rows for the entries, and routes the adapter's taps and scroll
 * requests back into this sheet. A chosen category is first written to the PostAdCategoryViewModel
 * shared with the host activity, then the next screen starts, then the sheet closes.
 */
package fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.ExpandableCategoryAdapter
import category.Category2
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import factory.PostAdCategoryViewModelFactory
import se.bratato.activity.postedit.PostEditAdActivity
import se.bratato.api.models.AdType
import se.bratato.mvvm.model.ExpandableCategoryRow
import se.bratato.mvvm.view.activity.PostAdLocationActivity
import viewmodel.ExpandableCategoryViewModel
import viewmodel.PostAdCategoryViewModel
import viewmodelfactory.ExpandableCategoryViewModelFactory

/**
 * A sheet of categories to post in, over the post-ad category screen. The chosen category becomes
 * the screen's choice; one that can be sold goes on to the location step, any other to the ad
 * form with its default ad type.
 */
abstract class PostAdCategorySheet : BottomSheetDialogFragment() {

    /**
     * Subclasses pick which rows to show; it is called each time the view is created.
     */
    protected abstract fun rows(viewModel: ExpandableCategoryViewModel): List<ExpandableCategoryRow>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewModel = ViewModelProvider(this, ExpandableCategoryViewModelFactory())
            .get(ExpandableCategoryViewModel::class.java)
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = ExpandableCategoryAdapter(requireContext(), rows(viewModel),
            object : ExpandableCategoryAdapter.OnCategoryClickListener {
                override fun onCategoryClick(category: Category2) = onCategoryChosen(category)

                // Scroll requests from the adapter animate the list to the given position.
                override fun onScrollTo(position: Int) = list.smoothScrollToPosition(position)
            }, false)
        return list
    }

    private fun onCategoryChosen(category: Category2) {
        // Scoped to the activity, not the sheet, so the choice outlives this dismissed sheet and
        // is seen by the host screen.
        ViewModelProvider(requireActivity(), PostAdCategoryViewModelFactory())
            .get(PostAdCategoryViewModel::class.java).selectCategory(category.id)
        startActivity(
            if (category.supportsAdType(AdType.FOR_SALE))
                PostAdLocationActivity.createIntent(requireContext(), AdType.FOR_SALE.key, category.id)
            else PostEditAdActivity.createIntentForCategoryAndType(requireContext(), category.id, category.defaultAdType.key))
        dismiss()
    }
}
