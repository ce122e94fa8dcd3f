/*
 * Wraps the store's bound billing service behind a process-wide singleton. init must run first so
 * that context is set, and startSetup must finish (setupDone is set in onServiceConnected) before
 * queries, consumes or purchases; until then they answer -1001. A purchase takes two steps:
 * launchPurchaseFlow stores the handler and request code, and the activity's result must then be
 * passed to handleActivityResult. Negative codes are this client's own, kept apart from the
 * store's codes 0 to 8, and getResponseDesc names both.
 */
package com.solsatra.android.iab;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.app.PendingIntent;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * The game's client of the store's in-app billing service. Every answer goes to a BundleHandler
 * as a Bundle: "a4" the response code (0 is success), "a5" its message, and for a purchase "a7"
 * its signed data and "a8" its signature. A purchase reaches a handler only when its signature
 * verifies (Security); others are dropped.
 */
public class GMPUtils {

	/**
	 * The action and package used to bind the store's billing service explicitly.
	 */
	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String STORE_PACKAGE = "com.android.vending";
	/**
	 * Billing API version passed on every service call.
	 */
	private static final int API_VERSION = 3;

	private static GMPUtils instance = null;

	/**
	 * Set only when the store says billing is supported, and cleared on disconnect.
	 */
	public boolean setupDone = false;
	private Context context = null;
	private IInAppBillingService service = null;
	private ServiceConnection connection = null;
	private BundleHandler purchaseHandler = null;
	/**
	 * Request code of the pending purchase screen; it is -1 until the first launch.
	 */
	private int purchaseRequestCode = -1;

	public static synchronized GMPUtils getInstance() {
		if (instance == null) instance = new GMPUtils();
		return instance;
	}

	public void init(Context ctx) {
		// Keeps the application context, so the binding is not tied to any one activity.
		context = ctx.getApplicationContext();
	}

