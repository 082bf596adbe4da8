// Stand-in for Firebase Auth: a plain local sign-in service. The accounts (e-mail, user id and a
// salted SHA-256 of the password) and the signed-in session are kept in files on this machine, in
// the folder named by the system property "firebase.auth.dir" (default: the app's files folder), so
// they last across restarts like the real ones. Sign-in checks the password. Listeners are told on
// the main looper; the sign-in tasks are completed tasks of the real play-services-tasks.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private final File sessionFile;
    private final File accountsFile;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
        String dir = System.getProperty("firebase.auth.dir");
        File folder = dir != null ? new File(dir) : app.getApplicationContext().getFilesDir();
        sessionFile = new File(folder, "firebase_auth_session.properties");
        accountsFile = new File(folder, "firebase_auth_accounts.properties");
        if (sessionFile.exists()) {
            Properties session = load(sessionFile);
            currentUser = new FirebaseUser(session.getProperty("uid"), session.getProperty("email"));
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

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // There is no check on email format or password length, and a null email throws
        // NullPointerException from trim; Firebase Auth rejects malformed emails, passwords under
        // six characters and empty arguments.
        String key = email.trim().toLowerCase(Locale.ROOT);
        Properties accounts = load(accountsFile);
        if (accounts.getProperty(key + ".uid") != null) {
            // Firebase Auth fails here with FirebaseAuthUserCollisionException; this one is a
            // plain IllegalStateException.
            return Tasks.forException(new IllegalStateException("The email address is already in use by another account."));
        }
        String uid = UUID.randomUUID().toString().replace("-", "");
        accounts.setProperty(key + ".uid", uid);
        accounts.setProperty(key + ".password", hash(uid, password));
        try {
            save(accountsFile, accounts);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return signIn(uid, key);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase(Locale.ROOT);
        Properties accounts = load(accountsFile);
        String uid = accounts.getProperty(key + ".uid");
        if (uid == null) {
            // Firebase Auth uses FirebaseAuthInvalidUserException here; this one is a plain
            // IllegalArgumentException.
            return Tasks.forException(new IllegalArgumentException("There is no user record corresponding to this identifier."));
        }
        if (!hash(uid, password).equals(accounts.getProperty(key + ".password"))) {
            // Firebase Auth uses FirebaseAuthInvalidCredentialsException here.
            return Tasks.forException(new IllegalArgumentException("The password is invalid or the user does not have a password."));
        }
        return signIn(uid, key);
    }

    private Task<AuthResult> signIn(String uid, String email) {
        Properties session = new Properties();
        session.setProperty("uid", uid);
        session.setProperty("email", email);
        try {
            save(sessionFile, session);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        FirebaseUser user = new FirebaseUser(uid, email);
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(listeners)) notify(listener);
        return Tasks.forResult(() -> user);
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Properties load(File file) {
        Properties properties = new Properties();
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    private static void save(File file, Properties properties) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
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
