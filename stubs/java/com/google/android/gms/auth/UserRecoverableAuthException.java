/* Stand-in for Google sign-in's recoverable token error (see GoogleAuthUtil). */
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException
{
    public UserRecoverableAuthException(String message) { super(message); }
}