	/** Binds to the store and checks in-app billing is supported. */
	public void startSetup(final BundleHandler handler) {
		// Already bound and supported: answers success at once instead of binding again.
		if (setupDone && service != null) {
			deliver(handler, 0, null, null);
			return;
		}
		// An earlier connection that never finished setup is unbound before the new one replaces
		// it, so at most one binding is held.
		if (connection != null) {
			context.unbindService(connection);
			connection = null;
			service = null;
		}
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				// A null binder gives a null interface, which reports 3, the store's
				// billing-unavailable code.
				int code = service == null ? 3 : service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
				// Any nonzero code, for example 3, leaves setup undone; the handler still receives
				// the code.
				setupDone = code == 0;
				deliver(handler, code, null, null);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// The connection object is kept, so the next startSetup unbinds it before binding
				// again.
				service = null;
				setupDone = false;
			}
		};
		Intent bind = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
		boolean bound = false;
		try {
			// An exception from bindService is treated the same as a false return.
			bound = context.bindService(bind, connection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
		}
		if (!bound) {
			connection = null;
			deliver(handler, 3, "The store's billing service is not on this device", null);
		}
	}

	/**
	 * True while bound, even if billing turned out to be unsupported. isReady also needs
	 * setupDone.
	 */
	public boolean isServiceConnected() {
		return service != null;
	}

	public boolean isReady() {
		return setupDone && service != null;
	}

	public void queryPurchases(Context ctx, BundleHandler handler) {
		queryPurchasesOfType(ctx, handler, "inapp");
	}

	/** Like queryPurchases; each answer starts as a copy of extras. */
	public void queryPurchasesWithExtras(Context ctx, BundleHandler handler, Bundle extras) {
		// ctx is not used; every call goes through the stored application context.
		query(handler, "inapp", extras);
	}

	public void queryPurchasesOfType(Context ctx, BundleHandler handler, String type) {
		query(handler, type, null);
	}

	/**
	 * Answers -1001 when not ready. An error code from the store gives a single answer. Otherwise
	 * the handler is called once per owned purchase whose signature verifies, and zero owned items
	 * give no call at all.
	 */
	private void query(BundleHandler handler, String type, Bundle extras) {
		if (!isReady()) {
			deliver(handler, -1001, null, extras);
			return;
		}
		// A null continuation token asks the store to list from the start.
		Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), type, null);
		int code = owned.getInt("RESPONSE_CODE");
		if (code != 0) {
			deliver(handler, code, null, extras);
			return;
		}
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// The data list and the signature list are paired by index.
		for (int i = 0; data != null && i < data.size(); i++) {
			if (Security.vp(data.get(i), signatures.get(i)) != null) {
				deliverPurchase(handler, data.get(i), signatures.get(i), extras);
			}
		}
	}

	/** The store's details of the item, under the message key the error handler reads. */
	public void querySkuDetails(Context ctx, BundleHandler handler, String productId) {
		if (!isReady()) {
			deliver(handler, -1001, null, null);
			return;
		}
		Bundle skus = new Bundle();
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(productId);
		skus.putStringArrayList("ITEM_ID_LIST", ids);
		Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), "inapp", skus);
		int code = details.getInt("RESPONSE_CODE");
		ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
		Bundle answer = new Bundle();
		// Only the first details entry is passed on, as JSON text, or the empty string when the
		// store lists none.
		answer.putString(InAppBilling.decodeString(0, 29), list == null || list.isEmpty() ? "" : list.get(0));
		// The code is passed on even when nonzero, so the handler must check a4 before it reads
		// the details.
		deliver(handler, code, null, answer);
	}

	public void consume(Context ctx, PurchaseData data, BundleHandler handler) {
		// When not ready, -1001 is given without calling the store. A null handler makes the
		// consume fire-and-forget.
		int code = isReady() ? service.consumePurchase(API_VERSION, context.getPackageName(), data.getToken()) : -1001;
		if (handler != null) deliver(handler, code, null, null);
	}

	/**
	 * Opens the store's purchase screen for the item; its answer comes back to handleActivityResult
	 * with requestCode, and from there to the handler.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, BundleHandler handler, String payload) {
		if (!isReady()) {
			deliver(handler, -1001, null, null);
			return;
		}
		// payload is the developer payload the store keeps with the purchase.
		Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, "inapp", payload);
		int code = buy.getInt("RESPONSE_CODE");
		if (code != 0) {
			deliver(handler, code, null, null);
			return;
		}
		// Stored before the screen opens so handleActivityResult can match the result. A second
		// launch before the first result replaces the pending handler, and the first handler then
		// gets no answer.
		purchaseHandler = handler;
		purchaseRequestCode = requestCode;
		try {
			PendingIntent screen = buy.getParcelable("BUY_INTENT");
			// The empty fill-in intent and zero flags leave the store's intent unchanged.
			activity.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			purchaseHandler = null;
			// Any failure to open the screen, including a missing BUY_INTENT, reports -1004.
			deliver(handler, -1004, null, null);
		}
	}

	/** True for the answer of the purchase screen this client opened. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, and a second result for the same code, return false so
		// the caller can route them elsewhere.
		if (requestCode != purchaseRequestCode || purchaseHandler == null) return false;
		BundleHandler handler = purchaseHandler;
		// Cleared before delivering, so each purchase is answered only once.
		purchaseHandler = null;

		if (data == null) {
			deliver(handler, -1002, null, null);
			return true;
		}
		// A missing RESPONSE_CODE reads as 0.
		int code = data.getIntExtra("RESPONSE_CODE", 0);
		if (resultCode == Activity.RESULT_OK && code == 0) {
			String purchase = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (Security.vp(purchase, signature) == null) {
				deliver(handler, -1003, null, null);
			} else {
				deliverPurchase(handler, purchase, signature, null);
			}
		} else {
			// Example: the user backs out, giving RESULT_CANCELED with code 0, which reports
			// -1005. A store code such as 7 is passed on unchanged.
			deliver(handler, code != 0 ? code : -1005, null, null);
		}
		return true;
	}

	private void deliver(BundleHandler handler, int code, String message, Bundle extras) {
		if (handler == null) return;
		// extras is copied, so the caller's bundle is left unchanged and each answer gets its own
		// bundle.
		Bundle bundle = extras != null ? new Bundle(extras) : new Bundle();
		bundle.putInt("a4", code);
		// a5 is put even when the message is null.
		bundle.putString("a5", message);
		handler.handleBundle(bundle);
	}

	/**
	 * A purchase always carries code 0 and no a5 message.
	 */
	private void deliverPurchase(BundleHandler handler, String data, String signature, Bundle extras) {
		Bundle bundle = extras != null ? new Bundle(extras) : new Bundle();
		bundle.putInt("a4", 0);
		bundle.putString("a7", data);
		bundle.putString("a8", signature);
		handler.handleBundle(bundle);
	}

	/**
	 * Codes not listed give their number; for example, 9 gives "Unknown response 9". -1005 reads
	 * the same as the store's 1, since both are user cancels.
	 */
	public String getResponseDesc(int code) {
		switch (code) {
			case 0: return "OK";
			case 1: return "User cancelled";
			case 2: return "Store service unavailable";
			case 3: return "Billing unavailable";
			case 4: return "Item unavailable";
			case 5: return "Developer error";
			case 6: return "Error";
			case 7: return "Item already owned";
			case 8: return "Item not owned";
			case -1001: return "Billing is not set up";
			case -1002: return "Bad response from the store";
			case -1003: return "Purchase signature verification failed";
			case -1004: return "The purchase screen could not be opened";
			case -1005: return "User cancelled";
			case -1008: return "Unknown error";
			default: return "Unknown response " + code;
		}
	}
}
