/*
 * Wraps one Brands value, with equality and copy generated by the data class.
 */
package se.bratato.mvvm.model

data class PopularBrand(val brands: Brands)
