/*
 * Runs the store billing flow for the game. It sets up the billing connection, starts purchases,
 * restores and re-checks owned purchases, and sends each outcome as a Bundle to a static method
 * found by reflection. The BundleHandler fields are callbacks handed to the GMPUtils singleton;
 * the purchase callbacks rebuild a PurchaseData from "a7"/"a8" and branch on item flags read
 * through ServerResponse.getValueKey2. Two static collections are shared by every instance:
 * pendingPurchases holds purchases for later delivery, consumption or inventory listing, and
 * handledKeys keeps handlePurchase from reporting one order twice. The constructor must run first:
 * it sets the static instance, registers the purchase-update receiver, starts setup and sends the
 * server request whose reply sets serviceName.
 */
package com.solsatra.android.iab;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solsatra.android.ANMP.GloftD6HM.R;
import com.solsatra.android.GLUtils.SUtils;
import com.solsatra.android.MainActivity;
import com.solsatra.android.iab.common.Base64;
import com.solsatra.android.GLUtils.Device;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMPHelper extends BillingProvider 
{
	/**
	 * Mostly keyed by store product id, but sendPendingPurchase and consumePurchase look entries
	 * up by ServerResponse.getMessageKey(). The restore, recent and cache callbacks add only when
	 * the key is absent, while purchaseCallback overwrites. Being static, the map outlives any one
	 * helper.
	 */
	private static HashMap<String, PurchaseData> pendingPurchases = new HashMap<String, PurchaseData>();
	/**
	 * Holds keys from getPurchaseKey. Vector methods are synchronized, which matters because
	 * callbacks re-run on threads started here can reach handlePurchase. Lookups are linear scans.
	 */
	private static Vector<String> handledKeys = new Vector<String>();
	
	/**
	 * Set by the constructor, so getInstance returns null until a helper is built, and the most
	 * recently built one after that.
	 */
	private static GMPHelper instance;
	
	/**
	 * Set by purchaseCallback from InAppBilling.purchaseToken when the store says the item is
	 * already owned, and cleared by checkCallback when the matching purchase comes back.
	 */
	private String pendingSku = null;
	/**
	 * Stays null until a server reply is accepted in requestWithRetry. Once it is set,
	 * requestWithRetry returns at once, so no further requests are sent.
	 */
	private String serviceName = null;
	/**
	 * Filled by loadBillingKey just before buildPayload reads it.
	 */
	private String billingKey = null;
	
	CallbackReceiver purchaseReceiver = null;
	
	/**
	 * Set by handleActivityResult. While it is true, dispose skips its restore query, and dispose
	 * then clears it.
	 */
	private boolean processing = false;
	
	/**
	 * On success, billingState 0 marks billing as ready. The restore and subscription-cache
	 * queries run only when the state was not already 0, so a repeated successful setup does not
	 * query again. On failure the state becomes 2, which the retry button in showConnectError
	 * treats as a connection error.
	 */
	BundleHandler setupCallback = new BundleHandler() {
		@Override
		public void handleBundle(Bundle bundle) {
			GMPResult result = new GMPResult(bundle.getInt("a4"), bundle.getString("a5"));
			if (result.isSuccess()) {
				GMPUtils utils = GMPUtils.getInstance();
				
				if (InAppBilling.billingState != 0) {
					utils.queryPurchases(InAppBillingPlugin.getActivityContext(), restoreCallback);
					utils.queryPurchasesOfType(InAppBillingPlugin.getActivityContext(), cacheCallback, "subs");
				}
				InAppBilling.billingState = 0;
			} else {
				InAppBilling.billingState = 2;
			}
		}
	};
	
	/**
	 * Receives the outcome of launchPurchaseFlow. An already-owned item is re-queried through
	 * checkCallback. Any other failure is reported with state 8. Success is delivered through
	 * handlePurchase unless checkOwnedPurchases leaves resultCode at 3.
	 */
	BundleHandler purchaseCallback = new BundleHandler() {
		@Override
		public void handleBundle(Bundle bundle) {
			GMPResult result = new GMPResult(bundle.getInt("a4"), bundle.getString("a5"));
			String signedData = bundle.getString("a7");
			String signature = bundle.getString("a8");
			if (result.isAlreadyOwned()) {
				GMPUtils utils = GMPUtils.getInstance();
				// pendingSku must be set before the query starts, because checkCallback only
				// handles the purchase that matches it.
				GMPHelper.getInstance().setPendingSku(InAppBilling.purchaseToken);
				utils.queryPurchases(InAppBillingPlugin.getActivityContext(), GMPHelper.getInstance().checkCallback);
			} else if (result.isFailure()) {
				// Failure path: saves state 8 and resets preferences before reporting, so the
				// report carries result.getCode() and its description.
				InAppBilling.getInstance().savePurchaseState(8);
				InAppBilling.getInstance().resetPreferences();

				String resultMessage = GMPUtils.getInstance().getResponseDesc(result.getCode());
				// The incoming bundle is reused for the outgoing report. Clearing it drops the
				// received entries first.
				bundle.clear();
				bundle.putInt(InAppBilling.decodeString(0, 12), 2);
				// Here null globals stay null in the report, unlike the success reports, which
				// substitute a zero-length array.
				bundle.putByteArray(InAppBilling.decodeString(0, 17), InAppBilling.purchaseToken != null ? InAppBilling.purchaseToken.getBytes() : null);
				bundle.putByteArray(InAppBilling.decodeString(0, 25), InAppBilling.productId != null ? InAppBilling.productId.getBytes() : null);
				bundle.putByteArray(InAppBilling.decodeString(0, 32), InAppBilling.purchaseSign != null ? InAppBilling.purchaseSign.getBytes() : null);
				bundle.putByteArray(InAppBilling.decodeString(0, 26), InAppBilling.purchaseMeta != null ? InAppBilling.purchaseMeta.getBytes() : null);
				bundle.putByteArray(InAppBilling.decodeString(0, 68), resultMessage != null ? resultMessage.getBytes() : null);
				bundle.putInt(InAppBilling.decodeString(0, 67), result.getCode());
				bundle.putInt(InAppBilling.decodeString(0, 14), 2);
				bundle.putInt(InAppBilling.decodeString(0, 13), -3);

				try
				{
					// Calls a static method found by name with the bundle. Its reply is ignored,
					// and any lookup or call failure is swallowed.
					Bundle br = (Bundle) Class.forName(InAppBilling.decodeString(5, 141)).getMethod(InAppBilling.decodeString(0, 155), Bundle.class).invoke(null, bundle);
				}
				catch(Exception e)
				{}
			} else {
				try {
					// A JSONException from parsing the signed data is caught at the bottom, which
					// drops this purchase without any report.
					PurchaseData data = new PurchaseData(signedData, signature);

					InAppBilling.getInstance().checkOwnedPurchases();
					
					// A resultCode of 3 after checkOwnedPurchases stops delivery. The failure is
					// reported with the fixed code -1008, then the purchase is consumed.
					if (InAppBilling.resultCode == 3) {
						InAppBilling.getInstance().savePurchaseState(8);
						InAppBilling.getInstance().resetPreferences();
						
						bundle.clear();
						bundle.putInt(InAppBilling.decodeString(0, 12), 2);
						bundle.putByteArray(InAppBilling.decodeString(0, 17), InAppBilling.purchaseToken != null ? InAppBilling.purchaseToken.getBytes() : null);
						bundle.putByteArray(InAppBilling.decodeString(0, 25), InAppBilling.productId != null ? InAppBilling.productId.getBytes() : null);
						bundle.putByteArray(InAppBilling.decodeString(0, 32), InAppBilling.purchaseSign != null ? InAppBilling.purchaseSign.getBytes() : null);
						bundle.putByteArray(InAppBilling.decodeString(0, 26), InAppBilling.purchaseMeta != null ? InAppBilling.purchaseMeta.getBytes() : null);
						
						String resultMessage = GMPUtils.getInstance().getResponseDesc(-1008);
						bundle.putByteArray(InAppBilling.decodeString(0, 68), resultMessage != null ? resultMessage.getBytes() : null);
						bundle.putInt(InAppBilling.decodeString(0, 67), -1008);
						bundle.putInt(InAppBilling.decodeString(0, 14), 0);
						bundle.putInt(InAppBilling.decodeString(0, 13), -3);

						try
						{
							Bundle br = (Bundle) Class.forName(InAppBilling.decodeString(5, 141)).getMethod(InAppBilling.decodeString(0, 155), Bundle.class).invoke(null, bundle);
						}
						catch(Exception e)
						{}
						
						GMPUtils.getInstance().consume(InAppBillingPlugin.getActivityContext(), data, null);
						return;
					}
					
					// Purchases whose item has either of the two flags set to "1" are stored,
					// replacing any earlier entry for the same id. This lets sendPendingPurchase,
					// consumePurchase and queryInventory reach them later.
					if (isHasRenewal(data.getProductId()) || isConsumed(data.getProductId())) {
						pendingPurchases.put(data.getProductId(), data);
					}
					
					GMPHelper.getInstance().handlePurchase(data);
				} catch (JSONException e) {
				}
			}
		}
	};

	/**
	 * Handles each owned purchase returned by the queries from setup and dispose. The store id is
	 * mapped to local item info, falling back to the id carried in the developer payload. Known
	 * items are selected, and are re-delivered only when both flags are "0" and the purchase has a
	 * token.
	 */
	BundleHandler restoreCallback = new BundleHandler() {
		@Override
		public void handleBundle(Bundle bundle) {
			GMPResult result = new GMPResult(bundle.getInt("a4"), bundle.getString("a5"));
			String signedData = bundle.getString("a7");
			String signature = bundle.getString("a8");

			if (result.isSuccess()) {
				try {
					PurchaseData data = new PurchaseData(signedData, signature);

					InAppBillingImpl billingImpl = getBillingImpl();
					String productId = billingImpl.getInfo(data.getProductId());
					// The developer payload is the Base64 text that startPurchaseFlow built from a
					// ServerResponse. Any exception while decoding or parsing it falls to the
					// empty catch below and ends the handling.
					String payload = new String(Base64.decode(data.getDeveloperPayload()));
					ServerResponse resp = new ServerResponse(payload);
					if (TextUtils.isEmpty(productId) && !TextUtils.isEmpty(resp.getResponseCode())) {
						productId = billingImpl.getInfo(resp.getResponseCode());
					}
					
					if (TextUtils.isEmpty(productId)) {
						String message = resp.getMessage();
						// A payload message of "1" parks an unmatched purchase in pendingPurchases
						// instead of retrying.
						if (!TextUtils.isEmpty(message) && message.equals("1")) {
							if (!pendingPurchases.containsKey(data.getProductId())) {
								pendingPurchases.put(data.getProductId(), data);
							}
							return;
						} else {
							billingImpl.loadInventory();
							int itemCount = billingImpl.getItemCount();
							// Once items are loaded, an unmatched purchase is left alone whether
							// or not the payload named an id. Only an empty inventory leads to the
							// delayed retry.
							if (itemCount > 0 && !TextUtils.isEmpty(resp.getResponseCode())) {
								return;
							} else if (itemCount > 0) {
								return;
							} else {
								int count = bundle.getInt(InAppBilling.decodeString(0, 120), 0);
								// The counter goes only into the copy, so the original bundle is
								// unchanged. This callback never reads the counter, so it sets no
								// limit on retries.
								Bundle copy = new Bundle(bundle);
								copy.putInt(InAppBilling.decodeString(0, 120), count + 1);
								final BundleHandler self = this;
								
								Thread t = new Thread(new Runnable() {
						
									@Override
									public void run() {
										try {
											Thread.sleep(5000);
										} catch (Exception e) {}
										
										// Re-runs this same handler on the new thread after the 5
										// s pause, not on the thread that delivered the original
										// result.
										self.handleBundle(copy);
									}
								});
								
								t.start();
							}
						}
						// Reached only after a retry has been scheduled.
						InAppBilling.getInstance().checkOwnedPurchases();	
					} else {
						InAppBilling.getInstance().checkOwnedPurchases();
						// A resultCode of 3 ends the restore for this purchase without any report.
						if (InAppBilling.resultCode == 3) {
							return;
						}
						
						if (!TextUtils.isEmpty(productId)) {
							// Sets shared globals: purchaseToken gets the local item info and
							// developerPayload the store token. Later reports in this flow read
							// purchaseToken.
							InAppBilling.purchaseToken = productId;
							InAppBilling.developerPayload = data.getToken();
							
							billingImpl.loadInventory();
							billingImpl.selectItem(productId);
							
							if (isRefundable(productId) && !TextUtils.isEmpty(data.getToken())) {
								handlePurchase(data);
							}
						}
					}


				} catch (Exception e) {

				}
			}
		}
	};

	/**
	 * Works like restoreCallback but only for purchases made in the last 20 minutes (1200000 ms).
	 * A matched item goes to handlePurchase without the flag check.
	 */
	BundleHandler recentPurchaseCallback = new BundleHandler() {
		@Override
		public void handleBundle(Bundle bundle) {
			GMPResult result = new GMPResult(bundle.getInt("a4"), bundle.getString("a5"));
			String signedData = bundle.getString("a7");
			String signature = bundle.getString("a8");
							
			if (result.isSuccess()) {
				try {
					PurchaseData data = new PurchaseData(signedData, signature);
					
					// Example: a purchase 25 minutes old gives 1500000, compareTo returns a
					// positive value, and the purchase is skipped. At exactly 1200000, compareTo
					// returns 0 and handling goes on. A purchase time in the future gives a
					// negative value and also goes on.
					long time_prev = System.currentTimeMillis() - data.getPurchaseTime();
					Long val1 = Long.valueOf(time_prev);
					Long val2 = Long.valueOf(1200000L);
					
					if(val1.compareTo(val2) > 0)
					{
						return;
					}
					
					InAppBillingImpl billingImpl = getBillingImpl();
					String productId = billingImpl.getInfo(data.getProductId());
					String payload = new String(Base64.decode(data.getDeveloperPayload()));
					ServerResponse resp = new ServerResponse(payload);
					if (TextUtils.isEmpty(productId) && !TextUtils.isEmpty(resp.getResponseCode())) {
						productId = billingImpl.getInfo(resp.getResponseCode());
					}
					
					if (TextUtils.isEmpty(productId)) {
						String message = resp.getMessage();
						if (!TextUtils.isEmpty(message) && message.equals("1")) {
							if (!pendingPurchases.containsKey(data.getProductId())) {
								pendingPurchases.put(data.getProductId(), data);
							}
							return;
						} else {
							billingImpl.loadInventory();
							int itemCount = billingImpl.getItemCount();
							if (itemCount > 0 && !TextUtils.isEmpty(resp.getResponseCode())) {
								return;
							} else if (itemCount > 0) {
								return;
							} else {
								int count = bundle.getInt(InAppBilling.decodeString(0, 120), 0);
								// The counter is bumped on the incoming bundle before copying, so
								// the bundle and the copy both carry the new value.
								bundle.putInt(InAppBilling.decodeString(0, 120), count + 1);
								Bundle copy = new Bundle(bundle);
								final BundleHandler self = this;
								
								Thread t = new Thread(new Runnable() {
						
									@Override
									public void run() {
										try {
											Thread.sleep(5000);
										} catch (Exception e) {}
										
										self.handleBundle(copy);
									}
								});
								
								t.start();
							}
						}
						InAppBilling.getInstance().checkOwnedPurchases();	
					} else {
						InAppBilling.getInstance().checkOwnedPurchases();
						if (InAppBilling.resultCode == 3) {
							return;
						}
						if (!TextUtils.isEmpty(productId)) {
							InAppBilling.purchaseToken = productId;
							InAppBilling.developerPayload = data.getToken();
							
							billingImpl.loadInventory();
							billingImpl.selectItem(productId);
							
							handlePurchase(data);
						}
					}

				} catch (Exception e) {

				}
			}
		}
	};

	/**
	 * Driven by isConnected, once for in-app purchases and once for subscriptions. Known items
	 * with the renewal or managed flag are reported with 6 as the first int, carrying
	 * "orderId|token", purchase time, the purchase JSON and the signature. Items with both flags
	 * "0" go to handlePurchase. For unmatched purchases, the payload message decides the outcome.
	 */
	BundleHandler queryCallback = new BundleHandler() {
		@Override
		public void handleBundle(Bundle bundle) {
			GMPResult result = new GMPResult(bundle.getInt("a4"), bundle.getString("a5"));
			String signedData = bundle.getString("a7");
			String signature = bundle.getString("a8");

			if (result.isSuccess()) {
				try {
					PurchaseData data = new PurchaseData(signedData, signature);
						
					InAppBillingImpl billingImpl = getBillingImpl();
					String productId = billingImpl.getInfo(data.getProductId());
					InAppBilling.getInstance().checkOwnedPurchases();
					if (InAppBilling.resultCode == 3) {
						// Example: on the first call the count is 0, so a retry with count 1 is
						// scheduled after 10 s. If that retry hits resultCode 3 again, it reads 1
						// and stops.
						int count = bundle.getInt(InAppBilling.decodeString(0, 120), 0);
						
						if (count != 0) {
							return;
						}
						
						bundle.putInt(InAppBilling.decodeString(0, 120), count + 1);
						Bundle copy = new Bundle(bundle);
						final BundleHandler self = this;
						
						Thread t = new Thread(new Runnable() {
				
							@Override
							public void run() {
								try {
									Thread.sleep(10000);
								} catch (Exception e) {}
								
								self.handleBundle(copy);
							}
						});
						
						t.start();
						
						return;
					}
					
					if (!TextUtils.isEmpty(productId)) {
						InAppBilling.purchaseToken = productId;
						
						billingImpl.loadInventory();
						billingImpl.selectItem(productId);
						
						// The flags are read from the item info string returned by getInfo, not
						// from the store product id.
						if (isPurchased2(productId) || isManaged(productId)) {
							String resolveInfo = data.getOrderId() + "|" + data.getToken();
							
							bundle.clear();
							bundle.putInt(InAppBilling.decodeString(0, 12), 6);
							// This zero-length array stands in for every null field in the report.
							byte[] bytes = new String().getBytes();
							bundle.putByteArray(InAppBilling.decodeString(0, 17), InAppBilling.purchaseToken != null ? InAppBilling.purchaseToken.getBytes() : bytes);
							bundle.putByteArray(InAppBilling.decodeString(0, 18), data.getProductId() != null ? data.getProductId().getBytes() : bytes);
							bundle.putByteArray(InAppBilling.decodeString(0, 25), InAppBilling.productId != null ? InAppBilling.productId.getBytes() : bytes);
							bundle.putByteArray(InAppBilling.decodeString(0, 32), InAppBilling.purchaseSign != null ? InAppBilling.purchaseSign.getBytes() : bytes);
							bundle.putByteArray(InAppBilling.decodeString(0, 26), InAppBilling.purchaseMeta != null ? InAppBilling.purchaseMeta.getBytes() : bytes);
							byte[] s1 = InAppBilling.decodeString(0, 98).getBytes();
							bundle.putByteArray(InAppBilling.decodeString(0, 19), s1);
							bundle.putLong(InAppBilling.decodeString(0, 24), data.getPurchaseTime());
							
							bundle.putByteArray(InAppBilling.decodeString(0, 27), resolveInfo.getBytes());
							bundle.putInt(InAppBilling.decodeString(0, 14), 2);	
							
							bundle.putByteArray(InAppBilling.decodeString(0, 69), data.toString().getBytes());
							bundle.putByteArray(InAppBilling.decodeString(0, 70), data.getSignature().getBytes());
							
							bundle.putInt(InAppBilling.decodeString(0, 13), 2);
							// Unlike the failure paths, this call is not in its own try. A
							// reflection failure goes to the outer catch, which also drops it
							// silently.
							Bundle br = (Bundle) Class.forName(InAppBilling.decodeString(5, 141)).getMethod(InAppBilling.decodeString(0, 155), Bundle.class).invoke(null, bundle);
						} else {
							if (isRefundable(productId) && !TextUtils.isEmpty(data.getToken())) {
								handlePurchase(data);
							}
						}
					} else {
						// For purchases with no local item, a payload message of "1" sends the
						// same report with an empty first field, and "0" delivers the purchase if
						// it has a token. Any other message does nothing.
						String payload = new String(Base64.decode(data.getDeveloperPayload()));
						
						ServerResponse resp = new ServerResponse(payload);
						String message = resp.getMessage();
						if (!TextUtils.isEmpty(message) && message.equals("1")) {
							String resolveInfo = data.getOrderId() + "|" + data.getToken();
							
							bundle.clear();
							bundle.putInt(InAppBilling.decodeString(0, 12), 6);
							byte[] bytes = new String().getBytes();
							bundle.putByteArray(InAppBilling.decodeString(0, 17), bytes);
							bundle.putByteArray(InAppBilling.decodeString(0, 18), data.getProductId() != null ? data.getProductId().getBytes() : bytes);
							bundle.putByteArray(InAppBilling.decodeString(0, 25), InAppBilling.productId != null ? InAppBilling.productId.getBytes() : bytes);
							bundle.putByteArray(InAppBilling.decodeString(0, 32), InAppBilling.purchaseSign != null ? InAppBilling.purchaseSign.getBytes() : bytes);
							bundle.putByteArray(InAppBilling.decodeString(0, 26), InAppBilling.purchaseMeta != null ? InAppBilling.purchaseMeta.getBytes() : bytes);
							byte[] s1 = InAppBilling.decodeString(0, 98).getBytes();
							bundle.putByteArray(InAppBilling.decodeString(0, 19), s1);
							bundle.putLong(InAppBilling.decodeString(0, 24), data.getPurchaseTime());
							
							bundle.putByteArray(InAppBilling.decodeString(0, 27), resolveInfo.getBytes());
							bundle.putInt(InAppBilling.decodeString(0, 14), 2);	
							
							bundle.putByteArray(InAppBilling.decodeString(0, 69), data.toString().getBytes());
							bundle.putByteArray(InAppBilling.decodeString(0, 70), data.getSignature().getBytes());
							
							bundle.putInt(InAppBilling.decodeString(0, 13), 2);
							Bundle br = (Bundle) Class.forName(InAppBilling.decodeString(5, 141)).getMethod(InAppBilling.decodeString(0, 155), Bundle.class).invoke(null, bundle);
						} else if (!TextUtils.isEmpty(message) && message.equals("0")) {
							if (!TextUtils.isEmpty(data.getToken())) {
								handlePurchase(data);
							}
						}
					}

				} catch (Exception e) {

				}
			}
		}
	};
	
	/**
	 * Used after the store reports an item as already owned. With resultCode 3 the purchase is
	 * consumed. Only the purchase whose item info equals pendingSku is handled, and pendingSku is
	 * cleared at once, so a second match in the same query is ignored. A failed query is reported
	 * with 3 where purchaseCallback uses 2.
	 */
	BundleHandler checkCallback = new BundleHandler() {
		@Override
		public void handleBundle(Bundle bundle) {
			GMPResult result = new GMPResult(bundle.getInt("a4"), bundle.getString("a5"));
			String signedData = bundle.getString("a7");
			String signature = bundle.getString("a8");

			if (result.isSuccess()) {
				try {
					PurchaseData data = new PurchaseData(signedData, signature);
					
					InAppBillingImpl billingImpl = getBillingImpl();
					String productId = billingImpl.getInfo(data.getProductId());
					InAppBilling.getInstance().checkOwnedPurchases();
					if (InAppBilling.resultCode == 3) {
						GMPUtils.getInstance().consume(InAppBillingPlugin.getActivityContext(), data, null);
						return;
					}
					
					if (TextUtils.isEmpty(productId)) {
						return;
					} else {
						InAppBilling.purchaseToken = productId;
					}
					
					// productId is known to be non-empty here, because the empty case returned
					// above.
					if (!TextUtils.isEmpty(pendingSku) && productId.equals(pendingSku)) {
						pendingSku = null;
						
						if (isPurchased2(productId)) {
							String resolveInfo = data.getOrderId() + "|" + data.getToken();
							
							bundle.clear();
							bundle.putInt(InAppBilling.decodeString(0, 12), 6);
							byte[] bytes = new String().getBytes();
							bundle.putByteArray(InAppBilling.decodeString(0, 17), InAppBilling.purchaseToken != null ? InAppBilling.purchaseToken.getBytes() : bytes);
							bundle.putByteArray(InAppBilling.decodeString(0, 18), data.getProductId() != null ? data.getProductId().getBytes() : bytes);
							bundle.putByteArray(InAppBilling.decodeString(0, 25), InAppBilling.productId != null ? InAppBilling.productId.getBytes() : bytes);
							bundle.putByteArray(InAppBilling.decodeString(0, 32), InAppBilling.purchaseSign != null ? InAppBilling.purchaseSign.getBytes() : bytes);
							bundle.putByteArray(InAppBilling.decodeString(0, 26), InAppBilling.purchaseMeta != null ? InAppBilling.purchaseMeta.getBytes() : bytes);
							byte[] s1 = InAppBilling.decodeString(0, 98).getBytes();
							bundle.putByteArray(InAppBilling.decodeString(0, 19), s1);
							bundle.putLong(InAppBilling.decodeString(0, 24), data.getPurchaseTime());
							
							bundle.putByteArray(InAppBilling.decodeString(0, 27), resolveInfo.getBytes());
							bundle.putInt(InAppBilling.decodeString(0, 14), 2);	
							
							bundle.putByteArray(InAppBilling.decodeString(0, 69), data.toString().getBytes());
							bundle.putByteArray(InAppBilling.decodeString(0, 70), data.getSignature().getBytes());
							
							bundle.putInt(InAppBilling.decodeString(0, 13), 2);
							Bundle br = (Bundle) Class.forName(InAppBilling.decodeString(5, 141)).getMethod(InAppBilling.decodeString(0, 155), Bundle.class).invoke(null, bundle);
						} else {
							if (isRefundable(productId) && !TextUtils.isEmpty(data.getToken())) {
								handlePurchase(data);
							}
						}
					}

				} catch (Exception e) {

				}
			} else {
				// A failed query resets saved state in the same way purchaseCallback does, before
				// the report.
				InAppBilling.getInstance().savePurchaseState(8);
				InAppBilling.getInstance().resetPreferences();

				String resultMessage = GMPUtils.getInstance().getResponseDesc(result.getCode());
				bundle.clear();
				bundle.putInt(InAppBilling.decodeString(0, 12), 2);
				bundle.putByteArray(InAppBilling.decodeString(0, 17), InAppBilling.purchaseToken != null ? InAppBilling.purchaseToken.getBytes() : null);
				bundle.putByteArray(InAppBilling.decodeString(0, 25), InAppBilling.productId != null ? InAppBilling.productId.getBytes() : null);
				bundle.putByteArray(InAppBilling.decodeString(0, 32), InAppBilling.purchaseSign != null ? InAppBilling.purchaseSign.getBytes() : null);
				bundle.putByteArray(InAppBilling.decodeString(0, 26), InAppBilling.purchaseMeta != null ? InAppBilling.purchaseMeta.getBytes() : null);
				bundle.putByteArray(InAppBilling.decodeString(0, 68), resultMessage != null ? resultMessage.getBytes() : null);
				bundle.putInt(InAppBilling.decodeString(0, 67), result.getCode());
				bundle.putInt(InAppBilling.decodeString(0, 14), 3);
				bundle.putInt(InAppBilling.decodeString(0, 13), -3);

				try
				{
					Bundle br = (Bundle) Class.forName(InAppBilling.decodeString(5, 141)).getMethod(InAppBilling.decodeString(0, 155), Bundle.class).invoke(null, bundle);
				}
				catch(Exception e)
				{}
			}
		}
	};

	/**
	 * Stores subscription purchases from the setup query. The first purchase per product id is
	 * kept and later ones are ignored.
	 */
	BundleHandler cacheCallback = new BundleHandler() {
		@Override
		public void handleBundle(Bundle bundle) {
			GMPResult result = new GMPResult(bundle.getInt("a4"), bundle.getString("a5"));
			String signedData = bundle.getString("a7");
			String signature = bundle.getString("a8");
			
			if (result.isSuccess()) {
				try {
					PurchaseData data = new PurchaseData(signedData, signature);
						
					if (!pendingPurchases.containsKey(data.getProductId())) {
						pendingPurchases.put(data.getProductId(), data);
					}

				} catch (Exception e) {

				}
			}
		}
	};


	/**
	 * Answers the querySkuDetails call in launchPurchase with a report whose first int is 15. The
	 * message read from the incoming bundle is sent only on success; otherwise zero-length bytes
	 * are sent.
	 */
	BundleHandler errorCallback = new BundleHandler() {
		@Override
		public void handleBundle(Bundle bundle) {
			GMPResult result = new GMPResult(bundle.getInt("a4"), bundle.getString("a5"));
			String resultMessage = bundle.getString(InAppBilling.decodeString(0, 29));
			
			bundle.clear();
			bundle.putInt(InAppBilling.decodeString(0, 12), 15);
			byte[] bytes = new String().getBytes();
			bundle.putByteArray(InAppBilling.decodeString(0, 25), InAppBilling.purchaseToken != null ? InAppBilling.purchaseToken.getBytes() : bytes);
			bundle.putByteArray(InAppBilling.decodeString(0, 32), InAppBilling.purchaseSign != null ? InAppBilling.purchaseSign.getBytes() : bytes);
			bundle.putByteArray(InAppBilling.decodeString(0, 26), InAppBilling.purchaseMeta != null ? InAppBilling.purchaseMeta.getBytes() : bytes);
			bundle.putInt(InAppBilling.decodeString(0, 14), 1);
			bundle.putByteArray(InAppBilling.decodeString(0, 13), result.isSuccess() ? resultMessage.getBytes() : bytes);
			try
			{
				Bundle br = (Bundle) Class.forName(InAppBilling.decodeString(5, 141)).getMethod(InAppBilling.decodeString(0, 155), Bundle.class).invoke(null, bundle);
			}
			catch(Exception e)
			{}
		}
	};

	/**
	 * Order matters here. instance is set first because the callbacks call getInstance. The
	 * receiver is registered on the main activity's context, and setup starts before the server
	 * request. With a null handler, requestWithRetry only retries itself, up to three attempts,
	 * when it cannot build a request.
	 */
	public GMPHelper(InAppBillingImpl impl) {
		super(impl);
		instance = this;
		
		purchaseReceiver = new CallbackReceiver(new ReconnectCallback());
		IntentFilter purchaseFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		MainActivity.getActivityContext().registerReceiver(purchaseReceiver, purchaseFilter);
		
		GMPUtils utils = GMPUtils.getInstance();
		utils.init(InAppBillingPlugin.getActivityContext());
		utils.startSetup(setupCallback);
		requestWithRetry(null, new Bundle());
	}

	/**
	 * Handles only items whose flags mark renewal or managed. It looks up pendingPurchases by
	 * ServerResponse.getMessageKey() and returns true when an entry is found. With query set, it
	 * also sends the type-6 report. It returns false when resultCode is 3 (after consuming) or
	 * when building the report throws. A failure while sending still returns true.
	 */
	private boolean sendPendingPurchase(String productId, boolean query) {
		if (isPurchased2(productId) || isManaged(productId)) {
			String resolveInfo = ServerResponse.getMessageKey();
			if (pendingPurchases.containsKey(resolveInfo)) {
				if (query) {
					Bundle bundle;
					try {
						PurchaseData data = pendingPurchases.get(resolveInfo);

						// The returned impl is not used here.
						getBillingImpl();
						InAppBilling.getInstance().checkOwnedPurchases();
						if (InAppBilling.resultCode == 3) {
							GMPUtils.getInstance().consume(InAppBillingPlugin.getActivityContext(), data, null);
							return false;
						}
						
						String resultInfo = data.getOrderId() + "|" + data.getToken();
						
						bundle = new Bundle();
						bundle.clear();
						bundle.putInt(InAppBilling.decodeString(0, 12), 6);
						byte[] bytes = new String().getBytes();
						bundle.putByteArray(InAppBilling.decodeString(0, 17), InAppBilling.purchaseToken != null ? InAppBilling.purchaseToken.getBytes() : bytes);
						bundle.putByteArray(InAppBilling.decodeString(0, 18), data.getProductId() != null ? data.getProductId().getBytes() : bytes);
						bundle.putByteArray(InAppBilling.decodeString(0, 25), InAppBilling.productId != null ? InAppBilling.productId.getBytes() : bytes);
						bundle.putByteArray(InAppBilling.decodeString(0, 32), InAppBilling.purchaseSign != null ? InAppBilling.purchaseSign.getBytes() : bytes);
						bundle.putByteArray(InAppBilling.decodeString(0, 26), InAppBilling.purchaseMeta != null ? InAppBilling.purchaseMeta.getBytes() : bytes);
						byte[] s1 = InAppBilling.decodeString(0, 98).getBytes();
						bundle.putByteArray(InAppBilling.decodeString(0, 19), s1);
						bundle.putLong(InAppBilling.decodeString(0, 24), data.getPurchaseTime());

						bundle.putByteArray(InAppBilling.decodeString(0, 27), resultInfo.getBytes());
						bundle.putInt(InAppBilling.decodeString(0, 14), 2);
						
						bundle.putByteArray(InAppBilling.decodeString(0, 69), data.toString().getBytes());
						bundle.putByteArray(InAppBilling.decodeString(0, 70), data.getSignature().getBytes());
						
						bundle.putInt(InAppBilling.decodeString(0, 13), 2);
					} catch (Exception e) {
						return false;
					}
					try {
						Bundle br = (Bundle) Class.forName(InAppBilling.decodeString(5, 141)).getMethod(InAppBilling.decodeString(0, 155), Bundle.class).invoke(null, bundle);
					} catch (Exception e) {}
					return true;
				}
				return true;
			}
		}

		return false;
	}
	
	private void showConnectError(final int errorType, final String message) {
		
		// An errorType of 1 selects the cannot-connect strings, and any other value selects the
		// billing-not-supported strings.
		final int messageRes = (errorType == 1) ? R.string.cannot_connect_message : R.string.billing_not_supported_message;
		final int titleRes = (errorType == 1) ? R.string.cannot_connect_title : R.string.billing_not_supported_title;
			
		InAppBillingPlugin.getActivityContext().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				final IABDialog dialog = IABDialog.createDialog(InAppBillingPlugin.getActivityContext(), IABDialog.TYPE_ERROR, messageRes);
				dialog.setTitleRes(titleRes);
				dialog.setButton(0, R.string.iab_cancel, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						GMPUtils utils = GMPUtils.getInstance();
						// Clearing setupDone lets startSetup run again. setupCallback then updates
						// billingState.
						utils.setupDone = false;
						utils.startSetup(setupCallback);
						try {
							// onClick runs on the UI thread, so this sleep blocks it for 100 ms.
							Thread.sleep(100);
						} catch (Exception e) {}
						
						dialog.dismiss();
						
						Bundle bundle = new Bundle();
						bundle.putInt(InAppBilling.decodeString(0, 12), 2);
						byte[] bytes = new String().getBytes();
						// The message passed to reportError fills both of the first two fields.
						bundle.putByteArray(InAppBilling.decodeString(0, 17), message != null ? message.getBytes() : bytes);
						bundle.putByteArray(InAppBilling.decodeString(0, 25), message != null ? message.getBytes() : bytes);
						bundle.putByteArray(InAppBilling.decodeString(0, 32), InAppBilling.purchaseSign != null ? InAppBilling.purchaseSign.getBytes() : bytes);

						bundle.putByteArray(InAppBilling.decodeString(0, 26), InAppBilling.purchaseMeta != null ? InAppBilling.purchaseMeta.getBytes() : bytes);
						
						// Cancel reports -1008 when resultCode is 3 and -1005 otherwise, and ends
						// the report with -2.
						int resultCode = (InAppBilling.resultCode == 3) ? -1008 : -1005;
						String resultMessage = utils.getResponseDesc(resultCode);
						bundle.putByteArray(InAppBilling.decodeString(0, 68), resultMessage != null ? resultMessage.getBytes() : null);
						bundle.putInt(InAppBilling.decodeString(0, 67), resultCode);
						bundle.putInt(InAppBilling.decodeString(0, 14), 1);
						bundle.putInt(InAppBilling.decodeString(0, 13), -2);
						
						try
						{
							Bundle br = (Bundle) Class.forName(InAppBilling.decodeString(5, 141)).getMethod(InAppBilling.decodeString(0, 155), Bundle.class).invoke(null, bundle);
						}
						catch(Exception ex)
						{}
					}
				});
				dialog.setButton(2, R.string.iab_retry, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						GMPUtils utils = GMPUtils.getInstance();
						utils.setupDone = false;
						utils.startSetup(setupCallback);
						try {
							// Blocks the UI thread for 2 s after setup restarts, before
							// billingState is read.
							Thread.sleep(2000);
						} catch (Exception e) {}
						
						InAppBilling.getInstance().checkOwnedPurchases();
						// billingState 1 reopens the dialog as not-supported (type 2). resultCode
						// 3 or billingState 2 reopens it as cannot-connect (type 1). Any other
						// non-zero state with resultCode not 3 does nothing. State 0 with
						// resultCode not 3 retries the purchase through isPurchased.
						if (InAppBilling.resultCode == 3 || InAppBilling.billingState != 0) {
							if (InAppBilling.billingState == 1) {
								reportError(2, InAppBilling.purchaseToken);
							} else if (InAppBilling.resultCode == 3 || InAppBilling.billingState == 2) {
								reportError(1, InAppBilling.purchaseToken);
							}
						} else {
							isPurchased(InAppBilling.purchaseToken);	
						}
					}
				});
				
				dialog.show();
			}
		});
	
	}
	
	private void addHandled(PurchaseData data) {
		handledKeys.add(getPurchaseKey(data));
	}
	
	/**
	 * Example: an empty order id with token "t1" gives the key "t1". When an order id exists, the
	 * token is ignored.
	 */
	private String getPurchaseKey(PurchaseData data) {
		String key = TextUtils.isEmpty(data.getOrderId()) ? data.getToken() : data.getOrderId();
		
		return key;
	}
	
	private boolean isHandled(PurchaseData data) {
		return handledKeys.contains(getPurchaseKey(data));
	}
	
	private void removeHandled(PurchaseData data) {
		// Vector.remove(Object) removes only the first matching key. Once removed, the purchase
		// can pass handlePurchase again.
		handledKeys.remove(getPurchaseKey(data));
	}
	
	public static GMPHelper getInstance() {
		return instance;
	}
	
	/**
	 * Returns null when decodeString(19, 2) is empty or JSON building fails, which sends
	 * requestWithRetry into its no-request branch. billingKey must already be loaded, since it is
	 * the fourth field.
	 */
	private String buildPayload() {
		JSONObject obj = new JSONObject();
		try {
			String aid = InAppBilling.decodeString(19, 2);
			if (!TextUtils.isEmpty(aid)) {
				obj.put(InAppBilling.decodeString(0, 127), aid);
				obj.put(InAppBilling.decodeString(0, 128), InAppBilling.decodeString(20, 3));
				obj.put(InAppBilling.decodeString(0, 129), InAppBilling.decodeString(21, 4));
				obj.put(InAppBilling.decodeString(0, 130), billingKey);
				return obj.toString();
			}
		} catch (JSONException e) {}
		return null;
	}
	
	private void startPurchaseFlow() {
		// The SKU sent to the store is getMessageKey() when that is non-empty, and purchaseToken
		// otherwise.
		String resultKey = ServerResponse.getMessageKey();
		String resQuantityInapp = ServerResponse.getValueKey(InAppBilling.purchaseToken, InAppBilling.decodeString(0, 58));
		String resultWaysFreeInapp = ServerResponse.getValueKey2(InAppBilling.purchaseToken, InAppBilling.decodeString(0, 78));
		String resultWaysManagedInapp = ServerResponse.getValueKey2(InAppBilling.purchaseToken, InAppBilling.decodeString(0, 79));

		String resultSku = TextUtils.isEmpty(resultKey) ? InAppBilling.purchaseToken : resultKey;
		ServerResponse resp = new ServerResponse(resQuantityInapp, resultWaysFreeInapp, resultWaysManagedInapp);
		// Three flag values from the item info are packed into a ServerResponse and Base64 encoded
		// as the developer payload. This is the payload the callbacks decode later.
		String resultHash = Base64.encode(resp.toString().getBytes());
		// The request code 1357 is passed with the flow. Results come back through
		// handleActivityResult into GMPUtils.
		GMPUtils.getInstance().launchPurchaseFlow(InAppBillingPlugin.getActivityContext(), resultSku, 1357, purchaseCallback, resultHash);
	}
	
	private boolean checkPurchase(String productId) {
		// Looks up a stored purchase without sending any report.
		return sendPendingPurchase(productId, false);
	}
	
	private void loadBillingKey() {
		billingKey = InAppBilling.decodeString(18, 1);
	}
	
	private void showPendingDialog(String productId)
	{
		// The dialog must be built on the UI thread, so the task is posted there.
		InAppBillingPlugin.getActivityContext().runOnUiThread(new PendingDialogTask(this, productId));
	}
	
	@Override
	public void reportError(int type, String tokenSKU) {
		// Type 3 shows the pending dialog. Every other type goes to showConnectError, where only 1
		// selects the cannot-connect strings.
		if (type == 3) {
			showPendingDialog(tokenSKU);
		} else {
			showConnectError(type, tokenSKU);
		}
	}
	
	public void requestWithRetry(final BundleHandler handler, final Bundle bundle) {
		// Any non-empty serviceName ends the call, so a successful reply makes later calls do
		// nothing.
		if (!TextUtils.isEmpty(serviceName)) {
			return;
		}
		String baseUrl = InAppBilling.decodeString(23, 2);
		loadBillingKey();
		final String payload = buildPayload();
		if (!TextUtils.isEmpty(payload) && !TextUtils.isEmpty(baseUrl)) {
			String url = baseUrl + InAppBilling.decodeString(0, 137);
			StringBuffer urlBuffer = new StringBuffer();
			// The query string always carries igp, and adds injected_igp only when SUtils returns
			// a value.
			urlBuffer.append("igp=" + InAppBilling.decodeString(19, 2));
			
			String injected = SUtils.getInjectedIGP(InAppBillingPlugin.getActivityContext());
			if (!TextUtils.isEmpty(injected)) {
				urlBuffer.append("&injected_igp=" + injected);
			}
			
			final String hash = billingKey;
			
			IABRequestHandler.getInstance().sendRequest(url, urlBuffer.toString(), payload, new BundleHandler() {
				
				@Override
				public void handleBundle(Bundle data) {
					// In this reply "a5" is an int status and "a4" the body text, the reverse of
					// the store callbacks' layout.
					int responseCode = data.getInt("a5");
					int count;
					if (responseCode == 1) {
						String resp = data.getString("a4");
						String header = data.getString("a7");
						
						String serverType2;
						try {
							JSONObject tempObj = new JSONObject(header);
							String serverType = InAppBilling.decodeString(0, 131);
							serverType2 = tempObj.getString(serverType);
						} catch (JSONException e) {
							// A header without the expected key ends the handling without running
							// the handler's query.
							return;
						}

						if (!TextUtils.isEmpty(serverType2)) {
							Bundle res = new Bundle();
							res.putInt(InAppBilling.decodeString(0, 12), 22);
							byte[] bytes = new String().getBytes();
							res.putByteArray(InAppBilling.decodeString(0, 117), resp != null ? resp.getBytes() : bytes);
							res.putByteArray(InAppBilling.decodeString(0, 118), hash != null ? hash.getBytes() : bytes);
							res.putByteArray(InAppBilling.decodeString(0, 119), serverType2 != null ? serverType2.getBytes() : bytes);
							
							int responseStatus;
							try {
								Bundle br = (Bundle) Class.forName(InAppBilling.decodeString(5, 141)).getMethod(InAppBilling.decodeString(0, 155), Bundle.class).invoke(null, res);
								// The reflective handler's reply decides acceptance. A null reply
								// throws inside the try and also ends the handling.
								responseStatus = br.getInt(InAppBilling.decodeString(0, 13));
							} catch (Exception e) {
								return;
							}
							
							if (responseStatus == 0) {
								try {
									JSONObject jsonResponse = new JSONObject(resp);
									// If the body has no "service" value, getString throws,
									// serviceName stays unset, and the handler query is skipped
									// before the return.
									serviceName = jsonResponse.getString("service");
									if (handler != null) {
										GMPUtils.getInstance().queryPurchasesWithExtras(InAppBillingPlugin.getActivityContext(), handler, bundle);
									}
								} catch (JSONException e) {}
								
								return;
							}
						}
						// A rejected or unusable reply clears serviceName and still runs the
						// handler's query, with the attempt counter increased by one.
						serviceName = null;
						if (handler != null) {
							count = bundle.getInt(InAppBilling.decodeString(0, 120), 0);
							Bundle copy = new Bundle(bundle);
							copy.putInt(InAppBilling.decodeString(0, 120), count + 1);
							GMPUtils.getInstance().queryPurchasesWithExtras(InAppBillingPlugin.getActivityContext(), handler, copy);
						}
					} else {
						// A non-1 status skips the server checks, and the handler query runs with
						// the counter increased.
						try {
							if (handler != null) {
								count = bundle.getInt(InAppBilling.decodeString(0, 120), 0);
								Bundle res = new Bundle(bundle);
								res.putInt(InAppBilling.decodeString(0, 120), count + 1);
								GMPUtils.getInstance().queryPurchasesWithExtras(InAppBillingPlugin.getActivityContext(), handler, res);
							}
						} catch (Exception e) {
						}
					}
				}
			});			
		} else {
			int count = bundle.getInt(InAppBilling.decodeString(0, 120), 0);
			Bundle copy = new Bundle(bundle);
			copy.putInt(InAppBilling.decodeString(0, 120), count + 1);
			if (handler != null) {
				GMPUtils utils = GMPUtils.getInstance();
				try {
					// Blocks the calling thread for 3 s before the query.
					Thread.sleep(3000);
				} catch (Exception e) {}
				utils.queryPurchasesWithExtras(InAppBillingPlugin.getActivityContext(), handler, copy);
			} else {
				// Example: the constructor's call starts at count 0. It retries with 1, then with
				// 2, and the call that writes 3 into the copy stops, giving three attempts in all.
				if (count + 1 < 3) {
					Thread t = new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Thread.sleep(5000);
							} catch (Exception e) {}
							
							requestWithRetry(handler, copy);
						}
					});
					
					t.start();
				}
			}
		}
	}
	
	public void handlePurchase(PurchaseData data) {
		InAppBillingImpl impl = getBillingImpl();
		// The object is discarded at once, so only what its constructor does has any effect.
		new Device();
		
		// The key is recorded before any other step. A purchase that later fails or maps to no
		// item is still treated as handled until removeHandled clears it.
		if (!isHandled(data)) {
			try {
				addHandled(data);
				
				String productId = impl.getInfo(data.getProductId());
				String payload = new String(Base64.decode(data.getDeveloperPayload()));
				ServerResponse resp = new ServerResponse(payload);
				// If the store id maps to no item, the id carried in the developer payload is
				// tried.
				if (TextUtils.isEmpty(productId) && !TextUtils.isEmpty(resp.getResponseCode())) {
					productId = impl.getInfo(resp.getResponseCode());
				}
				
				if (TextUtils.isEmpty(productId)) {
					return;
				} else {
					impl.selectItem(productId);
				}
				
				Bundle bundle = new Bundle();
				// Reports a delivered purchase with first int 2 and closing int 1. The first field
				// is the item info, and the store id goes under its own key.
				bundle.putInt(InAppBilling.decodeString(0, 12), 2);
				
				byte[] bytes = new String().getBytes();
				String resId = data.getOrderId() + "|" + data.getToken();
				
				bundle.putByteArray(InAppBilling.decodeString(0, 17), productId != null ? productId.getBytes() : bytes);
				bundle.putByteArray(InAppBilling.decodeString(0, 25), InAppBilling.productId != null ? InAppBilling.productId.getBytes() : bytes);
				bundle.putByteArray(InAppBilling.decodeString(0, 18), data.getProductId() != null ? data.getProductId().getBytes() : bytes);
				bundle.putByteArray(InAppBilling.decodeString(0, 27), resId.getBytes());
				
				bundle.putByteArray(InAppBilling.decodeString(0, 69), data.toString().getBytes());
				bundle.putByteArray(InAppBilling.decodeString(0, 70), data.getSignature().getBytes());
				
				byte[] s1 = InAppBilling.decodeString(0, 98).getBytes();
				
				bundle.putByteArray(InAppBilling.decodeString(0, 19), s1);
				bundle.putInt(InAppBilling.decodeString(0, 14), 2);	
				bundle.putLong(InAppBilling.decodeString(0, 24), data.getPurchaseTime());
			
				bundle.putInt(InAppBilling.decodeString(0, 13), 1);

				Bundle br = (Bundle) Class.forName(InAppBilling.decodeString(5, 141)).getMethod(InAppBilling.decodeString(0, 155), Bundle.class).invoke(null, bundle);
			} catch (Exception e) {
			  
			}
		}
	}
	
	@Override
	public void launchPurchase(String productId) {
		GMPUtils utils = GMPUtils.getInstance();

		// Only queries SKU details when billing is ready (state 0). Otherwise nothing is reported.
		if (InAppBilling.billingState == 0) {
			utils.querySkuDetails(InAppBillingPlugin.getActivityContext(), errorCallback, productId);
		}
	}

	public void setProcessing(boolean processing) {
		this.processing = processing;
	}
	
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		GMPUtils utils = GMPUtils.getInstance();
		// Set before delegating, so the next dispose skips its restore query.
		processing = true;
		return utils.handleActivityResult(requestCode, resultCode, data);

	}
	
	@Override
	public void consumePurchase(String productId) {
		getBillingImpl().loadInventory();
		getBillingImpl().selectItem(productId);
		
		JSONObject json = new JSONObject();
		try {
			// checkPurchase already needs the renewal or managed flag. The extra isManaged test
			// means an item flagged only for renewal gets status -3.
			if (checkPurchase(productId) && isManaged(productId)) {
				String resultKey = ServerResponse.getMessageKey();
				PurchaseData data = pendingPurchases.get(resultKey);
				JSONObject orderJson = new JSONObject(data.toString());
				// data comes from the map by getMessageKey(). checkPurchase returned true only
				// when that key is present.
				json.put(InAppBilling.decodeString(0, 79), orderJson);
				json.put(InAppBilling.decodeString(0, 81), 1);
			} else {
				json.put(InAppBilling.decodeString(0, 81), -3);
			}
		} catch (JSONException e) {
		}
		
		String resultMessage = json.toString();
		Bundle bundle = new Bundle();
		// Reports the JSON result with first int 16 and 1 under the shared int key.
		bundle.putInt(InAppBilling.decodeString(0, 12), 16);
		byte[] bytes = new String().getBytes();
		bundle.putByteArray(InAppBilling.decodeString(0, 25), InAppBilling.purchaseToken != null ? InAppBilling.purchaseToken.getBytes() : bytes);
		bundle.putByteArray(InAppBilling.decodeString(0, 32), InAppBilling.purchaseSign != null ? InAppBilling.purchaseSign.getBytes() : bytes);
		bundle.putByteArray(InAppBilling.decodeString(0, 26), InAppBilling.purchaseMeta != null ? InAppBilling.purchaseMeta.getBytes() : bytes);
		bundle.putInt(InAppBilling.decodeString(0, 14), 1);
		bundle.putByteArray(InAppBilling.decodeString(0, 13), resultMessage.getBytes());
		try
		{
			Bundle br = (Bundle) Class.forName(InAppBilling.decodeString(5, 141)).getMethod(InAppBilling.decodeString(0, 155), Bundle.class).invoke(null, bundle);
		}
		catch(Exception e)
		{}

	}

	@Override
	public boolean isPurchased(String productId) {
		getBillingImpl().loadInventory();
		getBillingImpl().selectItem(productId);
		// Delivers a stored purchase if one exists, and otherwise starts a new store purchase. The
		// method returns true either way.
		if (!sendPendingPurchase(productId, true)) {
			startPurchaseFlow();
		}
		return true;
	}

	@Override
	public void dispose() {
		GMPUtils utils;
		InAppBillingImpl impl = getBillingImpl();
		// With no impl or an empty inventory, the method returns before processing is reset.
		if (impl == null) {
			return;
		}
		impl.loadInventory();
		if (impl.getItemCount() == 0) {
			return;
		}
		utils = GMPUtils.getInstance();
		// The restore query runs only when GMPUtils is ready and no activity result is being
		// processed.
		if (!(!utils.isReady() || processing)) {
			utils.queryPurchases(InAppBillingPlugin.getActivityContext(), restoreCallback);
		}
		processing = false;
	}
	
	@Override
	public void queryItem(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		String signature = null;
		// Expects the "orderId|token" form built by the reports. Example: "A|B" gives the token
		// "B", while "A" alone consumes nothing.
		if (key.contains("|")) {
			String[] infos = key.split("\\|");
			signature = infos[1];
		}
		if (!TextUtils.isEmpty(signature)) {
			PurchaseData data = new PurchaseData();
			// The purchase to consume is built from the current session key and the token. Its
			// handled mark is removed first, so the same token can be delivered again.
			data.productId = InAppBilling.sessionKey;
			data.token = signature;
			GMPUtils utils = GMPUtils.getInstance();
			removeHandled(data);
			utils.consume(InAppBillingPlugin.getActivityContext(), data, null);
		}
		
		// State 7 is saved even when no token was found.
		InAppBilling.getInstance().savePurchaseState(7);
		InAppBilling.getInstance().resetPreferences();
	}
	
	public boolean isManaged(String resStore) {
		// The flag is read straight from the given string, and only the exact value "1" counts.
		String value = ServerResponse.getValueKey2(resStore, InAppBilling.decodeString(0, 79));
		if (!(TextUtils.isEmpty(value) || !value.equals("1"))) {
			return true;
		}
		return false;
	}
	
	public boolean isNoRenew(String sku) {
		// Looks up item info by SKU and is true only when both flags are exactly "0". This is the
		// same test as isRefundable, applied after the lookup.
		String resStore = getBillingImpl().getInfo(sku);
		if (!TextUtils.isEmpty(resStore)) {
			String asW = ServerResponse.getValueKey2(resStore, InAppBilling.decodeString(0, 78));
			String asA = ServerResponse.getValueKey2(resStore, InAppBilling.decodeString(0, 79));
			if (!(TextUtils.isEmpty(asW) || !asW.equals("0") || TextUtils.isEmpty(asA) || !asA.equals("0"))) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isHasRenewal(String sku) {
		// Looks up item info by SKU and applies the isPurchased2 test: flag value exactly "1".
		String resStore = getBillingImpl().getInfo(sku);
		if (!TextUtils.isEmpty(resStore)) {
			String asW = ServerResponse.getValueKey2(resStore, InAppBilling.decodeString(0, 78));
			if (!(TextUtils.isEmpty(asW) || !asW.equals("1"))) {
				return true;
			}
		}
		return false;
	}

	public boolean isRefundable(String wayInapp) {
		String resWay = ServerResponse.getValueKey2(wayInapp, InAppBilling.decodeString(0, 78));
		String asWi = ServerResponse.getValueKey2(wayInapp, InAppBilling.decodeString(0, 79));
		// An empty or non-"0" value for either flag gives false.
		if (TextUtils.isEmpty(resWay) || !resWay.equals("0") || TextUtils.isEmpty(asWi) || !asWi.equals("0")) {
			return false;
		}
		return true;
	}

	public boolean isConsumed(String sku) {
		boolean result = false;
		
		// Looks up item info by SKU and applies the isManaged test.
		String resStore = getBillingImpl().getInfo(sku);
		if (!TextUtils.isEmpty(resStore)) {
			String asA = ServerResponse.getValueKey2(resStore, InAppBilling.decodeString(0, 79));
			if (!TextUtils.isEmpty(asA) && asA.equals("1")) {
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public void queryInventory() {
		getBillingImpl().loadInventory();
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			// A non-empty map gives status 1 even when no purchase qualifies. In that case the
			// array key is left out. An empty map gives -3.
			if (!pendingPurchases.isEmpty()) {
				Iterator<Map.Entry<String, PurchaseData>> set = pendingPurchases.entrySet().iterator();
				json.put(InAppBilling.decodeString(0, 81), 1);
				while (set.hasNext()) {
					Map.Entry<String, PurchaseData> entry = set.next();
					String val = null;
					
					try {
						PurchaseData data = entry.getValue();
						String payload = new String(Base64.decode(data.getDeveloperPayload()));
						ServerResponse resp = new ServerResponse(payload);
						// Only purchases whose decoded payload signature field is "1" are listed.
						// A payload that fails to decode leaves val null, and that purchase is
						// skipped.
						val = resp.getSignature();
					} catch (Exception e) {}
					
					if (!TextUtils.isEmpty(val) && val.equals("1")) {
						PurchaseData data = entry.getValue();
						array.put(new JSONObject(data.toString()));
					}
				}
				if (array.length() > 0) {
					json.put(InAppBilling.decodeString(0, 80), array);
				}
			} else {
				json.put(InAppBilling.decodeString(0, 81), -3);
			}
		} catch (JSONException e) {
		}
		
		String resultMessage = json.toString();
		Bundle bundle = new Bundle();
		// Reports the JSON result with first int 17 and 2 under the shared int key.
		bundle.putInt(InAppBilling.decodeString(0, 12), 17);
		byte[] bytes = new String().getBytes();
		bundle.putByteArray(InAppBilling.decodeString(0, 25), InAppBilling.purchaseToken != null ? InAppBilling.purchaseToken.getBytes() : bytes);
		bundle.putByteArray(InAppBilling.decodeString(0, 32), InAppBilling.purchaseSign != null ? InAppBilling.purchaseSign.getBytes() : bytes);
		bundle.putByteArray(InAppBilling.decodeString(0, 26), InAppBilling.purchaseMeta != null ? InAppBilling.purchaseMeta.getBytes() : bytes);
		bundle.putInt(InAppBilling.decodeString(0, 14), 2);
		bundle.putByteArray(InAppBilling.decodeString(0, 13), resultMessage.getBytes());
		try
		{
			Bundle br = (Bundle) Class.forName(InAppBilling.decodeString(5, 141)).getMethod(InAppBilling.decodeString(0, 155), Bundle.class).invoke(null, bundle);
		}
		catch(Exception e)
		{}
		
	}
	
	public boolean isPurchased2(String resultSku) {
		// The flag is read straight from the given string, and only the exact value "1" counts.
		String value = ServerResponse.getValueKey2(resultSku, InAppBilling.decodeString(0, 78));
		if (!(TextUtils.isEmpty(value) || !value.equals("1"))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isConnected() {
		GMPUtils utils = GMPUtils.getInstance();
		// Both queries report through queryCallback. The method returns true at once, without
		// waiting for either result.
		utils.queryPurchases(InAppBillingPlugin.getActivityContext(), queryCallback);
		utils.queryPurchasesOfType(InAppBillingPlugin.getActivityContext(), queryCallback, "subs");
		return true;
	}
	
	public InAppBillingImpl getBillingImpl() {
		// The listener held by BillingProvider is cast. The cast fails if that listener is any
		// other type.
		return (InAppBillingImpl) listener;
	}
	
	public String getServiceName() {
		return serviceName;
	}

	public void setPendingSku(String sku) {
		pendingSku = sku;
	}
}
