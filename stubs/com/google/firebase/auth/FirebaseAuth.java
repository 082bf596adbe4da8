// Stand-in for Firebase Auth: a plain local sign-in service. The signed-in session is kept in a
// file on this machine, in the folder named by the system property "firebase.auth.dir" (default:
// the app's files folder), so it lasts across restarts like the real one. Listeners are told on
// the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private final File sessionFile;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
        String dir = System.getProperty("firebase.auth.dir");
        sessionFile = new File(dir != null ? new File(dir) : app.getApplicationContext().getFilesDir(), "firebase_auth_session.properties");
        if (sessionFile.exists()) {
            Properties session = new Properties();
            try (FileInputStream in = new FileInputStream(sessionFile)) {
                session.load(in);
                currentUser = new FirebaseUser(session.getProperty("uid"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
        sessionFile.delete();
        for (AuthStateListener listener : new ArrayList<>(listeners)) notify(listener);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notify(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notify(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }
}
