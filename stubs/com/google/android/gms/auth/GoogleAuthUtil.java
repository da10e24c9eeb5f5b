package com.google.android.gms.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for Play services' GoogleAuthUtil and the token side of Google's sign-in: a token is
 * issued for an account and cached on the device until it is invalidated.
 */
public class GoogleAuthUtil
{
	private static final HashMap<String, String> cached = new HashMap<String, String>();	// account -> token, on the device
	private static final HashMap<String, String> issued = new HashMap<String, String>();	// token -> account, on the server

	/**
	 * Play services' getToken throws on the main thread and on auth or network errors; this stub
	 * never throws.
	 */
	public static synchronized String getToken(Context context, String account, String scope)
	{
		String token = cached.get(account);
		if (token == null)
		{
			token = UUID.randomUUID().toString();
			cached.put(account, token);
			issued.put(token, account);
		}
		return token;
	}
	public static synchronized void invalidateToken(Context context, String token)
	{
		cached.values().remove(token);
		issued.remove(token);
	}
	// The server's side: the account a live token was issued for, else null
	public static synchronized String accountOf(String token)
	{
		return issued.get(token);
	}
	// The player withdraws the game's access: the server forgets the tokens, the device keeps them
	public static synchronized void revoke(String account)
	{
		issued.values().removeIf(account::equals);
	}
}
