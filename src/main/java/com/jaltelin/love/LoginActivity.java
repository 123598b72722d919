/*
 * Signs a user in by email and password, or asks for a password reset by email, after checking the
 * fields on the device. Signin and Forgot hide the two submit buttons and start a background task,
 * and onLoginResult and onForgotResult show them again. A successful login saves the returned
 * string as "IMEI" in the "Phonesex" preferences and opens BootstrapActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.jaltelin.love;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.jaltelin.love.services.Login;
import com.jaltelin.love.utils.Common;

import o8.ForgotPasswordTask;

public class LoginActivity extends AppCompatActivity {

    private EditText emailField;
    private EditText passwordField;
    private FirebaseAnalytics analytics;

    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views inflated next.
        setTheme(Common.GetTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_login);

        emailField = findViewById(R.id.userEmail);
        passwordField = findViewById(R.id.userPassword);

        setFocusListener();

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The header is hidden on displays under 1300 pixels tall, leaving room for the form.
        if (metrics.heightPixels < 1300) {
            findViewById(R.id.header).setVisibility(View.GONE);
        }

        this.analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("login_show", null);

        findViewById(R.id.btn_back).setOnClickListener(v -> onBackClick(v));
    }

    private void setFocusListener() {
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving either field hides the keyboard.
                if (!hasFocus) {
                    AnalyticsApplication.getInstance().hideKeyboard(v);
                }

            }
        };
        emailField.setOnFocusChangeListener(listener);
        passwordField.setOnFocusChangeListener(listener);

    }

    private void hideSubmitButtons() {
        findViewById(R.id.signin_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.cancel_signin_button).setVisibility(View.INVISIBLE);
    }

    private void showSubmitButtons() {
        findViewById(R.id.signin_button).setVisibility(View.VISIBLE);
        findViewById(R.id.cancel_signin_button).setVisibility(View.VISIBLE);
    }

    private void showToast(String message,  int time){
        Toast.makeText(LoginActivity.this, message, time).show();
    }

    private boolean validateEmail() {
        boolean valid = false;
        EditText passwordField = findViewById(R.id.userPassword);
        // Clears any password error so that Forgot, which checks only the email, leaves no stale
        // password message.
        passwordField.setError(null);
        EditText email = findViewById(R.id.userEmail);
        if (email.getText().toString().trim().isEmpty()) {
            email.setError("required");
        } else {
            if (email.getText().toString().trim().matches(emailPattern)) {
                valid = true;
                email.setError(null);
            } else {
                email.setError("Invalid email address");
            }
        }
        return valid;
    }

    private boolean validateFields(){
        // The email is checked first, so email and password errors can both show after one tap.
        boolean valid = validateEmail();
        EditText password = findViewById(R.id.userPassword);
        if (password.getText().toString().trim().isEmpty()) {
            password.setError("required");
            valid = false;
        } else {
            password.setError(null);
        }
        return valid;
    }

    private void onBackClick(View v) {
        finish();
    }

    public void Forgot(View v){
        boolean valid = validateEmail();
        // Only the email is needed, and the password field is ignored.
        if (valid) {
            hideSubmitButtons();
            new ForgotPasswordTask(this).execute(((EditText)findViewById(R.id.userEmail)).getText().toString().trim());
        }
    }

    public void onForgotResult(String result) {
        showSubmitButtons();
        // The task's result string is shown to the user as it is.
        showToast(result, Toast.LENGTH_SHORT);
        analytics.logEvent("forgot", null);
    }

    public void Signin(View v){
        boolean valid = validateFields();
        if (valid) {
            hideSubmitButtons();
            // Both values are trimmed, so leading or trailing spaces in the password are not sent.
            new Login(this).execute(((EditText) findViewById(R.id.userEmail)).getText().toString().trim(),
                                            ((EditText) findViewById(R.id.userPassword)).getText().toString().trim());
        }
    }

    public void onLoginResult(String result) {
        showSubmitButtons();
        // "ko" is an unknown user; "Service unavailable" and "Error" are Login's failures. Any other
        // result string is saved as the id.
        if (result.equals("ko") || result.equals("Service unavailable") || result.equals("Error")) {
            showToast("User not found, try again or register", Toast.LENGTH_LONG);
            Bundle params = new Bundle();
            params.putBoolean("error", true);
            analytics.logEvent("login", params);
        } else {
            // The same "Phonesex" preferences and "IMEI" key hold the returned id.
            SharedPreferences sharedPreferences = getSharedPreferences("Phonesex", Activity.MODE_PRIVATE);
            sharedPreferences.edit().putString("IMEI", result).apply();
            Intent intent = new Intent(LoginActivity.this, BootstrapActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            analytics.logEvent("login", null);
        }
    }

}
