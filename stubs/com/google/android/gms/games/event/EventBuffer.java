package com.google.android.gms.games.event;

import java.util.ArrayList;

/** Stand-in for Play services' EventBuffer: the events of one load. */
public class EventBuffer extends ArrayList<EventEntity>
{
	public int getCount()
	{
		return size();
	}
	public void close()
	{
		clear();
	}
}
