/*
 * Shows a category tree and returns the category the user picks to the caller. onCreate inflates
 * the binding and gets the view model. It then chooses a loader from the intent extras: the ad
 * type key first, then a nonzero category id, otherwise the root categories. The loaded rows go to
 * showCategories, which builds the adapter. A category click ends the activity with RESULT_OK and
 * the category id, while the cancel button ends it with RESULT_CANCELED. The companion builds
 * launch intents with the same extra keys that onCreate reads.
 */
package se.bratato.mvvm.view.activity

import adapter.ExpandableCategoryAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import databinding.ExpandableCategoryPickerBinding
import category.Category2
import se.bratato.activity.BaseActivity
import se.bratato.api.models.AdType
import se.bratato.mvvm.model.ExpandableCategoryRow
import viewmodel.ExpandableCategoryViewModel
import viewmodelfactory.ExpandableCategoryViewModelFactory

class ExpandableCategoryPickerActivity : BaseActivity() {

    private lateinit var binding: ExpandableCategoryPickerBinding
    private lateinit var viewModel: ExpandableCategoryViewModel

    /**
     * Called once from onCreate with rows the view model returns directly. The title is only
     * changed in the single-parent case, so otherwise it keeps the text the layout gives it.
     */
    private fun showCategories(categoriesRows: List<ExpandableCategoryRow>) {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // A single top-level row is unwrapped: its name becomes the title and its children are
        // listed directly. The `!!` throws if that row's children is null.
        val singleParent = categoriesRows.size == 1
        if (singleParent) {
            binding.title.text = categoriesRows[0].category.name
        }
        val adapter = ExpandableCategoryAdapter(
            this,
            categoriesRows.let { if (singleParent) categoriesRows[0].children!! else it },
            object : ExpandableCategoryAdapter.OnCategoryClickListener {
                override fun onCategoryClick(category: Category2) {
                    setResult(Activity.RESULT_OK, Intent().apply {
                        // The result key differs from the CategoryIdKey input extra, and the id is
                        // narrowed with toInt() before it is stored.
                        putExtra("CategoryId", category.id.toInt())
                    })
                    finish()
                }

                // Scrolling is done by the activity on the adapter's request, with the position
                // the adapter supplies.
                override fun onScrollTo(position: Int) {
                    binding.recyclerView.smoothScrollToPosition(position)
                }

            },
            singleParent
        )
        binding.recyclerView.adapter = adapter
    }

    private fun onCancelClick(view: View) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Named companion whose extra keys must stay in sync with the keys onCreate reads.
     */
    companion object IntentFactory {
        fun createIntentByCategoryId(context: Context, categoryId: Int): Intent {

            val intent = Intent(context, ExpandableCategoryPickerActivity::class.java)
            return intent.apply {
                putExtra("CategoryIdKey", categoryId)
            }
        }

        fun createIntentByAdType(context: Context, adTypeKey: String): Intent {

            val intent = Intent(context, ExpandableCategoryPickerActivity::class.java)
            return intent.apply {
                putExtra("AdTypeKey", adTypeKey)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ExpandableCategoryPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(
            this,
            ExpandableCategoryViewModelFactory()
        ).get(ExpandableCategoryViewModel::class.java)

        binding.cancelButton.setOnClickListener { view -> onCancelClick(view) }
        val adTypeKey = intent.getStringExtra("AdTypeKey")
        // A missing extra reads as 0, so id 0 can't be requested and falls through to the root
        // categories.
        val categoryId = intent.getIntExtra("CategoryIdKey", 0)

        // The ad type takes priority: an intent with both AdTypeKey and CategoryIdKey=5 loads the
        // ad type categories and ignores the id.
        val categories =
            if (adTypeKey != null) viewModel.loadAdTypeCategories(AdType.getAdType(adTypeKey))
            else if (categoryId != 0) viewModel.loadCategoryChildren(categoryId)
            else viewModel.loadRootCategories()
        showCategories(categories)
    }
}
