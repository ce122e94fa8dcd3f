/* Stand-in for Google Play services' status (see games/Games): 0 is success. */
package com.google.android.gms.common.api;

public final class Status
{
    private final int code;

    public Status(int code) { this.code = code; }

    public int getStatusCode() { return code; }

    /**
     * Only 0 counts as success here, whereas Play services also counts negative codes.
     */
    public boolean isSuccess() { return code == 0; }
}
