package com.google.android.gms.games.quest;

import java.util.ArrayList;

/** Stand-in for Play services' QuestBuffer: the quests of one load. */
public class QuestBuffer extends ArrayList<QuestEntity>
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
