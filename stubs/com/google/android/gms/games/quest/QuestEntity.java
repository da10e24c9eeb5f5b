package com.google.android.gms.games.quest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Play services' QuestEntity: one quest and the player's progress in it. Its state
 * follows the Play Games API: 1 upcoming, 2 open, 3 accepted, 4 completed, 5 expired, 6 failed.
 */
public class QuestEntity implements Quest, Parcelable
{
	private static final long DAY = 24 * 3600 * 1000L;	// a quest that ends within a day is ending soon
	private final String questId, name, description, iconUrl, bannerUrl;
	public final long start, end;
	public long accepted = -1, updated;
	public final Milestone milestone;

	public QuestEntity(String questId, String name, String description, String iconUrl, String bannerUrl, long start, long end, Milestone milestone)
	{
		this.questId = questId;
		this.name = name;
		this.description = description;
		this.iconUrl = iconUrl;
		this.bannerUrl = bannerUrl;
		this.start = updated = start;
		this.end = end;
		this.milestone = milestone;
	}
	public QuestEntity(QuestEntity q)
	{
		this(q.questId, q.name, q.description, q.iconUrl, q.bannerUrl, q.start, q.end,
				new Milestone(q.milestone.milestoneId, q.milestone.eventId, q.milestone.target, q.milestone.reward));
		accepted = q.accepted;
		updated = q.updated;
		milestone.progress = q.milestone.progress;
		milestone.claimed = q.milestone.claimed;
	}
	public int getState()
	{
		long now = System.currentTimeMillis();
		// The state is worked out from the clock at every call, whereas the real entity keeps the
		// state from its load: with accepted -1 and now past end, this gives 5 at once, with no
		// reload.
		if (accepted < 0) return now < start ? 1 : now < end ? 2 : 5;
		return milestone.progress >= milestone.target ? 4 : now < end ? 3 : 6;
	}
	public boolean isEndingSoon()
	{
		long left = end - System.currentTimeMillis();
		return left > 0 && left <= DAY;
	}
	public boolean isDataValid()
	{
		// Always true, because nothing here can be released.
		return true;
	}
	public String getQuestId()
	{
		return questId;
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
	public String getBannerImageUrl()
	{
		return bannerUrl;
	}
	public Milestone getCurrentMilestone()
	{
		return milestone;
	}
	public long getStartTimestamp()
	{
		return start;
	}
	public long getAcceptedTimestamp()
	{
		return accepted;
	}
	public long getLastUpdatedTimestamp()
	{
		return updated;
	}
	public long getEndTimestamp()
	{
		return end;
	}

	public int describeContents()
	{
		return 0;
	}
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeStringArray(new String[] { questId, name, description, iconUrl, bannerUrl, milestone.milestoneId, milestone.eventId });
		out.writeLongArray(new long[] { start, end, accepted, updated, milestone.target, milestone.progress, milestone.claimed ? 1 : 0 });
		out.writeByteArray(milestone.reward);
	}
	public static final Creator<QuestEntity> CREATOR = new Creator<QuestEntity>()
	{
		public QuestEntity createFromParcel(Parcel in)
		{
			String[] s = in.createStringArray();
			long[] l = in.createLongArray();
			QuestEntity q = new QuestEntity(s[0], s[1], s[2], s[3], s[4], l[0], l[1], new Milestone(s[5], s[6], l[4], in.createByteArray()));
			q.accepted = l[2];
			q.updated = l[3];
			q.milestone.progress = l[5];
			q.milestone.claimed = l[6] != 0;
			return q;
		}
		public QuestEntity[] newArray(int size)
		{
			return new QuestEntity[size];
		}
	};
}
