/*
 * Pairs an AdImageType, defaulting to HOLDER, with an optional, mutable AdImage.
 */
package se.bratato.mvvm.model

import adimage.AdImageType
import se.bratato.models.AdImage

data class AdImageWrapper(
    var type: AdImageType = AdImageType.HOLDER,
    var adImage: AdImage? = null)
