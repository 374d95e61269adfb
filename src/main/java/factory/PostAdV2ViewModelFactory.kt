package factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import viewmodel.PostAdV2ViewModel

/** Makes the post-ad V2 form's view model. */
class PostAdV2ViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PostAdV2ViewModel() as T
}
