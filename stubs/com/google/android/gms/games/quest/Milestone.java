package com.google.android.gms.games.quest;

/** Stand-in for Play services' Milestone: a quest's goal on one event, and the player's progress. */
public class Milestone
{
	public final String milestoneId, eventId;
	public final long target;
	public final byte[] reward;
	public long progress;
	public boolean claimed;

	/**
	 * Play services' Milestone is an interface; here it is a class whose progress anyone may
	 * write.
	 */
	public Milestone(String milestoneId, String eventId, long target, byte[] reward)
	{
		this.milestoneId = milestoneId;
		this.eventId = eventId;
		this.target = target;
		this.reward = reward;
	}
	public String getMilestoneId()
	{
		return milestoneId;
	}
	public long getCurrentProgress()
	{
		return progress;
	}
	public long getTargetProgress()
	{
		return target;
	}
	public byte[] getCompletionRewardData()
	{
		return reward;
	}
}
