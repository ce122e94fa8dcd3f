/*
 * The engine stand-in for the billing key's native: it reads the Base64 X.509 key it is given into
 * a PublicKey (or null when it is none). The verdict on a purchase's signature stays Security.v's.
 */
package engine;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solsatra.android.iab.Security")
public class ShadowSecurity
{
    @Implementation
    protected static PublicKey gk(String base64EncodedKey)
    {
        Engine.told("Security.gk");
        try
        {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64EncodedKey)));
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
