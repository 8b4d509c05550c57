/*
 * Handles one sign-in or sign-out request through FirebaseAuth and reports the outcome through a
 * result intent. onCreate checks the dataAction extra first. Sign-out finishes at once without a
 * layout; otherwise the form is shown and the button starts an asynchronous email sign-in. Both
 * paths update userEmailId in the package prefs before finishWithStatus returns.
 */
package com.ixnonor.crafts.fragment.newAI;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import sing.songs.learn.singing.R;

/**
 * Signs in (dataAction "signIn", with an email and password form) or out (dataAction "signOut")
 * through FirebaseAuth, then returns RESULT_OK with status "signInSuccess" or "signOutSuccess".
 */
public class NewLoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Signing out needs no screen: it signs out, reports and closes.
        if ("signOut".equals(getIntent().getStringExtra("dataAction"))) {
            FirebaseAuth.getInstance().signOut();
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("userEmailId", "").apply();
            finishWithStatus("signOutSuccess");
            return;
        }
        setContentView(R.layout.activity_new_login);
        EditText email = findViewById(R.id.loginEmail);
        EditText password = findViewById(R.id.loginPassword);
        findViewById(R.id.loginButton).setOnClickListener(v -> {
            try {
                // The email is trimmed and the password is not. Only an exception thrown by this
                // call shows the toast; a task that completes unsuccessfully leaves the form open
                // with no message.
                FirebaseAuth.getInstance().signInWithEmailAndPassword(email.getText().toString().trim(), password.getText().toString())
                        .addOnCompleteListener(this, task -> {
                            // The listener is scoped to this activity, so Play services drops it
                            // if the activity stops before sign-in completes.
                            if (task.isSuccessful()) {
                                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("userEmailId", task.getResult().getUser().getEmail()).apply();
                                finishWithStatus("signInSuccess");
                            }
                        });
            } catch (Exception e) {
                Toast.makeText(this, R.string.login_enter_email_password, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both outcomes return RESULT_OK; the caller tells them apart only by the status extra.
     */
    private void finishWithStatus(String status) {
        setResult(RESULT_OK, new Intent().putExtra("status", status));
        finish();
    }
}
