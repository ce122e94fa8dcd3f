/*
 * Callback that receives a finished HttpRequest and whether sending it succeeded.
 */
package com.solsatra.android.installer.GlotImp;

public interface CompletionListener {
    void onComplete(HttpRequest request, boolean success);
}
