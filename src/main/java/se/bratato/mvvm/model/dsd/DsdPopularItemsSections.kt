package se.bratato.mvvm.model.dsd

import se.bratato.api.models.response.SimpleAd

/**
 * Response of GET /ads/popular/doorstep: popular ads in titled sections.
 */
data class DsdPopularItemsSections(val sections: List<Section>?) {

    data class Section(val title: String?, val ads: List<SimpleAd>?)
}
