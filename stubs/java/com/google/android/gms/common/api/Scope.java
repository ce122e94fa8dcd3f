/* Stand-in for Google Play services' OAuth scope (see games/Games). */
package com.google.android.gms.common.api;

public final class Scope
{
    private final String uri;

    public Scope(String uri) { this.uri = uri; }
}
