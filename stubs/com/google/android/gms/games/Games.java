package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.quest.Quests;

/** Stand-in for Play services' Games: the events and quests APIs. */
public final class Games
{
	public static final Events Events = new Events();
	public static final Quests Quests = new Quests();

	public static String getCurrentAccountName(GoogleApiClient client)
	{
		return client.service().account;
	}
}
