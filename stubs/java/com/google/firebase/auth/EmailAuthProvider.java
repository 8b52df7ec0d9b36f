// Stand-in for Firebase Auth's EmailAuthProvider (firebase-auth is not served here; see FirebaseAuth).
package com.google.firebase.auth;

public class EmailAuthProvider {
    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        return new EmailAuthCredential(email, password);
    }

    static class EmailAuthCredential extends AuthCredential {
        final String email;
        final String password;

        EmailAuthCredential(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }
}
