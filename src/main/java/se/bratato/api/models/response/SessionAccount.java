/*
 * Pairs an account with its session and compares pairs on both parts null-safely, with a matching
 * hashCode.
 */
package se.bratato.api.models.response;

/**
 * Container for a session and account.
 */
public class SessionAccount {

  private Account account;

  private Session session;


  @Override
  public boolean equals(Object p_object) {
    if (this == p_object) return true;
    if (!(p_object instanceof SessionAccount)) return false;
    final SessionAccount sessionaccount = (SessionAccount) p_object;
    if (account != null ? !account.equals(sessionaccount.account) : sessionaccount.account != null) {
      return false;
    }
    if (session != null ? !session.equals(sessionaccount.session) : sessionaccount.session != null) {
      return false;
    }
    return true;
  }

  public Account getAccount() {
    return account;
  }

  public Session getSession() {
    return session;
  }

  @Override
  public int hashCode() {
    // Hashes session first and account second, while equals checks account first; both use the
    // same two fields, so equal pairs still hash alike.
    int result = session != null ? session.hashCode() : 0;
    result = 31 * result + (account != null ? account.hashCode() : 0);
    return result;
  }
}
