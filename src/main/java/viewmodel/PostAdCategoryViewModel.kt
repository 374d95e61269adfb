package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import category.Category2
import category.CategoryRepository
import extensions.await
import se.bratato.api.ApiWrapper

/**
 * The post-ad category screen's state: the popular categories (GET /search/popular/categories,
 * those the category tree knows) and the category chosen last.
 */
class PostAdCategoryViewModel : ViewModel() {

    private val popularCategories = MutableLiveData<List<Category2>>()

    val categories: LiveData<List<Category2>> = popularCategories

    var selectedCategoryId: Int? = null
        private set

    suspend fun fetchPopularCategories() {
        val popular = ApiWrapper.getPopularCategories().await()
        popularCategories.value = popular.categories.ids.mapNotNull { CategoryRepository.INSTANCE.getCategory(it) }
    }

    /** Chooses a category; the popular list is sent again so it shows the choice. */
    fun selectCategory(categoryId: Int) {
        selectedCategoryId = categoryId
        popularCategories.value = popularCategories.value
    }
}
