// Stand-in for firebase-auth FirebaseAuth: signs in only with the code PhoneAuthProvider issued for that verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public Task<Void> signInWithCredential(PhoneAuthCredential credential) {
        String code = PhoneAuthProvider.CODES.get(credential.verificationId);
        if (code != null && code.equals(credential.smsCode)) {
            PhoneAuthProvider.CODES.remove(credential.verificationId);
            return Tasks.forResult(null);
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The SMS verification code is invalid."));
    }
}
