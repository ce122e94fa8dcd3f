/*
 * Encodes bytes with the platform Base64 encoder and returns characters rather than a String.
 */
package com.solsatra.android.GLUtils;

import android.util.Base64;

/**
 * Base64 (RFC 4648, with padding, on one line).
 */
public class Base64Coder
{
    public static char[] encode(byte[] data)
    {
        return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
    }
}
