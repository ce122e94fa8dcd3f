/*
 * Stand-in for Google sign-in's token service (a sign-in service, not rebuilt here): the signed-in
 * player's account gets a fresh random access token; any other account is refused. An
 * invalidated token is kept as such.
 */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.games.PlayGamesServer;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class GoogleAuthUtil
{
    public static String getToken(Context context, String account, String scope) throws IOException, GoogleAuthException
    {
        // The scope is ignored and the main thread is allowed, though the real call rejects the
        // main thread.
        if (!PlayGamesServer.account.equals(account)) throw new GoogleAuthException("unknown account " + account);
        return "token-" + UUID.randomUUID();
    }

    public static final Set<String> invalidated = new HashSet<>();

    public static void invalidateToken(Context context, String token)
    {
        invalidated.add(token);
    }
}
