// Stand-in for the Google User Messaging Platform (UMP consent SDK), which is not available here:
// consent is never required and no form is offered. It has only what the app calls.
package com.google.android.ump;

/** An error from a consent request or form; toString gives the code and message. */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "FormError(" + errorCode + ": " + message + ")";
    }
}
