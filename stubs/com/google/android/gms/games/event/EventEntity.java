package com.google.android.gms.games.event;

import com.google.android.gms.games.Player;

/** Stand-in for Play services' EventEntity: one event of the game and the player's count of it. */
public class EventEntity
{
	private final String eventId, name, description, iconUrl;
	private final Player player;
	/**
	 * This is a public, writable field, whereas the real entity's value only changes on a reload.
	 */
	public long value;

	public EventEntity(String eventId, String name, String description, String iconUrl, Player player)
	{
		this.eventId = eventId;
		this.name = name;
		this.description = description;
		this.iconUrl = iconUrl;
		this.player = player;
	}
	public EventEntity(EventEntity event)
	{
		this(event.eventId, event.name, event.description, event.iconUrl, event.player);
		value = event.value;
	}
	public String getEventId()
	{
		return eventId;
	}
	public String getName()
	{
		return name;
	}
	public String getDescription()
	{
		return description;
	}
	public String getIconImageUrl()
	{
		return iconUrl;
	}
	public Player getPlayer()
	{
		return player;
	}
	public long getValue()
	{
		return value;
	}
	public String getFormattedValue()
	{
		return String.format("%,d", value);
	}
}
