package se.bratato.mvvm.model.dsd

import se.bratato.api.models.response.SimpleAd

/**
 * Response of GET /ads/featured/doorstep: today's doorstep-delivery deals.
 */
data class DealsOfDay(val ads: List<SimpleAd>?)
