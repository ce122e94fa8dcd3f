/* Stand-in for Google sign-in's token error (see GoogleAuthUtil). */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception
{
    public GoogleAuthException(String message) { super(message); }
}
