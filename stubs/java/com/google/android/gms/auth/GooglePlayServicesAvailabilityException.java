/* Stand-in for Google sign-in's services-missing error (see GoogleAuthUtil). */
package com.google.android.gms.auth;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException
{
    public GooglePlayServicesAvailabilityException(String message) { super(message); }
}
