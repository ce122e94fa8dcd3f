/*
 * Abstract handler that subclasses implement to process an Android Bundle.
 */
package com.solsatra.android.iab;

import android.os.Bundle;

abstract class BundleHandler {

	public abstract void handleBundle(Bundle bundle);
}
