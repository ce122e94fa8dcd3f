/*
 * Reports how a fixed package name is signed and which package installed it, for callers to
 * compare. getCertificate stores the context and maps a small integer code to one of three
 * results: a digest fingerprint of the first signing certificate, a Base64Coder encoding of that
 * signature's bytes, or the installer package name. Failures end up as the literal string "null"
 * rather than a null reference.
 */
package com.solsatra.android.GLUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureChecker {
    /**
     * Set only by getCertificate; the other public methods read it without a check, so they need a
     * prior getCertificate call.
     */
    private static Context context = null;

    /**
     * Each byte becomes two uppercase hex digits. toHexString sign-extends negatives, so -1 gives
     * "ffffffff", which is cut to its last two digits, "FF"; 5 gives "5", which is padded to "05".
     * The colons added between bytes are stripped at the end, so [5, -1] yields "05FF".
     */
    private static String byte2HexFormatted(byte[] bytes) {
        StringBuilder str = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i]);
            int length = hex.length();
            if (length == 1) hex = "0" + hex;
            if (length > 2) hex = hex.substring(length - 2, length);
            str.append(hex.toUpperCase());
            if (i < (bytes.length - 1)) str.append(':');
        }
        return str.toString().replaceAll(":", "");
    }

    public static String getCertificate(Context context, int code) {
        String hashAlgorithm = "";
        SignatureChecker.context = context;
        // Codes 0 to 2 choose the digest name passed to MessageDigest, 3 and 4 return at once, and
        // any other code gives an empty string.
        switch (code) {
            case 0:
                hashAlgorithm = "MD5";
                break;
            case 1:
                hashAlgorithm = "SHA1";
                break;
            case 2:
                hashAlgorithm = "SHA256";
                break;
            case 3:
                return getPemCertificate();
            case 4:
                return getInstallerPackage();
            default:
                return "";
        }

        return getCertificateFingerprint(hashAlgorithm);
    }

    public static String getCertificateFingerprint(
            String hashAlgorithm) {
        String sig = null;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo("com.solsatra.android.ANMP.GloftD6HM", PackageManager.GET_SIGNATURES);
            byte[] cert = packageInfo.signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory factory = null;
            try {
                factory = CertificateFactory.getInstance("X509");
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            X509Certificate certificate = null;
            try {
                certificate = (X509Certificate) factory.generateCertificate(input);
            } catch (CertificateException e) {
                e.printStackTrace();
            }

            try {
                // The digest is taken over the certificate's encoded form; an unknown algorithm
                // name or an encoding failure only prints a trace and leaves sig null.
                sig = byte2HexFormatted(MessageDigest.getInstance(hashAlgorithm).digest(certificate.getEncoded()));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        if(sig == null) sig = "null";

        return sig;
    }

    public static String getInstallerPackage() {
        String installer = context.getPackageManager().getInstallerPackageName("com.solsatra.android.ANMP.GloftD6HM");
        if(installer == null)  installer = "null";
        return installer;
    }

    public static String getPemCertificate() {
        String pem = null;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo("com.solsatra.android.ANMP.GloftD6HM", PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            // Only the first signature is encoded, and no PEM header lines are added, just the
            // Base64Coder output as text.
            pem = new String(Base64Coder.encode(signatures[0].toByteArray()));

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        if(pem == null) pem = "null";
        return pem;

    }
}
