// Stand-in for the Facebook SDK's LoginManager (the real SDK needs an app id and its init provider).
// There is no Facebook login here, so there is never a Facebook session to end.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The real logOut clears the current access token and profile.
     */
    public void logOut() {
        // No Facebook session exists here, so there is nothing to clear.
    }
}
