package com.clickteam.special;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for the runtime's shared Play Games client: the one client the player signs in with. */
public class CTGoogleApiClient
{
	public static GoogleApiClient client;	// set by the host

	public static GoogleApiClient getInstance()
	{
		return client;
	}
}
