/*
 * Supplies the values EventTracker puts into reports: a connectivity code, SHA-1 hex digests and
 * timestamps in seconds. checkConnectionType reads the active network from the ConnectivityManager
 * and falls back to the telephony network type for links its first switch does not map. It yields
 * a small internal code that getConnectivityType then maps to the reported number. Every method is
 * static, and the network methods read system services through SUtils' application context.
 */
package com.solsatra.android.installer.GlotImp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.solsatra.android.GLUtils.SUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

public class GlotUtils {

    /**
     * Returns 0 when offline; 1, 2, 4 or 5 for Wi-Fi, Bluetooth, Ethernet or WiMAX; 6, 7 or 8 by
     * telephony network type; and 9 otherwise. Example: an LTE phone off Wi-Fi falls outside the
     * first switch, stays at 9, and the telephony check turns it into 8.
     */
    static private int checkConnectionType() {
        if (!isNetworkAlive()) {
            return 0;
        }

        final ConnectivityManager connectivityManager = (ConnectivityManager) SUtils.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Not null here, since isNetworkAlive returned true only for a non-null connected active
        // network.
        final NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();

        // 9 marks a type the first switch does not map, such as mobile data, and triggers the
        // telephony lookup.
        int connectionType = 9;

        switch (activeInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                connectionType = 1;
                break;
            case ConnectivityManager.TYPE_BLUETOOTH:
                connectionType = 2;
                break;
            case ConnectivityManager.TYPE_DUMMY:
                connectionType = 3;
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                connectionType = 4;
                break;
            case ConnectivityManager.TYPE_WIMAX:
                connectionType = 5;
                break;
        }

        // Telephony types not listed keep 9.
        if (connectionType == 9) {
            switch (((TelephonyManager) (SUtils.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE))).getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    connectionType = 7;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    connectionType = 8;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    connectionType = 6;
                    break;
                default:
                    break;
            }
        }
        // The dummy type is reported the same as an unknown one.
        return connectionType == 3 ? 9 : connectionType;
    }

    /**
     * Translates the internal code into the number sent as connectivity; Wi-Fi gives 1 and then
     * 152142, and 9 falls to the default.
     */
    static protected int getConnectivityType() {
        switch (checkConnectionType()) {
            case 0:
                return 152141;
            case 1:
                return 152142;
            case 2:
                return 152150;
            case 4:
                return 152143;
            case 5:
                return 152144;
            case 6:
                return 152145;
            case 7:
                return 152146;
            case 8:
                return 152147;
            default:
                return 152148;
        }
    }

    /**
     * Returns the 40-character lowercase hex SHA-1 of the string's bytes in the platform default
     * charset, or null if the algorithm is unavailable.
     */
    protected static String getSHA1(String toHash) {
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("SHA1");
            byte[] digest = messagedigest.digest(toHash.getBytes());

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
                // each byte gives two zero-padded digits: 0x0a becomes 266, "10a", then "0a".
                sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Same digest and hex encoding as the String overload, applied to the raw bytes.
     */
    protected static String getSHA1(byte[] b) {
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("SHA1");
            byte[] digest = messagedigest.digest(b);

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    protected static long getTS() {
        // Seconds since the Unix epoch, truncated.
        return System.currentTimeMillis() / 1000L;
    }

    protected static long getTSLocal() {
        // Epoch seconds shifted by the default time zone's raw offset, which leaves out daylight
        // saving: in a zone at UTC+2 the result is 7200 larger than getTS.
        return (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000L;
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private static boolean isNetworkAlive() {
        final ConnectivityManager connectivityManager
                = (ConnectivityManager) SUtils.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        } else if (activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

}
