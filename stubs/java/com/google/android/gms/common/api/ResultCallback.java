/* Stand-in for Google Play services' result callback (see games/Games). */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result>
{
    void onResult(R result);
}
