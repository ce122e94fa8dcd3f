/*
 * Checks SignatureChecker and ResLoader against a package set up in Robolectric. The signature and
 * installer are written into the package manager, then certificate lookups and raw resource and
 * asset reads are compared with known contents.
 */
package com.solsatra.android.GLUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.solsatra.android.ANMP.GloftD6HM.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest
{
    @Test
    public void certificateLookupAndRawResourceAndAssetReads()
    {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // The installed signature is these four bytes, and the lookup with code 3 must return this
        // exact encoding of them.
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, (byte) 0xFF})};
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");

        assertEquals("AQID/w==", SignatureChecker.getCertificate(context, 3));
        assertEquals("com.android.vending", SignatureChecker.getCertificate(context, 4));
        // Any other code, such as 9, gives an empty result rather than null or an exception.
        assertEquals("", SignatureChecker.getCertificate(context, 9));

        assertEquals("-LogCategoryFilter=Installer\n", new String(ResLoader.getBytes(R.raw.args)));
        assertTrue(ResLoader.getLength("fonts/data_downloader.ttf") > 1000);
        // A missing asset reads as null rather than throwing.
        assertNull(ResLoader.getBytes("missing.bin"));
    }
}
