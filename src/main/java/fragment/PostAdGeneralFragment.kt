/*
 * Filters the root rows from the view model by each row's category type, keeping a row only when
 * its type is neither of the two excluded.
 */
package fragment

import se.bratato.api.models.response.GetCategories
import se.bratato.mvvm.model.ExpandableCategoryRow
import viewmodel.ExpandableCategoryViewModel

/** The sheet of general categories: every top-level category outside property and jobs. */
class PostAdGeneralFragment : PostAdCategorySheet() {

    override fun rows(viewModel: ExpandableCategoryViewModel): List<ExpandableCategoryRow> =
        viewModel.loadRootCategories().filter {
            it.category.type != GetCategories.Category.Type.PROPERTY && it.category.type != GetCategories.Category.Type.JOBS
        }

    companion object {
        /**
         * Takes no arguments; the rows come from the view model on each view creation.
         */
        fun newInstance(): PostAdGeneralFragment = PostAdGeneralFragment()
    }
}
