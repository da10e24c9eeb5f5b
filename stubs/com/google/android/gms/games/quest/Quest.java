package com.google.android.gms.games.quest;

/** Stand-in for Play services' Quest. */
public interface Quest
{
	/**
	 * Only three of the real interface's methods are declared.
	 */
	String getQuestId();
	String getName();
	Milestone getCurrentMilestone();
}
