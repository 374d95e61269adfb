/*
 * Holds non-null integer category ids together with a non-null asset base URL.
 */
package se.bratato.mvvm.model

data class Categories(val ids: List<Int>, val assetBaseUrl: String)
