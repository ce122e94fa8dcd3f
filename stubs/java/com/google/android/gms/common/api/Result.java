/* Stand-in for Google Play services' call result (see games/Games). */
package com.google.android.gms.common.api;

public interface Result
{
    Status getStatus();
}
