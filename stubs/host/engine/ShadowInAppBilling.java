/*
 * The engine stand-in for the billing natives: it records what the engine is sent and decodes
 * nothing — every request, the hidden-string ones included, is answered with no bundle.
 */
package engine;

import android.content.Context;
import android.os.Bundle;

import com.solsatra.android.iab.InAppBilling;

import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InAppBilling.class)
public class ShadowInAppBilling
{
    @Implementation protected static void nativeInit(Context context) { Engine.told("InAppBilling.nativeInit"); }

    @Implementation
    protected static Bundle nativeSendData(Bundle bundle)
    {
        StringBuilder keys = new StringBuilder();
        for (String key : new TreeSet<>(bundle.keySet())) keys.append(keys.length() > 0 ? " " : "").append(key).append('=').append(bundle.get(key));
        Engine.told("nativeSendData", keys.toString());
        return null;
    }
}
