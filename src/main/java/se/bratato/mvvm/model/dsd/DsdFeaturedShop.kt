package se.bratato.mvvm.model.dsd

import se.bratato.api.models.response.SimpleShop

/**
 * Response of GET /shops/featured/doorstep: the shops featured on the doorstep-delivery page.
 */
data class DsdFeaturedShop(val shops: List<SimpleShop>?)
