/*
 * Passes its context into each new location view model, which reads the regions title string from
 * it.
 */
package viewmodelfactory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import viewmodel.LocationViewModel

/** Makes the post-ad location picker's view model. */
class LocationViewModelFactory(private val context: Context) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LocationViewModel(context) as T
}
