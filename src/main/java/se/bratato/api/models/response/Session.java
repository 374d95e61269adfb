/*
 * Holds a session token and gives sessions value equality on it: two sessions with the same token,
 * or with both tokens null, compare equal.
 */
package se.bratato.api.models.response;

public class Session {

  private String token;

  @Override
  public boolean equals(Object p_object) {
    if (this == p_object) return true;
    if (!(p_object instanceof Session)) return false;
    final Session session = (Session) p_object;
    if (token != null ? !token.equals(session.token) : session.token != null) {
      return false;
    }
    return true;
  }

  public String getToken() {
    return token;
  }

  @Override
  public int hashCode() {
    return token != null ? token.hashCode() : 0;
  }


}
