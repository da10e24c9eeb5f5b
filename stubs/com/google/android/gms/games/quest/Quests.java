package com.google.android.gms.games.quest;

import android.content.Intent;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' Quests API, over the Play Games service stand-in. Its screens are
 * intents for the quests screen stand-in that the host plays.
 */
public class Quests
{
	public static final int[] SELECT_ALL_QUESTS = { 1, 2, 3, 4, 101, 5, 102, 6 };
	public static final String ACTION_SHOW_QUESTS = "com.google.android.gms.games.SHOW_QUESTS";
	private static final String[] STATES = { "", "upcoming", "open", "accepted", "completed", "expired", "failed" };

	public interface LoadQuestsResult extends Result
	{
		QuestBuffer getQuests();
	}
	public interface AcceptQuestResult extends Result
	{
		Quest getQuest();
	}
	public interface ClaimMilestoneResult extends Result
	{
		Quest getQuest();
	}
	// The answer of a load, an accept or a claim: nothing and a failed status when refused
	static class QuestResult implements LoadQuestsResult, AcceptQuestResult, ClaimMilestoneResult
	{
		private final QuestBuffer quests;
		private final Quest quest;

		QuestResult(QuestBuffer quests, Quest quest)
		{
			this.quests = quests;
			this.quest = quest;
		}
		public Status getStatus()
		{
			return new Status(quests == null && quest == null ? 8 : 0);
		}
		public QuestBuffer getQuests()
		{
			return quests;
		}
		public Quest getQuest()
		{
			return quest;
		}
	}

	public PendingResult<LoadQuestsResult> load(GoogleApiClient client, int[] questSelectors, int sortOrder, boolean forceReload)
	{
		return new PendingResult<LoadQuestsResult>(new QuestResult(client.service().load(questSelectors, sortOrder), null));
	}
	public PendingResult<AcceptQuestResult> accept(GoogleApiClient client, String questId)
	{
		return new PendingResult<AcceptQuestResult>(new QuestResult(null, client.service().accept(questId)));
	}
	public PendingResult<ClaimMilestoneResult> claim(GoogleApiClient client, String questId, String milestoneId)
	{
		return new PendingResult<ClaimMilestoneResult>(new QuestResult(null, client.service().claim(questId, milestoneId)));
	}
	public void showStateChangedPopup(GoogleApiClient client, String questId)
	{
		QuestEntity q = client.service().quests.get(questId);
		// This shows a plain toast with the state word, where the real call shows the Play Games
		// popup for the quest.
		Toast.makeText(client.context, "Quest " + STATES[q.getState()] + ": " + q.getName(), Toast.LENGTH_LONG).show();
	}
	public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors)
	{
		client.service();
		// This intent is not Play Games' quest screen: the host's own screen reads its action and
		// extras.
		return new Intent(ACTION_SHOW_QUESTS).putExtra("selectors", questSelectors);
	}
	public Intent getQuestIntent(GoogleApiClient client, String questId)
	{
		client.service();
		return new Intent(ACTION_SHOW_QUESTS).putExtra("questId", questId);
	}
	public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener)
	{
		client.service().listener = listener;
	}
	public void unregisterQuestUpdateListener(GoogleApiClient client)
	{
		client.service().listener = null;
	}
}
