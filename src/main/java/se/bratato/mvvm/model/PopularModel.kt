/*
 * Wraps one Models value, with equality and copy generated by the data class.
 */
package se.bratato.mvvm.model

data class PopularModel(val models: Models)
