package viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.drarato.R
import location.LocationItem
import location.LocationRepository
import se.bratato.mvvm.model.LocationRow

/**
 * The post-ad location picker's state, shared by its activity and its list fragments: a region
 * with places under it opens their list (selectedLocation); a place is the choice (finalLocation).
 */
class LocationViewModel(private val context: Context) : ViewModel() {

    val selectedLocation = MutableLiveData<LocationItem.LocationNode?>()
    val finalLocation = MutableLiveData<LocationItem.LocationNode?>()
    val showExitDialog = MutableLiveData<Boolean>()

    /** The regions (parentId null) or the places in a region, under a title row. */
    fun rows(parentId: Int?): List<LocationRow> {
        val parent = if (parentId == null) LocationRepository.INSTANCE.rootLocation
        else LocationRepository.INSTANCE.getLocation(parentId)
        val title = if (parentId == null) context.getString(R.string.post_ad_location_regions) else parent?.name
        return listOf(LocationRow(isTitle = true, title = title)) +
            parent?.children.orEmpty().filter { !it.isDeactivated }.map { LocationRow(location = it) }
    }

    fun onLocationClicked(location: LocationItem.LocationNode) {
        if (location.isLeaf) {
            finalLocation.value = location
        } else {
            selectedLocation.value = location
        }
    }

    fun requestExit() {
        showExitDialog.value = true
    }
}
