/*
 * A list row with an optional location node, a title flag and an optional title.
 */
package se.bratato.mvvm.model

import location.LocationItem

data class LocationRow(
    val location: LocationItem.LocationNode? = null,
    val isTitle: Boolean = false,
    val title: String? = null
)
