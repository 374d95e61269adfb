package se.bratato.mvvm.model.dsd.reqeust

/**
 * Body of POST /ads/recent/doorstep: the ids of the ads viewed on this device, newest first.
 */
data class LocalViewedAds(val adIds: List<String>)
