// Stand-in for Firebase App Check: it only keeps the installed provider factory; there is no
// backend here to attest to.
package com.google.firebase.appcheck;

public class FirebaseAppCheck {
    private static final FirebaseAppCheck instance = new FirebaseAppCheck();

    private AppCheckProviderFactory factory;

    private FirebaseAppCheck() {
    }

    public static FirebaseAppCheck getInstance() {
        return instance;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        // Only kept; no App Check token is ever produced.
        this.factory = factory;
    }
}
