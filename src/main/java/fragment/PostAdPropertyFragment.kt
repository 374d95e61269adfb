/*
 * Loads the rows under the category id kept in an integer resource and shows their children
 * instead of them, one level down; a row whose children are null adds nothing.
 */
package fragment

import com.drarato.R
import se.bratato.mvvm.model.ExpandableCategoryRow
import viewmodel.ExpandableCategoryViewModel

/** The sheet of property categories (the children of R.integer.category_id_property). */
class PostAdPropertyFragment : PostAdCategorySheet() {

    override fun rows(viewModel: ExpandableCategoryViewModel): List<ExpandableCategoryRow> =
        viewModel.loadCategoryChildren(resources.getInteger(R.integer.category_id_property))
            .flatMap { it.children.orEmpty() }
}
