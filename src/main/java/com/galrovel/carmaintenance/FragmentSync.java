/*
 * Builds the cloud sync screen, which shows either the e-mail and password form or the signed-in
 * account, chosen each time from FirebaseAuth's current user. Sign-in and account creation share
 * one path. It checks the two fields, clears MainActivity.syncPaused and starts the FirebaseAuth
 * task. The task's callback runs on the activity: it tells MainActivity to watch the auth state,
 * switches the view and shows a download dialog that other code closes. Sign-out sends a
 * stop_service action to SyncController, then signs out of FirebaseAuth and redraws.
 */
package com.galrovel.carmaintenance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * The cloud sync screen of a premium user: sign in with e-mail and password (or create the
 * account), see who is signed in, and sign out. Signing in goes through FirebaseAuth only; the
 * auth listener in MainActivity then sets userId and starts SyncController's monitor_database.
 */
public class FragmentSync extends Fragment {

    /**
     * Kept after onCreateView returns so that showAccount and the Snackbar in the sign-in callback
     * can still reach the inflated layout.
     */
    View rootView;
    /**
     * Shown while the first download runs. MainActivity.refreshViewsSync closes it when
     * SyncController reports the database as downloaded.
     */
    ProgressDialog progressDialog;
    /**
     * Set in onCreateView, and every method here reads it, so none of them may run before the view
     * is created.
     */
    private FirebaseAuth mAuth;
    /**
     * The two form fields that signIn reads. The password field is cleared once a sign-in
     * succeeds.
     */
    private EditText inputEmail, inputPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_sync, container, false);
        mAuth = FirebaseAuth.getInstance();

        inputEmail = rootView.findViewById(R.id.input_sync_email);
        inputPassword = rootView.findViewById(R.id.input_sync_password);
        Button signIn = rootView.findViewById(R.id.button_sync_sign_in);
        Button createAccount = rootView.findViewById(R.id.button_sync_create_account);
        Button signOut = rootView.findViewById(R.id.button_sync_sign_out);

        // Both form buttons share signIn. The flag picks createUserWithEmailAndPassword when true
        // and signInWithEmailAndPassword when false.
        signIn.setOnClickListener(v -> signIn(false));
        createAccount.setOnClickListener(v -> signIn(true));
        signOut.setOnClickListener(v -> signOut());

        // The first layout depends on who is already signed in, so reopening the screen while
        // signed in goes straight to the account view.
        showAccount();
        return rootView;
    }

    /**
     * Shows the sign-in form, or the signed-in account with its sign-out button.
     */
    private void showAccount() {
        // A null user means nobody is signed in, and that null alone decides which of the two
        // layouts is visible.
        FirebaseUser user = mAuth.getCurrentUser();
        // The two layouts are switched as a pair, so exactly one of them is shown at a time.
        rootView.findViewById(R.id.layout_sync_sign_in).setVisibility(user == null ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.layout_sync_account).setVisibility(user == null ? View.GONE : View.VISIBLE);
        if (user != null) {
            TextView userText = rootView.findViewById(R.id.text_sync_user);
            userText.setText(getResources().getString(R.string.sync_signed_in_as, user.getEmail()));
        }
    }

    /**
     * The e-mail is trimmed but the password is not, so spaces around a password are sent as part
     * of it.
     */
    private void signIn(boolean newAccount) {
        String email = inputEmail.getText().toString().trim();
        String password = inputPassword.getText().toString();
        // Each failed check returns at once, so only the first empty field gets an error mark.
        // With both fields empty, only the e-mail is flagged.
        if (email.isEmpty()) {
            inputEmail.setError(getResources().getString(R.string.sync_error_email));
            return;
        }
        if (password.isEmpty()) {
            inputPassword.setError(getResources().getString(R.string.sync_error_password));
            return;
        }

        // MainActivity's auth listener pauses sync whenever nobody is signed in and never resumes
        // it, so a new sign-in resumes it here, before the listener hears of the new user.
        MainActivity.syncPaused = false;
        Task<AuthResult> task = newAccount ? mAuth.createUserWithEmailAndPassword(email, password)
                : mAuth.signInWithEmailAndPassword(email, password);
        // The activity-scoped listener is dropped when the activity stops. isAdded guards the case
        // where the fragment left in the meantime, because requireActivity and getResources would
        // throw on a detached fragment.
        task.addOnCompleteListener(requireActivity(), result -> {
            if (!isAdded())
                return;
            // On failure the typed password stays in the field, so the user can correct it and try
            // again.
            if (result.isSuccessful()) {
                ((MainActivity) requireActivity()).monitorAuthAfterPurchase();
                // Cleared only after success, so the password does not stay in the view once the
                // account is shown.
                inputPassword.setText("");
                showAccount();

                // The dark theme needs MyDialogTheme, while the white theme keeps the default
                // dialog style.
                if (!MainActivity.whiteTheme) {
                    progressDialog = new ProgressDialog(requireContext(), R.style.MyDialogTheme);
                } else {
                    progressDialog = new ProgressDialog(requireContext());
                }
                progressDialog.setMessage(getResources().getString(R.string.sync_downloading));
                // The user cannot cancel it, so only code that calls dismiss closes it, and that
                // is what runs the dismiss listener below.
                progressDialog.setCancelable(false);
                // On a first start restored from the cloud, MainActivity starts again with the
                // downloaded data once the download is done.
                progressDialog.setOnDismissListener(dialog -> {
                    // getActivity is checked because the dialog may be dismissed after the
                    // fragment has left its activity. firstStartSync is cleared first so that the
                    // new instance does not restart again.
                    if (MainActivity.firstStartSync && getActivity() != null) {
                        MainActivity.firstStartSync = false;
                        // restart keeps the sync service running through the old instance's onDestroy.
                        MainActivity.restart = true;
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK drops the existing task, so the fresh
                        // MainActivity becomes its only activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getActivity().finish();
                        startActivity(intent);
                    }
                });
                progressDialog.show();
            } else {
                Snackbar.make(rootView, newAccount ? R.string.sync_create_account_failed : R.string.sync_sign_in_failed,
                        Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The service is told to stop before FirebaseAuth signs out, and showAccount then finds no
     * user and shows the form again.
     */
    private void signOut() {
        Intent intent = new Intent(requireContext(), SyncController.class);
        intent.putExtra("action", "stop_service");
        // The stop goes through startForegroundService from API 26, like every other action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(requireContext(), intent);
        } else {
            requireContext().startService(intent);
        }
        // signOut takes effect at once, so the getCurrentUser call in showAccount already returns
        // null.
        mAuth.signOut();
        showAccount();
    }
}
