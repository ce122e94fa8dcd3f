/*
 * Stand-in for the store's in-app billing service (a billing service, not rebuilt here). It
 * answers as a store where nothing has been bought: billing is supported, a purchase query finds
 * nothing, and its purchase screen (the BUY_INTENT) ends cancelled (answerPurchaseScreen). Only a
 * test's own call (sell) makes the screen hand over a purchase, with the data and signature the
 * test gives. The host binds the game to it (BIND_ACTION in STORE_PACKAGE).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class PlayStore extends IInAppBillingService.Stub
{
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    private static String soldData = null;
    private static String soldSignature = null;
    public static final ArrayList<String> asked = new ArrayList<>();

    private final Context context;

    public PlayStore(Context context)
    {
        this.context = context;
    }

    /** A test's own call: the next purchase screen sells, handing over this data and signature. */
    public static void sell(String purchaseData, String signature)
    {
        soldData = purchaseData;
        soldSignature = signature;
    }

    /** What the purchase screen returns: [result code, data]; cancelled unless a test sold. */
    public static Object[] answerPurchaseScreen(Intent screen)
    {
        Intent data = new Intent();
        if (soldData == null)
        {
            data.putExtra("RESPONSE_CODE", 1);
            return new Object[]{Activity.RESULT_CANCELED, data};
        }
        data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", soldData).putExtra("INAPP_DATA_SIGNATURE", soldSignature);
        soldData = null;
        return new Object[]{Activity.RESULT_OK, data};
    }

    private static Bundle response(int code)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        asked.add("isBillingSupported " + type);
        // Answers 0 for any API version and type, even where the real service would report them
        // unsupported.
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        asked.add("getSkuDetails " + skusBundle.getStringArrayList("ITEM_ID_LIST"));
        Bundle bundle = response(0);
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
        {
            // Every SKU gets the fixed price 0.99 and only these three fields; the real details
            // also carry title, description and currency.
            details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"0.99\"}");
        }
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        asked.add("getBuyIntent " + sku);
        Bundle bundle = response(0);
        Intent screen = new Intent(PURCHASE_ACTION).setPackage(STORE_PACKAGE).putExtra("sku", sku);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        asked.add("getPurchases " + type);
        Bundle bundle = response(0);
        // The lists stay empty even after a test's sale, unlike the real service, which lists the
        // items owned.
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        asked.add("consumePurchase " + purchaseToken);
        return 8;
    }
}
