// Stand-in for Firebase Authentication's FirebaseUser (not served to this build): the user the local
// FirebaseAuth stand-in signed in, with only the members the app calls.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
