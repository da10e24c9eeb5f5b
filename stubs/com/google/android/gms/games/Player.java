package com.google.android.gms.games;

/** Stand-in for Play services' Player. */
public class Player
{
	private final String displayName;

	/**
	 * Play services' Player is an interface the game never builds; here it is a class built from
	 * one name.
	 */
	public Player(String displayName)
	{
		this.displayName = displayName;
	}
	public String getDisplayName()
	{
		return displayName;
	}
}
