package com.google.android.gms.common.api;

import android.content.Context;
import com.google.android.gms.games.GamesService;

/**
 * Stand-in for Play services' GoogleApiClient: the player's session with the Play Games service
 * stand-in. Sign-in is not rebuilt: connect() signs the player in.
 */
public class GoogleApiClient
{
	public final Context context;
	private final GamesService service;
	private boolean connected;

	public GoogleApiClient(Context context, GamesService service)
	{
		this.context = context;
		this.service = service;
	}
	/**
	 * Connects at once with no callbacks, unlike Play services, where connect() is asynchronous.
	 */
	public void connect()
	{
		connected = true;
	}
	public void disconnect()
	{
		connected = false;
	}
	public boolean isConnected()
	{
		return connected;
	}
	// The service, for a call; as in Play services, a call needs a connected client
	public GamesService service()
	{
		if (!connected) throw new IllegalStateException("GoogleApiClient is not connected yet.");
		return service;
	}
}
