/*
 * Collects sign-up details in a form, checks the email and user name, and posts a small multipart
 * request to a remote endpoint with the Ion library. onCreate binds the form fields and routes the
 * sign-up button to submitSignup. submitSignup runs validateForm first, then sends the request.
 * Its callback either closes the screen on any non-null JSON reply or shows a failure toast. The
 * sign-up button is disabled while a request is in flight and re-enabled when the callback runs or
 * validation fails.
 */
package com.ixnonor.crafts.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import sing.songs.learn.singing.R;

public class SignupActivity extends AppCompatActivity {
    EditText userName;
    EditText firstName, lastName, address, email, mobile ;
    EditText password ;
    EditText reEnterPassword;
    Button signupButton;
    TextView loginLink;
    String categoryRequest;
    String fullName;



    /**
     * Shared failure path for both a failed validation and a failed request; it re-enables the
     * button so the user can submit again.
     */
    public void showLoginFailure() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();

        signupButton.setEnabled(true);
    }


    /**
     * Reads the fields after validation passes. Only email, user name, the newsletter flag and the
     * package name are sent; the other fields feed local variables or the two stored fields.
     */
    public void submitSignup() {
        if (!validateForm()) {
            showLoginFailure();
            return;
        }
        // Disabling here keeps a second tap from sending a duplicate request before the callback
        // re-enables the button.
        signupButton.setEnabled(false);

        String name = firstName.getText().toString().trim();
        String lname = lastName.getText().toString().trim();
        String uname = userName.getText().toString().trim();
        String addr = address.getText().toString().trim();
        String mail = email.getText().toString().trim();
        String phone = mobile.getText().toString().trim();
        String pass = password.getText().toString().trim();
        String pass2 = reEnterPassword.getText().toString().trim();
        // Both fields keep the last submitted values; fullName joins with one space, so "Ann" and
        // "Lee" give "Ann Lee".
        categoryRequest = uname;
        fullName = name + " " + lname;

        HashMap<String, List<String>> parts = new HashMap<String, List<String>>();
        parts.put("action", Arrays.asList("signup"));
        parts.put("email", Arrays.asList(mail));
        parts.put("categoryRequest", Arrays.asList(uname));

        // The checkbox becomes the string "1" when ticked and "0" otherwise, so the newsletter
        // part is present in every request.
        Boolean newsSelect = ((CheckBox)findViewById(R.id.checkbox_verify)).isChecked();
        if(newsSelect){
            parts.put("newsletter", Arrays.asList("1"));
        }else {
            parts.put("newsletter", Arrays.asList("0"));
        }
        parts.put("appname", Arrays.asList(getPackageName()));


        String url = "https://feeds.example/otherapps/videoFeeds/makeup_json.php";
        Ion.with(getApplicationContext())
                .load("POST", url)
                .setHeader("bolton", getString(R.string.colour))
                .setMultipartParameters(parts)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    // Runs on both success and failure. A failure keeps the form open to try again;
                    // a success closes the screen.
                    @Override
                    public void onCompleted(Exception e, JsonObject response) {
                        try {
                            signupButton.setEnabled(true);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // An exception or a missing JSON body both count as failure. The reply's
                        // contents are never inspected, so any parsed JSON object closes the
                        // screen.
                        if (e != null || response == null) {
                            showLoginFailure();
                            return;
                        }

                        try {
                            finish();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                });

    }


    /**
     * Only the email and user name are checked, and both checks always run, so the two error marks
     * can show at once. Setting a null error clears a mark left by an earlier failed attempt. For
     * example, "a@b" with user name "x" fails the email pattern and returns false.
     */
    public boolean validateForm() {
        String uname = userName.getText().toString().trim();
        String fname = firstName.getText().toString();
        String lname = lastName.getText().toString();
        String addr = address.getText().toString();
        String mail = email.getText().toString();
        String phone = mobile.getText().toString();
        String pass = password.getText().toString();
        String pass2 = reEnterPassword.getText().toString();
        boolean valid = true;

        if (mail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            email.setError("enter a valid email address");
            valid = false;
        } else {
            email.setError(null);
        }

        if (uname.isEmpty()) {
            userName.setError("Cannot be empty");
            valid = false;
        } else {
            userName.setError(null);
        }
        return valid;
    }


    /**
     * Portrait orientation is requested before super.onCreate. The fields must be bound before any
     * click, because submitSignup and validateForm dereference them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        userName = (EditText)findViewById(R.id.user_name);
        firstName = (EditText)findViewById(R.id.input_name);
        lastName = (EditText)findViewById(R.id.input_second_name);
        address = (EditText)findViewById(R.id.input_address);
        email = (EditText)findViewById(R.id.input_email);
        mobile = (EditText)findViewById(R.id.input_mobile);
        password = (EditText)findViewById(R.id.input_password);
        reEnterPassword = (EditText)findViewById(R.id.input_reEnterPassword);
        signupButton = (Button)findViewById(R.id.btn_signup);
        loginLink = (TextView)findViewById(R.id.link_login);


        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignup();
            }
        });

    }
}
