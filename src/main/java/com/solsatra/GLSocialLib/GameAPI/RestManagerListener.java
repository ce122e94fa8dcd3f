/*
 * Two callbacks for a REST request: one on failure, one with the response text.
 */
package com.solsatra.GLSocialLib.GameAPI;

/**
 * How a REST request ends: with the server's answer, or with an error.
 */
public interface RestManagerListener
{
	void onRestError(String error);

	void onRestResponse(String response);
}
