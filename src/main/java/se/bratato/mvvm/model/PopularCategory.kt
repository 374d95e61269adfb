/*
 * Wraps one Categories value, with equality and copy generated by the data class.
 */
package se.bratato.mvvm.model

data class PopularCategory(val categories: Categories)
