package se.bratato.mvvm.model.dsd

import se.bratato.api.models.response.SimpleAd

/**
 * Response of POST /ads/recent/doorstep: the recently viewed ads still on doorstep delivery.
 */
data class RecentlyViewedAds(val ads: List<SimpleAd>?)
