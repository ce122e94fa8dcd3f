/*
 * Turns integer-coded request Bundles, which arrive through getData, into calls on a lazily built
 * GMPHelper, and answers them by filling in the same Bundle. processBundle copies the request's
 * fields into static fields and starts billing on code 0. It runs dispatchAction on a new thread
 * for codes 1, 2, 3, 7, 10, 11 and 12, and writes immediate answers for codes 8, 9 and 13. Keys,
 * class names and method names come from nativeSendData through decodeString. startBilling fills
 * ownedSkus from a server through restorePurchases, and checkOwnedPurchases sets resultCode to 3
 * when a salted hash of a value read through reflection is in that list, or when the check fails;
 * action 2 reads that code before it reports a purchase.
 */
package com.solsatra.android.iab;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.solsatra.android.ANMP.GloftD6HM.R;
import com.solsatra.android.iab.common.DefReader;
import com.solsatra.android.iab.common.StringEncrypter;
import com.solsatra.android.GLUtils.SUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling {

    /**
     * Created by startBilling or action 7 when it is missing, and handed to each GMPHelper this
     * class builds.
     */
    public InAppBillingImpl store;
    /**
     * Null until action 1, 2 or 7 builds it; actions 10, 11 and 12 do nothing while it is null.
     */
    private BillingProvider helper;
    /**
     * Set on the first getInstance call; getData, loadPreferences and the plugin's callbacks all
     * go through it.
     */
    public static InAppBilling instance;
    static boolean initialized = false;
    private static String cachedPublicKey = null;
    /**
     * Set only by loadPreferences, from a stored encrypted integer; action 2 reports error 3 when
     * it is 1, 2, 3, 5 or 6.
     */
    static int state;
    /**
     * Comes from code 10 requests or from stored preferences, and is passed to launchPurchase by
     * action 10.
     */
    static String productId;
    /**
     * Set by codes 2 and 11 and by loadPreferences; selectItem, reportError, isPurchased,
     * consumePurchase and savePurchaseState all read it.
     */
    static String purchaseToken;
    static String sessionKey;
    static String purchaseMeta;
    static String purchaseSign;
    /**
     * Set by code 3 requests and passed to queryItem by action 3.
     */
    static String developerPayload;

    /**
     * -1 means unset; startBilling queues action 1 only while it still holds -1, and no method
     * here assigns it.
     */
    public static int billingState = -1;
    /**
     * Written by checkOwnedPurchases and by the server callback in restorePurchases; a value of 3
     * turns action 2 away from isPurchased and towards error 1 or 2.
     */
    public static int resultCode = -1;
    /**
     * Filled from the server's JSON array only after the native check returns status 0; while it
     * is empty, checkOwnedPurchases starts another fetch and reports 3.
     */
    private ArrayList<String> ownedSkus = new ArrayList<>();
    /**
     * Set by startBilling and appended to each value before it is hashed in checkOwnedPurchases.
     */
    private String hashSalt = null;
    /**
     * Set by loadDeveloperId just before restorePurchases builds its payload; it is null when
     * native returns no Bundle.
     */
    private String developerId = null;

    public InAppBilling() {
    }

    /**
     * Writes the immediate answers for codes 8, 9 and 13 into the caller's Bundle and returns it;
     * for any other code the Bundle comes back unchanged.
     */
    private Bundle buildResponse(final int requestCode, Bundle bundle) {
        if (requestCode == 8) {
            final String empty = "";
            byte[] emptyBytes = empty.getBytes();
            BillingProvider provider = this.helper;
            String name;
            if (provider == null || (name = provider.getName()) == null) {
                // When there is no provider, or its name is null, an empty byte array goes under
                // the same key, so the caller always finds a value.
                bundle.putByteArray(InAppBilling.decodeString(0, 13), emptyBytes);
                return bundle;
            }

            bundle.putByteArray(InAppBilling.decodeString(0, 13), name.getBytes());
            return bundle;
        }

        if (requestCode == 9) {
            final String empty = "";
            byte[] emptyBytes = empty.getBytes();
            // Example: a default locale of en_US gives the bytes of en_US@currency=.
            String currency = Locale.getDefault().toString() + "@currency=";
            if (currency != null) {
                bundle.putByteArray(InAppBilling.decodeString(0, 13), currency.getBytes());
                return bundle;
            }

            bundle.putByteArray(InAppBilling.decodeString(0, 13), emptyBytes);
            return bundle;
        }

        if (requestCode == 13) {
            try {
                Intent launcherIntent = new Intent("android.intent.action.MAIN", null);
                launcherIntent.addCategory("android.intent.category.LAUNCHER");
                // Starts at 0 and becomes 1 if any check fires: no launcher entries, a launcher
                // entry whose string contains a listed value, no collected names, a collected name
                // equal to a listed value, or any exception.
                bundle.putInt(InAppBilling.decodeString(0, 13), 0);
                // A comma-separated list; for example, a,b is split into two values that are
                // checked separately.
                String checkList = InAppBilling.decodeString(0, 233);
                String[] checkValues = checkList.split(",");

                ArrayList<String> collectedNames = new ArrayList<>();

                // Resolved through reflection on the current activity
                Class<?> contextClass = Class.forName(InAppBilling.decodeString(0, 216));
                // Calls a no-argument method, named by a decoded string, on the plugin's activity;
                // if no activity is attached yet, the call throws and the catch sets 1.
                Object target = contextClass.getMethod(InAppBilling.decodeString(0, 234)).invoke(InAppBillingPlugin.getActivityContext());
                Class<?> targetType = target.getClass();
                // Both list methods get flag 0; the second also gets launcherIntent, so it returns
                // only entries that match MAIN with the LAUNCHER category.
                List items = ((List) targetType.getMethod(InAppBilling.decodeString(0, 235), int.class).invoke(target, 0));
                List launcherEntries = (List) targetType.getMethod(InAppBilling.decodeString(0, 236), Intent.class, int.class).invoke(target, launcherIntent, 0);
                if (launcherEntries.size() == 0)
                    bundle.putInt(InAppBilling.decodeString(0, 13), 1);
                else {
                    Iterator entryIterator = launcherEntries.iterator();
                    Class<?> infoClass = null;
                    Field infoField = null;
                    Field packName = null;
                    while (entryIterator.hasNext()) {
                        Object entry = entryIterator.next();
                        // Both fields are looked up once, from the first entry and its info
                        // object, and then reused for every later entry.
                        if (infoClass == null) {
                            infoField = entry.getClass().getField(InAppBilling.decodeString(0, 231));
                            infoClass = null;
                        }
                        Object info = infoField.get(entry);
                        if (packName == null) {
                            infoClass = info.getClass();
                            packName = infoClass.getField(InAppBilling.decodeString(0, 232));
                        }
                        String str = (String) packName.get(info);
                        String[] values = checkList.split(",");
                        for (String value : values) {
                            // A substring match is enough: a listed value anywhere inside the
                            // entry's string sets 1.
                            if (str.contains(value))
                                bundle.putInt(InAppBilling.decodeString(0, 13), 1);
                        }
                    }
                }

                Iterator itemIterator = items.iterator();
                Class<?> itemClass = null;
                Field itemField = null;
                while (itemIterator.hasNext()) {
                    Object item = itemIterator.next();
                    if (itemClass == null) {
                        itemClass = item.getClass();
                        itemField = itemClass.getField(InAppBilling.decodeString(0, 230));
                    }
                    String str = (String) itemField.get(item);
                    collectedNames.add(str);
                }

                // An empty list of names counts the same as a match.
                if (collectedNames.isEmpty())
                    bundle.putInt(InAppBilling.decodeString(0, 13), 1);

                for (String value : checkValues) {
                    // Unlike the launcher check, only exact equality counts here.
                    if (collectedNames.contains(value))
                        bundle.putInt(InAppBilling.decodeString(0, 13), 1);
                }
            } catch (Exception e) {
                // Any reflection failure, such as a missing method or field, or a failed cast,
                // also gives 1.
                bundle.putInt(InAppBilling.decodeString(0, 13), 1);
            }
        }

        return bundle;
    }

    /**
     * Asks native code for a string, sending offset under O and index under I, and returns the
     * reply's R entry, or null when native returns no Bundle; every decoded key and name in this
     * class costs one such native call.
     */
    public static String decodeString(int offset, int i) {
        Bundle bundle = new Bundle();
        bundle.putInt("O", offset);
        bundle.putInt("I", i);

        Bundle ret = nativeSendData(bundle);
        if (ret != null) {
            return ret.getString("R");
        }
        return null;
    }

    /**
     * Sends cmd and index with optional extra and payload bytes under decoded keys; a null payload
     * returns "" without calling native code, and a null reply returns null.
     */
    public static String sendIntRequest(int cmd, String extra, int index, String payload) {
        Bundle request = new Bundle();
        request.putInt("O", cmd);
        request.putInt("I", index);
        if (extra != null) {
            request.putByteArray(InAppBilling.decodeString(0, 38), extra.getBytes());
        }

        if (payload != null) {
            request.putByteArray(InAppBilling.decodeString(0, 17), payload.getBytes());
            Bundle response = InAppBilling.nativeSendData(request);
            if (response != null) {
                return response.getString("R");
            }
        } else {
            return "";
        }

        return null;
    }

    /**
     * Works like sendIntRequest but sends value bytes instead of an index; a null value or a null
     * payload returns "" before native code is called.
     */
    public static String sendStringRequest(int cmd, String extra, String value, String payload) {
        Bundle request = new Bundle();
        request.putInt("O", cmd);
        if (extra != null) {
            request.putByteArray(InAppBilling.decodeString(0, 38), extra.getBytes());
        }

        if (value != null) {
            request.putByteArray(InAppBilling.decodeString(0, 37), value.getBytes());
        } else {
            return "";
        }

        if (payload != null) {
            request.putByteArray(InAppBilling.decodeString(0, 17), payload.getBytes());

            Bundle response = InAppBilling.nativeSendData(request);
            if (response != null) {
                return response.getString("R");
            }
        } else {
            return "";
        }

        return null;
    }

    /**
     * Runs the helper call for one action code while holding this object's lock, so actions
     * started on separate threads run one at a time; it returns false only for codes it does not
     * handle.
     */
    private synchronized boolean dispatchAction(int action) {
        boolean handled = true;
        if (action == 2) {
            try {
                // Action 2 swallows every exception and still returns true.
                if (this.helper == null) {
                    this.helper = new GMPHelper(this.store);
                }
                // When the stored flag is false or cannot be read, the token is selected and
                // checkOwnedPurchases sets resultCode before the decision below.
                if (!this.isBillingEnabled()) {
                    this.store.selectItem(InAppBilling.purchaseToken);
                    this.checkOwnedPurchases();
                    // Example outcomes: billingState 1 gives error 2 whatever resultCode is;
                    // resultCode 3 with billingState 0, or billingState 2, gives error 1;
                    // resultCode 0 with billingState 4 does nothing; only billingState 0 with
                    // resultCode other than 3 reaches isPurchased.
                    if (InAppBilling.resultCode == 3 || InAppBilling.billingState != 0) {
                        if (InAppBilling.billingState == 1) {
                            this.helper.reportError(2, InAppBilling.purchaseToken);
                            return handled;
                        }

                        if (InAppBilling.resultCode != 3 && InAppBilling.billingState != 2) {
                            return handled;
                        }

                        this.helper.reportError(1, InAppBilling.purchaseToken);
                        return handled;
                    }

                    this.helper.isPurchased(InAppBilling.purchaseToken);
                    return handled;
                }

                // When the stored flag is true, the stored values are loaded and states 1, 2, 3, 5
                // and 6 report error 3; any other state does nothing more.
                this.loadPreferences();
                if (InAppBilling.state == 1 || InAppBilling.state == 2 || InAppBilling.state == 5 || InAppBilling.state == 3 || InAppBilling.state == 6) {
                    this.helper.reportError(3, InAppBilling.purchaseToken);
                    return handled;
                }
            } catch (Exception e) {
            }

            return handled;
        }

        // Builds the helper if needed and asks isSupported; failures are ignored.
        if (action == 1) {
            try {
                if (this.helper == null) {
                    this.helper = new GMPHelper(this.store);
                }

                this.helper.isSupported();
            } catch (Exception e) {
            }

            return handled;
        }

        // Unlike the other actions, this one neither creates nor checks the helper, so action 1, 2
        // or 7 must have run first.
        if (action == 3) {
            this.helper.queryItem(InAppBilling.developerPayload);
            return handled;
        }

        // The only action that also creates the store, so it can run before startBilling has.
        if (action == 7) {
            if (this.store == null) {
                this.store = new InAppBillingImpl();
            }

            if (this.helper == null) {
                this.helper = new GMPHelper(this.store);
            }

            this.helper.isConnected();
            return handled;
        }

        // Actions 10, 11 and 12 are skipped without notice while no helper exists.
        if (action == 10) {
            if (this.helper != null) {
                this.helper.launchPurchase(InAppBilling.productId);
            }

            return handled;
        }

        if (action == 11) {
            if (this.helper != null) {
                this.helper.consumePurchase(InAppBilling.purchaseToken);
            }

            return handled;
        }

        if (action == 12) {
            if (this.helper != null) {
                this.helper.queryInventory();
            }

            return handled;
        }

        return false;
    }

    /**
     * Sends cmd with first under L, second under S and optional payload bytes; unlike the other
     * senders it always calls native code, and it returns null only when the reply is null.
     */
    public static String sendStatusRequest(int cmd, int first, int second, String payload) {
        Bundle request = new Bundle();
        request.putInt("O", cmd);
        request.putInt("L", first);
        request.putInt("S", second);
        if (payload != null) {
            request.putByteArray(InAppBilling.decodeString(0, 37), payload.getBytes());
        }

        Bundle response = InAppBilling.nativeSendData(request);
        if (response != null) {
            return response.getString("R");
        }
        return null;
    }

    /**
     * Fetches the server list into ownedSkus; while the payload or the target is empty it retries
     * itself on a new thread every 5 seconds, and it sends a request only while ownedSkus is still
     * empty.
     */
    private void restorePurchases() {
        String requestTarget = InAppBilling.decodeString(23, 2);
        this.loadDeveloperId();
        String payload = this.buildRequestPayload();
        if (TextUtils.isEmpty(payload) || TextUtils.isEmpty(requestTarget)) {
            // Not ready yet, retry later
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                    } catch (Exception e) {
                    }

                    InAppBilling.this.restorePurchases();
                }
            }).start();
            return;
        }

        // The second decoded part is added only after the readiness check, so the emptiness test
        // looks at the first part alone.
        requestTarget += InAppBilling.decodeString(0, 136);

        // Skipping the request when ownedSkus already holds entries stops later calls from
        // fetching the list again.
        if (this.ownedSkus.isEmpty()) {
            final String devId = this.developerId;
            IABRequestHandler.getInstance().sendRequest(requestTarget, null, payload, new BundleHandler() {
                @Override
                public void handleBundle(Bundle bundle) {
                    // Only replies whose a5 entry is 1 are handled; any other reply leaves
                    // ownedSkus and resultCode unchanged.
                    if (bundle.getInt("a5") == 1) {
                        String responseData = bundle.getString("a4");
                        String responseBody = bundle.getString("a7");
                        String value = null;
                        try {
                            // The body must be JSON that holds the decoded key; if it does not
                            // parse or lacks the key, JSONException sets resultCode to 3.
                            JSONObject json = new JSONObject(responseBody);
                            responseBody = InAppBilling.decodeString(0, 131);
                            value = json.getString(responseBody);
                        } catch (JSONException e) {
                            InAppBilling.resultCode = 3;
                            return;
                        }

                        if (!TextUtils.isEmpty(value)) {
                            Bundle request = new Bundle();
                            // The native request carries code 22 under the same decoded key that
                            // processBundle reads codes from, plus the response data, developer id
                            // and value as bytes, with empty arrays standing in for nulls.
                            request.putInt(InAppBilling.decodeString(0, 12), 22);
                            byte[] emptyBytes = new String().getBytes();
                            byte[] valueBytes = null;
                            byte[] fieldBytes = responseData != null ? responseData.getBytes() : emptyBytes;
                            request.putByteArray(InAppBilling.decodeString(0, 117), fieldBytes);
                            fieldBytes = devId != null ? devId.getBytes() : emptyBytes;
                            request.putByteArray(InAppBilling.decodeString(0, 118), fieldBytes);
                            if (value != null) {
                                valueBytes = value.getBytes();
                            } else {
                                valueBytes = emptyBytes;
                            }
                            request.putByteArray(InAppBilling.decodeString(0, 119), valueBytes);
                            int status = 0;
                            try {
                                // A static method, found by a decoded class name and method name,
                                // takes the request, and the integer R in its reply decides the
                                // outcome; a reflection failure returns without changing any
                                // state.
                                status = ((Bundle) Class.forName(InAppBilling.decodeString(5, 141)).getMethod(InAppBilling.decodeString(0, 155), Bundle.class).invoke(null, request)).getInt("R");
                            } catch (Exception e) {
                                return;
                            }

                            // Status 0 adds each string of the response data, read as a JSON
                            // array, to ownedSkus; if that parse fails, the list is cleared so a
                            // partial fill is dropped, and any other status sets resultCode to 3
                            // and also clears it.
                            if (status == 0) {
                                try {
                                    JSONArray skus = new JSONArray(responseData);
                                    int index;
                                    for (index = 0; index < skus.length(); ++index) {
                                        InAppBilling.this.ownedSkus.add(skus.getString(index));
                                    }
                                    return;
                                }
                                catch (Exception e) {

                                }
                            }
                            else {
                                InAppBilling.resultCode = 3;
                            }

                            InAppBilling.this.ownedSkus.clear();
                        }
                        else {
                            InAppBilling.resultCode = 3;
                        }

                    }

                }
            });
        }
    }

    /**
     * Builds a JSON object with four decoded keys: three values come from decodeString and the
     * fourth is developerId. It returns null when the first value is empty or JSON fails, and
     * because JSONObject.put removes the key for a null value, a null developerId leaves that key
     * out.
     */
    private String buildRequestPayload() {
        String result = null;
        JSONObject json = new JSONObject();
        try {
            String firstValue = InAppBilling.decodeString(19, 2);
            if (!TextUtils.isEmpty(firstValue)) {
                json.put(InAppBilling.decodeString(0, 127), firstValue);
                json.put(InAppBilling.decodeString(0, 128), InAppBilling.decodeString(20, 3));
                json.put(InAppBilling.decodeString(0, 129), InAppBilling.decodeString(21, 4));
                json.put(InAppBilling.decodeString(0, 130), this.developerId);
                result = json.toString();
            }
        } catch (JSONException e) {

        }
        return result;
    }

    /**
     * Static entry point: passes the Bundle to the shared instance's processBundle and returns
     * that same Bundle once it has been filled.
     */
    public static Bundle getData(Bundle bundle) {
        return InAppBilling.getInstance().processBundle(bundle);
    }

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static InAppBilling getInstance() {
        if (InAppBilling.instance == null) {
            InAppBilling.instance = new InAppBilling();
        }
        return InAppBilling.instance;
    }

    /**
     * Decrypts an embedded value on the first call and caches it; if decryption gives null, a
     * fixed literal is cached instead, so once it has been set every later call returns the cached
     * string without decrypting.
     */
    public static String gk() {
        if (InAppBilling.cachedPublicKey == null) {
            InAppBilling.cachedPublicKey = DefReader.getInstance().decrypt("B0DB0GEFPT1f4x7gnP2uhz0Sot6rpsU++JCJt+7MFuwOIauMQGCOS9ZCEul+E2Qd70vcW8GaDBKDcHqJCPBPWwVnqwe8ZYRghlhqqEyvMpqvfYDv6aBWN3kBWLpZ3b4DyUhDAgxRaqs3yK3QIWNtkoAAP504rY0PKOFurzFOE88S45VcHijGDhwiHBcKs6egVlUMtfoC1x/SEp4k7idJIDCgzz8ovrZrAycPJEiXfmyCf9dmleZBIm0UoPh1wRv18Ld7sh/js6yDUzqlslXTqvuQU9CosCtyrAATrmOIgD+aFz+QTWl+pxMNoi4r9/RAh16KjCiW4OSqLHYUE1Bz0avTnlYvyymOeQuGq+KHypGnM/mDMvotnUDuJ2p718+hBXrDnrFgZh8vpvKLtX8t3PROJQhbmkWql8hmaVnH8nX1BlQyI1S/dDDxWiKFCHB30728+yOCBnuUIpu4XstUJQCKmGRYCbpCuExwanZzb3rsHQ9mm/JLc7+4wn3gZIW7CMp/k+miVmSXVVAS+4KkhA==", "D6HM");
        }

        if (InAppBilling.cachedPublicKey == null) {
            InAppBilling.cachedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0apk+aD46nv4t2utni2rYmToO0pFHM9UlqohWyCvaYQo18ElxTRyPLN5cHpyypZltSPNx+QnlZYV9aM/CVoKgTH58djTrnIok8YABn1tz89nHR9wsP5Akz5js3E2AaiJLWm/HsAuERH3pLg/oHoWTBBr0+iXuWUGeLH0KATN/6STKLNZLpdXyHXyQayUzFdSuYKOOnxHVJX79ty5kluCqRlSpfHHOd93lKi6L8+p92RB9pwcXeEjjHfAw7EGzdS7slkE1na/L75TcoBNhQxG9RdvZfnXfWnHJ07n+051qlVwF7FXgbpHrnOpC9uJOFjrSJa+VM25pQfymmzoR6LEDwIDAQAB";
        }

        return InAppBilling.cachedPublicKey;
    }

    /**
     * Decrypts the stored preference, takes the text before the first separator and parses it as a
     * Boolean; for example, true followed by the separator and more fields gives true, while
     * anything other than true (ignoring case), a missing preference or any failure gives false.
     */
    private boolean isBillingEnabled() {
        boolean isEnabled = false;

        try {
            StringEncrypter encrypter = new StringEncrypter(StringEncrypter.getString(R.string.IAB_A), StringEncrypter.getString(R.string.IAB_R));
            String stored = SUtils.getPreferenceString(StringEncrypter.getString(R.string.IAB_E), StringEncrypter.getString(R.string.IAB_B));
            String decrypted = encrypter.decrypt(stored);
            decrypted = decrypted.split(StringEncrypter.getString(R.string.IAB_D))[0];
            isEnabled = new Boolean(decrypted);
        } catch (Exception ev) {}

        return isEnabled;
    }

    private void loadDeveloperId() {
        String id = InAppBilling.decodeString(18, 1);
        this.developerId = id;
    }

    /**
     * Updates the SUtils context on every call; the initialized flag only records that init has
     * run once and guards no other setup.
     */
    public static void init(Context pContext) {
        SUtils.setContext(pContext);

        if (initialized) {
            return;
        }
        initialized = true;
    }

    public static native void nativeInit(Context context);

    /**
     * Each helper here reads its string result from the R entry of the Bundle this returns.
     */
    public static native Bundle nativeSendData(Bundle bundle);

    /**
     * Reads the request code from a decoded key and copies the code's strings into static fields
     * before any worker thread starts, so dispatchAction sees the values from this request.
     */
    public Bundle processBundle(final Bundle bundle) {
        final int code = bundle.getInt(InAppBilling.decodeString(0, 12));

        if (code == 2 || code == 11) {
            InAppBilling.purchaseToken = bundle.getString(InAppBilling.decodeString(0, 17));
            bundle.getString(InAppBilling.decodeString(0, 23));
        }
        if (code == 10 ) {
            InAppBilling.productId = bundle.getString(InAppBilling.decodeString(0, 25));
        }
        if (code == 3) {
            InAppBilling.developerPayload = bundle.getString(InAppBilling.decodeString(0, 27));
            InAppBilling.sessionKey = bundle.getString(InAppBilling.decodeString(0, 17));
        }
        if(code == 0) {
            getInstance().startBilling();
        }

        // Each of these codes gets its own thread; dispatchAction's lock keeps them one at a time,
        // but threads give no fixed order, and exceptions are swallowed.
        if ((code == 2) || (code == 1) || (code == 7) || (code == 3) || (code == 10) || (code == 11) || (code == 12)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InAppBilling.this.dispatchAction(code);
                    } catch (Exception e) {
                    }
                }
            }).start();
        }

        // The answer is written into the request Bundle itself, and that Bundle is what the caller
        // gets back.
        return this.buildResponse(code, bundle);
    }

    /**
     * Ends with resultCode 3 when ownedSkus is empty (starting a fetch), when a list comes back
     * empty, when a salted hash matches an entry, or on any failure; otherwise resultCode keeps
     * the billingState it copies first.
     */
    public void checkOwnedPurchases() {
        if (this.ownedSkus.isEmpty()) {
            this.restorePurchases();
            InAppBilling.resultCode = 3;
            return;
        }

        try {
            InAppBilling.resultCode = InAppBilling.billingState;
            Class<?> contextClass = Class.forName(InAppBilling.decodeString(0, 216));
            // Passes the literal "activity" to a method, named by a decoded string, on the
            // plugin's activity, and works on the object it returns.
            Object manager = contextClass.getMethod(InAppBilling.decodeString(0, 218), String.class).invoke(InAppBillingPlugin.getActivityContext(), "activity");
            Class<?> managerClass = manager.getClass();
            // Integer.MAX_VALUE asks for as many entries as the method will return.
            List entries = (List) managerClass.getMethod(InAppBilling.decodeString(0, 219), int.class).invoke(manager, Integer.MAX_VALUE);

            // This first list is examined only on API level 25 and below; newer levels go straight
            // to the second query.
            if (Build.VERSION.SDK_INT <= 25) {
                if (entries == null || entries.isEmpty()) {
                    InAppBilling.resultCode = 3;
                    return;
                }

                // The field and the method are looked up from the first entry's class and reused
                // for every entry.
                Field entryField = entries.get(0).getClass().getField(InAppBilling.decodeString(0, 222));
                Iterator entryIterator = entries.iterator();
                Class<?> valueClass = null;
                Method valueMethod = null;
                while (entryIterator.hasNext()) {
                    Object value = entryField.get(entryIterator.next());
                    if (valueClass == null) {
                        valueClass = value.getClass();
                        valueMethod = valueClass.getMethod(InAppBilling.decodeString(0, 220));
                    }

                    // Example: a value X with salt S is hashed as the string XS, and a hit in
                    // ownedSkus ends the check with 3.
                    String hashed = IABRequestHandler.getInstance().hash(valueMethod.invoke(value) + this.hashSalt);
                    if (this.ownedSkus.contains(hashed)) {
                        InAppBilling.resultCode = 3;
                        return;
                    }
                }
            }

            Method listMethod = managerClass.getMethod(InAppBilling.decodeString(0, 221));
            entries.clear();
            List otherEntries = (List) listMethod.invoke(manager);
            // An empty second list also gives 3, so the check passes only when entries exist and
            // none of them match.
            if (otherEntries == null || otherEntries.isEmpty()) {
                InAppBilling.resultCode = 3;
                return;
            }

            Field otherField = otherEntries.get(0).getClass().getField(InAppBilling.decodeString(0, 223));
            for (Object entry : otherEntries) {
                String hashed = IABRequestHandler.getInstance().hash(otherField.get(entry) + this.hashSalt);
                if (this.ownedSkus.contains(hashed)) {
                    InAppBilling.resultCode = 3;
                    return;
                }
            }
        } catch (Exception e) {
            InAppBilling.resultCode = 3;
        }

    }

    /**
     * Encrypts the purchase token, the text false and the given status, joined by the separator,
     * and stores the result under the IAB_K preference; for example, token T and status 1 become
     * T, false and 1 joined before encryption.
     */
    public void savePurchaseState(int pPurchaseStatus) {
        StringEncrypter encrypter = new StringEncrypter(StringEncrypter.getString(R.string.IAB_A), StringEncrypter.getString(R.string.IAB_R));
        boolean[] flags = new boolean[3];
        flags[0] = true;
        flags[1] = false;
        String entry = new Boolean(flags[1]).toString() + StringEncrypter.getString(R.string.IAB_D) + encrypter.randomToken() + StringEncrypter.getString(R.string.IAB_D) + new Boolean(flags[0]).toString();
        flags[2] = false;
        String otherEntry = new Boolean(flags[2]).toString() + StringEncrypter.getString(R.string.IAB_D) + encrypter.randomToken() + StringEncrypter.getString(R.string.IAB_D) + new Boolean(flags[1]).toString();
        String purchaseEntry = InAppBilling.purchaseToken + StringEncrypter.getString(R.string.IAB_D) + new Boolean(flags[2]).toString() + StringEncrypter.getString(R.string.IAB_D) + pPurchaseStatus;
        entry = new Boolean(flags[0]).toString() + StringEncrypter.getString(R.string.IAB_D) + encrypter.randomToken() + StringEncrypter.getString(R.string.IAB_D) + new Boolean(flags[0]).toString();
        SUtils.setPreference(StringEncrypter.getString(R.string.IAB_K), encrypter.encrypt(purchaseEntry), StringEncrypter.getString(R.string.IAB_B));
    }

    /**
     * Writes defaults to eight preferences: the IAB_S string for the entry that isBillingEnabled
     * and loadPreferences read, IAB_AV for three value entries, then true, 0 and false for the
     * others.
     */
    public void resetPreferences() {
        Boolean pDirty = new Boolean(false);
        Boolean pSynced = new Boolean(true);
        String pEmpty = SUtils.getContext().getString(R.string.IAB_S);

        SUtils.setPreference(StringEncrypter.getString(R.string.IAB_E), pEmpty, StringEncrypter.getString(R.string.IAB_B));
        SUtils.setPreference(StringEncrypter.getString(R.string.IAB_F), SUtils.getContext().getString(R.string.IAB_AV), StringEncrypter.getString(R.string.IAB_B));
        SUtils.setPreference(StringEncrypter.getString(R.string.IAB_G), SUtils.getContext().getString(R.string.IAB_AV), StringEncrypter.getString(R.string.IAB_B));
        SUtils.setPreference(StringEncrypter.getString(R.string.IAB_H), SUtils.getContext().getString(R.string.IAB_AV), StringEncrypter.getString(R.string.IAB_B));
        SUtils.setPreference(StringEncrypter.getString(R.string.IAB_I), pSynced.toString(), StringEncrypter.getString(R.string.IAB_B));
        SUtils.setPreference(StringEncrypter.getString(R.string.IAB_L), 0, StringEncrypter.getString(R.string.IAB_B));
        SUtils.setPreference(StringEncrypter.getString(R.string.IAB_J), pDirty.toString(), StringEncrypter.getString(R.string.IAB_B));
        SUtils.setPreference(StringEncrypter.getString(R.string.IAB_O), pDirty.toString(), StringEncrypter.getString(R.string.IAB_B));
    }


    /**
     * Null until an action builds the helper; each plugin callback checks for null before using
     * it.
     */
    public BillingProvider getHelper() {
        return this.helper;
    }

    /**
     * Starts a fetch on a new thread after a 2-second delay, sets the hash salt, creates the store
     * if needed and, while billingState is still -1, runs action 1 on the UI thread.
     */
    public void startBilling() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                }
                InAppBilling.this.restorePurchases();
            }
        }).start();

        this.hashSalt = InAppBilling.decodeString(0, 138);
        if (this.store == null) {
            this.store = new InAppBillingImpl();
        }

        if (InAppBilling.billingState == -1) {
            // The plugin's attach must already have set the activity, or this call throws.
            InAppBillingPlugin.getActivityContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InAppBilling.this.dispatchAction(1);
                    } catch (Exception e) {
                    }

                }
            });
        }
    }

    /**
     * Decrypts the enabled entry and, only when its first field is true, decrypts the product id,
     * token, two more strings and the integer state into static fields, then selects the token in
     * the shared instance's store.
     */
    void loadPreferences() {
        StringEncrypter encrypter = new StringEncrypter(StringEncrypter.getString(R.string.IAB_A),
                StringEncrypter.getString(R.string.IAB_Q));
        String stored = SUtils.getPreferenceString(StringEncrypter.getString(R.string.IAB_E), StringEncrypter.getString(R.string.IAB_B));
        Boolean enabled = new Boolean(false);
        try {
            String decrypted = encrypter.decrypt(stored);
            stored = StringEncrypter.getString(R.string.IAB_D);
            stored = decrypted.split(stored)[0];
            enabled = new Boolean(stored);
        } catch (Exception e) {
        }


        if (enabled) {
            // Get stored values inside the preferences
            InAppBilling.productId = encrypter.decrypt(SUtils.getPreferenceString(StringEncrypter.getString(R.string.IAB_F), StringEncrypter.getString(R.string.IAB_B)));
            InAppBilling.purchaseToken = encrypter.decrypt(SUtils.getPreferenceString(StringEncrypter.getString(R.string.IAB_G), StringEncrypter.getString(R.string.IAB_B)));
            InAppBilling.purchaseMeta = encrypter.decrypt(SUtils.getPreferenceString(StringEncrypter.getString(R.string.IAB_H), StringEncrypter.getString(R.string.IAB_B)));
            InAppBilling.purchaseSign = encrypter.decrypt(SUtils.getPreferenceString(StringEncrypter.getString(R.string.IAB_I), StringEncrypter.getString(R.string.IAB_B)));
            // The stored state must decrypt to an integer text; otherwise NumberFormatException
            // reaches the caller, and in action 2 dispatchAction's catch absorbs it.
            InAppBilling.state = Integer.parseInt(encrypter.decrypt(SUtils.getPreferenceString(StringEncrypter.getString(R.string.IAB_L), StringEncrypter.getString(R.string.IAB_B))));
            encrypter.decrypt(SUtils.getPreferenceString(StringEncrypter.getString(R.string.IAB_N), StringEncrypter.getString(R.string.IAB_B)));
            this.getInstance().store.selectItem(InAppBilling.purchaseToken);
        }

    }


}
