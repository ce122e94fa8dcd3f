/*
 * Callback base with empty handlers; subclasses override the ones they need.
 */
package com.solsatra.android.installer.utils;

class InstallListener {
	public void onMessage( String msg ) {}
	
	public void onResult( boolean withSuccess ) {}

}
