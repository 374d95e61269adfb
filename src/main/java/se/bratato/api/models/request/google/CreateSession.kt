/*
 * Request that nests a Session under the key "session".
 */
package se.bratato.api.models.request.google

data class CreateSession(val session: Session)
