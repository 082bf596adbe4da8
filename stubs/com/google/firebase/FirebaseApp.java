// Stand-in for Firebase's FirebaseApp: the default app, which only remembers the application
// context that the other Firebase stand-ins work with. No Google services are contacted.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        Context appContext = context.getApplicationContext();
        // A new application context replaces the default app here; the real call returns the
        // existing default app unchanged.
        if (defaultApp == null || defaultApp.context != appContext) {
            defaultApp = new FirebaseApp(appContext);
        }
        return defaultApp;
    }

    public static FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
