package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.games.event.EventEntity;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestEntity;
import com.google.android.gms.games.quest.QuestUpdateListener;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

/**
 * Stand-in for the Play Games service: it holds the game's events and quests and one player's
 * progress, and follows the quest rules of the Play Games API. Not Google's code.
 */
public class GamesService
{
	public final String account;
	public final Player player;
	public final LinkedHashMap<String, EventEntity> events = new LinkedHashMap<String, EventEntity>();
	public final LinkedHashMap<String, QuestEntity> quests = new LinkedHashMap<String, QuestEntity>();
	public QuestUpdateListener listener;

	public GamesService(String account, String playerName)
	{
		this.account = account;
		player = new Player(playerName);
	}
	// The game's setup
	public void addEvent(String id, String name, String description, String iconUrl)
	{
		events.put(id, new EventEntity(id, name, description, iconUrl, player));
	}
	public void addQuest(String id, String name, String description, String iconUrl, String bannerUrl,
			String eventId, long target, String reward, long start, long end)
	{
		Milestone m = new Milestone(id + "/1", eventId, target, reward.getBytes(StandardCharsets.UTF_8));
		quests.put(id, new QuestEntity(id, name, description, iconUrl, bannerUrl, start, end, m));
	}

	// An accepted quest whose milestone tracks the event progresses with it; at its target it is completed
	public void increment(String eventId, long value)
	{
		EventEntity e = events.get(eventId);
		if (e == null) return;
		e.value += value;
		for (QuestEntity q : quests.values())
		{
			if (q.getState() != 3 || !q.milestone.eventId.equals(eventId)) continue;
			q.milestone.progress = Math.min(q.milestone.target, q.milestone.progress + value);
			q.updated = System.currentTimeMillis();
			if (q.getState() != 4 || listener == null) continue;
			QuestUpdateListener l = listener;
			QuestEntity done = new QuestEntity(q);
			new Handler(Looper.getMainLooper()).post(() -> l.onQuestCompleted(done));
		}
	}
	// Selectors 1-6 pick states; 101 completed quests not yet claimed, 102 accepted quests ending soon.
	// Sort order 1 puts the quests that end soonest first, 0 the most recently updated.
	public QuestBuffer load(int[] selectors, int sortOrder)
	{
		QuestBuffer buffer = new QuestBuffer();
		for (QuestEntity q : quests.values())
		{
			int state = q.getState();
			for (int s : selectors)
			{
				if (s == state || s == 101 && state == 4 && !q.milestone.claimed || s == 102 && state == 3 && q.isEndingSoon())
				{
					buffer.add(new QuestEntity(q));
					break;
				}
			}
		}
		buffer.sort((a, b) -> sortOrder == 1 ? Long.compare(a.end, b.end) : Long.compare(b.updated, a.updated));
		return buffer;
	}
	// Only an open quest can be accepted; null when refused
	public QuestEntity accept(String questId)
	{
		QuestEntity q = quests.get(questId);
		if (q == null || q.getState() != 2) return null;
		q.accepted = q.updated = System.currentTimeMillis();
		return new QuestEntity(q);
	}
	// A completed quest's milestone can be claimed once; null when refused
	public QuestEntity claim(String questId, String milestoneId)
	{
		QuestEntity q = quests.get(questId);
		if (q == null || q.getState() != 4 || q.milestone.claimed || !q.milestone.milestoneId.equals(milestoneId)) return null;
		q.milestone.claimed = true;
		q.updated = System.currentTimeMillis();
		return new QuestEntity(q);
	}
	// Management: the event's count goes back to zero, each quest that tracks it to before it was accepted
	public void reset(EventEntity e)
	{
		e.value = 0;
		for (QuestEntity q : quests.values())
		{
			if (!q.milestone.eventId.equals(e.getEventId())) continue;
			q.accepted = -1;
			q.updated = q.start;
			q.milestone.progress = 0;
			q.milestone.claimed = false;
		}
	}
}
