/* Stand-in for Google Play services' pending result (see games/Games): the service here answers
 * at once, so the callback gets the result when it is set. */
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result>
{
    private final R result;

    public PendingResult(R result) { this.result = result; }

    /**
     * Calls back synchronously, whereas Play services posts the callback.
     */
    public void setResultCallback(ResultCallback<? super R> callback) { callback.onResult(result); }
}
