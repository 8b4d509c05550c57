// Stand-in for Firebase Authentication's AuthResult (not served to this build): the result of a
// sign-in through the local FirebaseAuth stand-in.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
