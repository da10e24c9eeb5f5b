package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/** Stand-in for Play services' Events API, over the Play Games service stand-in. */
public class Events
{
	public interface LoadEventsResult extends Result
	{
		EventBuffer getEvents();
	}

	/**
	 * forceReload is ignored and the copy is always taken at call time, unlike the real
	 * asynchronous load.
	 */
	public PendingResult<LoadEventsResult> load(GoogleApiClient client, boolean forceReload)
	{
		EventBuffer buffer = new EventBuffer();
		for (EventEntity e : client.service().events.values()) buffer.add(new EventEntity(e));
		return new PendingResult<LoadEventsResult>(new LoadEventsResult()
		{
			public Status getStatus()
			{
				return new Status(0);
			}
			public EventBuffer getEvents()
			{
				return buffer;
			}
		});
	}
	public void increment(GoogleApiClient client, String eventId, int incrementAmount)
	{
		client.service().increment(eventId, incrementAmount);
	}
}
