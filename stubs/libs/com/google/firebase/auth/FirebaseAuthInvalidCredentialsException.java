// Stand-in for firebase-auth FirebaseAuthInvalidCredentialsException.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    /**
     * Has no error code, unlike the library's constructor.
     */
    public FirebaseAuthInvalidCredentialsException(String message) { super(message); }
}
