package viewmodel

import androidx.lifecycle.ViewModel
import category.Category2
import category.CategoryRepository
import se.bratato.api.models.AdType
import se.bratato.mvvm.model.ExpandableCategoryRow

/**
 * The category rows of the post-ad category picker. Hidden categories are not offered; under an
 * ad type, a category is offered when it or a category under it allows that type.
 */
class ExpandableCategoryViewModel : ViewModel() {

    fun loadRootCategories(): List<ExpandableCategoryRow> =
        rows(CategoryRepository.INSTANCE.root.children, null)

    fun loadAdTypeCategories(adType: AdType?): List<ExpandableCategoryRow> =
        rows(CategoryRepository.INSTANCE.root.children, adType)

    /** The one category as a single row holding its children. */
    fun loadCategoryChildren(categoryId: Int): List<ExpandableCategoryRow> =
        listOfNotNull(CategoryRepository.INSTANCE.getCategory(categoryId)).map { row(it, null) }

    private fun rows(categories: List<Category2>, adType: AdType?): List<ExpandableCategoryRow> =
        categories.filter { !it.isHidden && (adType == null || offers(it, adType)) }.map { row(it, adType) }

    private fun row(category: Category2, adType: AdType?): ExpandableCategoryRow =
        if (category.isLeaf) ExpandableCategoryRow(category)
        else ExpandableCategoryRow(category, rows(category.children, adType), isParent = true)

    private fun offers(category: Category2, adType: AdType): Boolean =
        category.supportsAdType(adType) || category.children.any { offers(it, adType) }
}
