/*
 * Hands ViewModelProvider a new PostAdCategoryViewModel whatever class it asks for, cast unchecked
 * to the requested type.
 */
package factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import viewmodel.PostAdCategoryViewModel

/** Makes the post-ad category screen's view model. */
class PostAdCategoryViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PostAdCategoryViewModel() as T
}
