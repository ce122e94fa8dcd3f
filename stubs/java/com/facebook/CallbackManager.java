/* Stand-in for the Facebook SDK's callback manager (see FacebookSdk): it keeps the results it is
 * handed ("request result"), and claims those of the SDK's own request codes (64206 to 64210). */
package com.facebook;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public interface CallbackManager
{
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory
    {
        public static final List<String> handed = new ArrayList<>();

        public static CallbackManager create()
        {
            return (requestCode, resultCode, data) -> {
                handed.add(requestCode + " " + resultCode);
                // Claims these codes even with no callback registered for them, unlike the SDK's
                // manager.
                return requestCode >= 64206 && requestCode <= 64210;
            };
        }
    }
}
