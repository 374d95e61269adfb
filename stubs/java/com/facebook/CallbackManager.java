// Stands in for the Facebook SDK's CallbackManager (com.facebook), part of Facebook login, a sign-in
// service: it would route activity results to the login callbacks; here no result ever comes.
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
