/* Stand-in for the Unity Ads SDK's metadata (see UnityAds): keeps what it is set. */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData
{
    protected final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) { }

    public void set(String key, Object value) { values.put(key, value); }

    /**
     * Does nothing here; Unity Ads passes the set values on to the SDK.
     */
    public void commit() { }
}
