/*
 * Wraps a SuggestMessage so its JSON is nested under the key "suggestion".
 */
package se.bratato.api.models.request

data class SuggestShop(val suggestion: SuggestMessage)
