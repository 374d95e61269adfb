/*
 * Request body that carries one suggestion text under the key "message".
 */
package se.bratato.api.models.request

data class SuggestMessage(val message: String)
