/* Stand-in for the store's in-app billing service interface (see PlayStore). */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

public interface IInAppBillingService
{
    int isBillingSupported(int apiVersion, String packageName, String type);

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);

    abstract class Stub extends Binder implements IInAppBillingService
    {
        public static IInAppBillingService asInterface(IBinder binder)
        {
            // Null unless the binder is the service itself; a real AIDL stub proxies other
            // binders.
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
        }
    }
}
