/*
 * Carries the identity token that CreateSession sends.
 */
package se.bratato.api.models.request.google

data class Session(val identityToken: String)
