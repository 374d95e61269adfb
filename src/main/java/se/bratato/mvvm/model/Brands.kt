/*
 * Holds a nullable list of string keys and a nullable asset base URL.
 */
package se.bratato.mvvm.model

data class Brands(val keys: List<String>?, val assetBaseUrl: String?)
