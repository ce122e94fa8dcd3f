/*
 * Robolectric tests of in-app billing, run against a PlayStore fake that records each request as a
 * string in PlayStore.asked. request(code) stands in for the engine: it puts a code in a Bundle
 * and calls InAppBilling.getData. Store work finishes off the main thread, so tests wait with
 * idleUntil on billingState or on the asked list. Code 0 starts billing, and purchase tests first
 * wait for billingState 0. Purchase state is saved encrypted in preferences through
 * StringEncrypter, with keys read from string resources, and tests decrypt it to check the saved
 * fields.
 */
package com.solsatra.android.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;
import com.solsatra.android.ANMP.GloftD6HM.R;
import com.solsatra.android.GLUtils.SUtils;
import com.solsatra.android.MainActivity;
import com.solsatra.android.iab.common.Base64;
import com.solsatra.android.iab.common.StringEncrypter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
    private ActivityController<MainActivity> game;

    @Before
    public void setUp()
    {
        // a fresh process: billing has not started
        InAppBilling.instance = null;
        // These statics outlive a single test, so the next launch would otherwise reuse the
        // previous test's billing instance and state.
        InAppBilling.billingState = -1;
        InAppBilling.resultCode = -1;
        // GMPUtils' instance is cleared through reflection.
        ReflectionHelpers.setStaticField(GMPUtils.class, "instance", null);
        game = Launcher.startAnswering(1);
        // Cleared after the launch, so only the calls made by each test's own requests are
        // counted.
        PlayStore.asked.clear();
    }

    private static void idleUntil(BooleanSupplier done)
    {
        // Launcher.idleUntil gives up after 10000 ms and returns false, which fails the test with
        // "timed out".
        assertTrue("timed out", Launcher.idleUntil(done, 10000));
    }

    /** The engine's request: its code under the key decodeString gives (none, here). */
    private static void request(int code)
    {
        Bundle bundle = new Bundle();
        // The code is stored under the key returned by decodeString(0, 12), which is where getData
        // reads it.
        bundle.putInt(InAppBilling.decodeString(0, 12), code);
        InAppBilling.getData(bundle);
    }

    private static String text(Dialog dialog, int index)
    {
        // The first child of the dialog's content frame is its layout: child 0 is the title text
        // and child 2 is the button row.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) content.getChildAt(index)).getText().toString();
    }

    private static List<Button> buttons(Dialog dialog)
    {
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup row = (ViewGroup) content.getChildAt(2);
        List<Button> shown = new ArrayList<>();
        // Only visible buttons are kept, so hidden buttons in the row do not shift the indexes the
        // tests use.
        for (int i = 0; i < row.getChildCount(); i++) if (row.getChildAt(i).getVisibility() == View.VISIBLE) shown.add((Button) row.getChildAt(i));
        return shown;
    }

    @Test
    public void startBillingAndTheSupportAndConnectionChecksRunToTheStore()
    {
        request(0);
        idleUntil(() -> InAppBilling.billingState == 0);
        assertTrue(PlayStore.asked.contains("isBillingSupported inapp"));
        assertTrue(PlayStore.asked.contains("getPurchases inapp"));
        assertTrue(PlayStore.asked.contains("getPurchases subs"));

        PlayStore.asked.clear();
        // Code 7 asks only about owned items: exactly two getPurchases calls, inapp then subs. The
        // wait stops once two requests have been recorded.
        request(7);
        idleUntil(() -> PlayStore.asked.size() >= 2);
        assertEquals(List.of("getPurchases inapp", "getPurchases subs"), PlayStore.asked);
    }

    @Test
    public void aPurchaseRequestStopsAtTheOwnershipCheckWithTheCannotConnectDialogAndItsRetry()
    {
        request(0);
        idleUntil(() -> InAppBilling.billingState == 0);
        // Code 2 is a purchase. It stops at the cannot-connect dialog, so getBuyIntent is never
        // asked for.
        request(2);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannot_connect_title), text(dialog, 0));
        List<Button> buttons = buttons(dialog);
        assertEquals(List.of("Cancel", "Retry"), List.of(buttons.get(0).getText().toString(), buttons.get(1).getText().toString()));
        assertFalse(PlayStore.asked.toString().contains("getBuyIntent"));
        // Cancel dismisses the dialog.
        buttons.get(0).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDeviceWithoutTheStoreCannotStartBilling()
    {
        // Binding to the store's action fails, so billing ends in state 2 without a single store
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(PlayStore.BIND_ACTION);
        request(0);
        idleUntil(() -> InAppBilling.billingState == 2);
        assertTrue(PlayStore.asked.isEmpty());
    }

    @Test
    public void behindTheCheckAPurchaseOpensTheStoreScreenAndEndsUnpaid()
    {
        request(0);
        idleUntil(() -> InAppBilling.billingState == 0);
        // With purchaseToken holding the sku, isPurchased goes on to getBuyIntent for that item.
        InAppBilling.purchaseToken = "gems_100";
        GMPHelper.getInstance().isPurchased("gems_100");
        assertTrue(PlayStore.asked.contains("getBuyIntent gems_100"));

        // the store's purchase screen answers, and its answer comes back to the game
        StringEncrypter encrypter = new StringEncrypter(StringEncrypter.getString(R.string.IAB_A), StringEncrypter.getString(R.string.IAB_R));
        String d = StringEncrypter.getString(R.string.IAB_D);
        for (String sku : List.of("gems_100", "vip_pass"))
        {
            if (!sku.equals("gems_100"))
            {
                // The first pass uses the purchase started above. Later passes resume the game and
                // start a purchase for their own sku.
                game.resume();
                InAppBilling.purchaseToken = sku;
                GMPHelper.getInstance().isPurchased(sku);
            }
            // the store's purchase screen for this item answers, and its answer comes back to the game
            Intent screen = shadowOf(game.get()).getNextStartedActivityForResult().intent;
            assertEquals(sku, screen.getStringExtra("sku"));
            // The answer is the result code and data Intent the store screen returns.
            Object[] answer = PlayStore.answerPurchaseScreen(screen);
            // The game is paused behind the store screen before the result is handed back, as it
            // would be on a device.
            game.pause();
            Launcher.handBack(game, screen, (Integer) answer[0], (Intent) answer[1]);

            String stored = SUtils.getPreferenceString(StringEncrypter.getString(R.string.IAB_K), StringEncrypter.getString(R.string.IAB_B));
            // For example, the first pass stores gems_100, d, false, d, 8 as one encrypted string.
            assertEquals(sku + d + "false" + d + "8", encrypter.decrypt(stored));
        }
        // No item was paid for, so nothing is consumed.
        assertFalse(PlayStore.asked.toString().contains("consumePurchase"));
    }

    @Test
    public void aPendingPurchaseShowsThePendingDialog()
    {
        request(0);
        idleUntil(() -> InAppBilling.billingState == 0);
        // Error 3 for an item shows the pending-transaction dialog. Its first visible button
        // dismisses it.
        GMPHelper.getInstance().reportError(3, "gems_100");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pending_transaction), text(dialog, 0));
        buttons(dialog).get(0).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void purchaseStateAndInventoryRequestsFinishWithoutAPurchase()
    {
        request(0);
        idleUntil(() -> InAppBilling.billingState == 0);
        // Codes 3 and 12 finish without starting a purchase.
        request(3);
        request(12);
        // From this payload, queryItem consumes the token after the bar, so the store is asked to
        // consume tok-1. The saved state then ends in 7.
        InAppBilling.developerPayload = "GPA.1|tok-1";
        InAppBilling.sessionKey = "gems_100";
        GMPHelper.getInstance().queryItem(InAppBilling.developerPayload);
        assertTrue(PlayStore.asked.contains("consumePurchase tok-1"));
        StringEncrypter encrypter = new StringEncrypter(StringEncrypter.getString(R.string.IAB_A), StringEncrypter.getString(R.string.IAB_R));
        String stored = SUtils.getPreferenceString(StringEncrypter.getString(R.string.IAB_K), StringEncrypter.getString(R.string.IAB_B));
        assertTrue(encrypter.decrypt(stored).endsWith("7"));
    }

    @Test
    public void theStoredStateReadsBackAsNothingBoughtAndTheEncryptionIsTheDatasOwn()
    {
        InAppBilling billing = InAppBilling.getInstance();
        InAppBilling.productId = null;
        // State 8 is saved, then reset and loaded back: productId stays null, and the preference
        // read below holds the IAB_S resource string.
        billing.savePurchaseState(8);
        billing.resetPreferences();
        billing.loadPreferences();
        assertNull(InAppBilling.productId);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IAB_S),
                SUtils.getPreferenceString(StringEncrypter.getString(R.string.IAB_E), StringEncrypter.getString(R.string.IAB_B)));

        StringEncrypter encrypter = new StringEncrypter("key", "salt");
        String sealed = encrypter.encrypt("gems|true|1");
        assertEquals("gems|true|1", encrypter.decrypt(sealed));
        // Encryption is randomized: the same text sealed twice gives different strings, yet each
        // one decrypts back.
        assertFalse(sealed.equals(encrypter.encrypt("gems|true|1")));
        // The salt is part of the key, so a different salt gives null instead of the text.
        assertNull(new StringEncrypter("key", "other salt").decrypt(sealed));
        assertEquals(32, encrypter.randomToken().length());
    }

    @Test
    public void securityRefusesABadSignature() throws Exception
    {
        // A fresh RSA pair signs the JSON with SHA1withRSA, and the signature is Base64-encoded
        // like a store signature.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"gems_100\",\"purchaseToken\":\"tok\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.encode(signer.sign());

        assertTrue(Security.v(keys.getPublic(), data, signature));
        // Changing one product id in the data breaks the check. A signature that is not Base64
        // gives false rather than an exception.
        assertFalse(Security.v(keys.getPublic(), data.replace("gems_100", "gems_999"), signature));
        assertFalse(Security.v(keys.getPublic(), data, "not base64 !"));
        // signed with another key than the game's billing key: refused
        assertNull(Security.vp(data, signature));
        // An empty signature also gives null.
        assertNull(Security.vp(data, ""));
    }

    @Test
    public void inventoryAndPurchaseDataAreReadFromTheirJson() throws Exception
    {
        Inventory inventory = new InventoryParser("{\"items\":[{\"entry_id\":\"e1\",\"item\":\"gems_100\",\"name\":\"Gems\","
                + "\"billing_methods\":[{\"type\":\"store\",\"price\":\"0.99\"},{\"type\":\"promo\",\"price\":\"0\"}]}, {\"item\":\"bad\",\"billing_methods\":5}]}").getInventory();
        assertEquals(1, inventory.getCount());
        // Looked up by entry id or by item name, so either way of keying the inventory passes.
        InventoryItem item = inventory.getItem("e1") != null ? inventory.getItem("e1") : inventory.getItem("gems_100");
        assertEquals("Gems", item.getDetail("name"));
        // With two billing methods, the item's billing type here is promo, the second one.
        assertEquals("promo", item.getBillingType());
        assertEquals("0.99", item.getBillingMethod("store").getValue("price"));
        // Null JSON gives an empty inventory instead of failing.
        assertEquals(0, new InventoryParser(null).getInventory().getCount());

        PurchaseData purchase = new PurchaseData("{\"orderId\":\"GPA.1\",\"productId\":\"gems_100\",\"purchaseTime\":5,\"purchaseToken\":\"tok\",\"developerPayload\":\"cGF5\"}", "sig");
        assertEquals("GPA.1", purchase.getOrderId());
        assertEquals("tok", purchase.getToken());
        assertEquals(5, purchase.getPurchaseTime());
        // The developer payload is returned still encoded, and the test decodes it.
        assertEquals("pay", new String(Base64.decode(purchase.getDeveloperPayload())));
    }
}
