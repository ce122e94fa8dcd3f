/*
 * Stand-in for the Vungle SDK (an ad service, not served here). It answers as an ad network with
 * filled ads: init succeeds, a placement loads once initialised (before that loadAd fails as the
 * SDK does), and a played ad starts and ends at once, completed when the player watched it to the
 * end (playerWatchesToEnd, true unless a test says otherwise).
 */
package com.vungle.warren;

import android.content.Context;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle
{
    public enum Consent { OPTED_IN, OPTED_OUT }

    public static boolean playerWatchesToEnd = true;

    private static boolean initialized = false;
    private static final Set<String> loaded = new HashSet<>();

    /**
     * Ignored here; the Vungle SDK records the consent status and sends it with ad requests.
     */
    public static void updateConsentStatus(Consent consent, String consentMessageVersion) { }

    public static void init(String appId, Context context, InitCallback callback)
    {
        initialized = true;
        loaded.clear();
        callback.onSuccess();
    }

    public static void loadAd(String placement, LoadAdCallback callback)
    {
        if (!initialized)
        {
            callback.onError(placement, new VungleException(VungleException.VUNGLE_NOT_INTIALIZED));
            return;
        }
        loaded.add(placement);
        callback.onAdLoad(placement);
    }

    public static boolean canPlayAd(String placement)
    {
        return loaded.contains(placement);
    }

    /**
     * Ignored here; Vungle shows these texts in the dialog when a player tries to close a rewarded
     * ad early.
     */
    public static void setIncentivizedFields(String userId, String title, String body, String keepWatching, String close) { }

    public static void playAd(String placement, AdConfig config, PlayAdCallback callback)
    {
        if (!loaded.remove(placement))
        {
            callback.onError(placement, new VungleException(VungleException.NO_SERVE));
            return;
        }
        callback.onAdStart(placement);
        callback.onAdEnd(placement, playerWatchesToEnd, false);
    }
}
