/*
 * Returns a new category picker view model whatever class the provider asks for; the cast is
 * unchecked.
 */
package viewmodelfactory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import viewmodel.ExpandableCategoryViewModel

/** Makes the category picker's view model. */
class ExpandableCategoryViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ExpandableCategoryViewModel() as T
}
