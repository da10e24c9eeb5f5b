/*
 * Connects Google Play Games quests and events to the host runtime's actions, conditions and
 * expressions. Actions start calls on the Games API. Their results come back in callbacks that
 * fill the events and quests SparseArrays, or that set actualQuestId, reward and the error fields.
 * These callbacks then raise a numbered condition through ho.pushEvent. Expressions read these
 * arrays and fields by index, so a read action and its condition must come before any index
 * expressions, and quests must be read before a claim. The quest UI runs through
 * startActivityForResult with INBOXCLOSED, and onActivityResult and continueRunObject together
 * turn its return into the UI-closed condition.
 */
package Extensions;

import Actions.CActExtension;

import Conditions.CCndExtension;

import Expressions.CValue;

import RunLoop.CCreateObjectInfo;

import Runtime.Log;
import Runtime.MMFRuntime;

import Services.CBinaryFile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.event.EventEntity;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestEntity;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

/**
 * Implements QuestUpdateListener so that onQuestCompleted is called once
 * registerQuestUpdateListener has been called with this object; regListener tracks whether that
 * registration happened.
 */
public class CRunGPGQuests extends CRunExtension implements QuestUpdateListener
{
	/**
	 * Condition numbers passed to pushEvent or activityEvent and routed by condition(); they must
	 * stay equal to the case labels there.
	 */
	public static final int CNDEVENTSREAD = 0;
	public static final int CNDQUESTSREAD = 1;
	public static final int CNDQUESTACCEPTED = 2;
	public static final int CNDQUESTFINISHED = 3;
	public static final int CNDQUESTUICLOSE = 4;
	public static final int CNDDATAREWARD = 5;
	public static final int CNDONERROR = 6;

	/**
	 * Returned by getNumberOfConditions, so it must stay one above the highest condition number (6
	 * + 1 = 7).
	 */
	public static final int CND_LAST = 7;
	
	/**
	 * Action numbers routed by action(); a number with no case does nothing.
	 */
	public static final int ACTREADEVENTS = 0;
	public static final int ACTSUBMITEVENTS = 1;
	public static final int ACTREADQUESTS = 2;
	public static final int ACTSHOWQUESTS = 3;
	public static final int ACTSHOWQUEST = 4;
	public static final int ACTACCEPTQUEST = 5;
	public static final int ACTCLAIMQUEST = 6;
	public static final int ACTRESETQUEST = 7;
	public static final int ACTRESETALLQUEST = 8;
	
	/**
	 * Expression numbers routed by expression(); they are declared out of numeric order
	 * (EXPREWDATA is 16), which is fine since the switch keys on values, but every value must stay
	 * unique.
	 */
	public static final int EXPERRORVALUE = 0;
	public static final int EXPERRORSTRING = 1;
	public static final int EXPGETQUESTQTY = 2;
	public static final int EXPGETQUESTID = 3;
	public static final int EXPGETQUESTNAME = 4;
	public static final int EXPGETQUESTDESC = 5;
	public static final int EXPGETQUESTICON = 6;
	public static final int EXPGETQUESTBANNER = 7;
	public static final int EXPGETQUESTSTATE = 8;
	public static final int EXPGETQUESTCURRENT = 9;
	public static final int EXPGETQUESTTARGET = 10;
	public static final int EXPGETQUESTENDS = 11;
	public static final int EXPREWDATA = 16;
	public static final int EXPGETQUESTSTARTTIME = 12;
	public static final int EXPGETQUESTACCEPTTIME = 13;
	public static final int EXPGETQUESTUPDATETIME = 14;
	public static final int EXPGETQUESTENDTIME = 15;
	public static final int EXPGETEVENTQTY = 17;
	public static final int EXPGETEVENTID = 18;
	public static final int EXPGETEVENTNAME = 19;
	public static final int EXPGETEVENTDESC = 20;
	public static final int EXPGETEVENTICON = 21;
	public static final int EXPGETEVENTPLAYER = 22;
	public static final int EXPGETEVENTFVALUE = 23;
	public static final int EXPGETEVENTRVALUE = 24;
	public static final int EXPGETLASTQUESTID = 25;
		
	/**
	 * Bit tested against wFlags in onQuestCompleted; when set, a completed quest's current
	 * milestone is claimed without an action.
	 */
	public static final int CLAIM_AUTO = 1;
	//Google API client
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Request code given to startActivityForResult and matched in onActivityResult; the same value
	 * is also stored in returnRunCode as the marker that continueRunObject checks.
	 */
	private static final int INBOXCLOSED = 1204897;
	/**
	 * Completion reward data of the last successful claim, decoded as UTF-8; it stays empty until
	 * a claim succeeds and is then kept until the next one.
	 */
	private String reward = "";
	//Callback for load events on client
	private static EventCallback ec;
	/**
	 * Both callbacks are static, so each createRunObject replaces them with callbacks bound to the
	 * most recently created object.
	 */
	private static QuestCallback qc;
	/**
	 * True once this object is registered as quest update listener; read and show actions register
	 * lazily when it is false, and destroyRunObject unregisters only when it is true.
	 */
	private boolean regListener = false;
	/**
	 * Set only when SuspendAutoEnd itself cleared the auto quit flag, so RestoreAutoEnd turns the
	 * flag back on only if this object turned it off.
	 */
	private boolean appEndOn = false;
	/**
	 * String resource id looked up by name when the object is constructed; passed to
	 * showActivityResultError when sign-in fails.
	 */
	int signin_other_error = MMFRuntime.inst.getStringResourceByName("signin_other_error");
	//list of loaded events on client
	private SparseArray<EventEntity> events;
	//list of loaded quests on client
	private SparseArray<QuestEntity> quests;
	/**
	 * Counts copied from the last load callback; they match the array sizes right after a load.
	 */
	private int eventsQty;
	private int questsQty;
	/**
	 * Id of the last quest touched by an action or callback; null until the first one, and ""
	 * after a reset of all quests; expGetLastQuestID turns null into "".
	 */
	private String actualQuestId;
	//number of error
	private int Error;
	//string description of the error
	private String szError;
	//returned code after the return is done
	private int returnRunCode;
	//Object flags, CLAIM_AUTO claims finished quests automatically
	private int wFlags;
	/**
	 * One CValue reused by every expression method, so each call overwrites the previous result
	 * and the caller must use it before asking for the next expression.
	 */
	private CValue expRet=new CValue();
    
	/**
	 * Looks the client class up by name and calls its static no-argument getInstance through
	 * reflection. Any exception, such as a missing class or method, is printed and null is
	 * returned, which is why every action tests mGoogleApiClient for null before use.
	 */
	GoogleApiClient instanceGoogleApiClient()
    {
    	Class<?> cl = null;
		try 
		{
	        cl = Class.forName("com.clickteam.special.CTGoogleApiClient");
	        if (cl != null) 
	        {
				Method m = cl.getDeclaredMethod("getInstance", (Class<?>[]) null);
				return (GoogleApiClient)m.invoke(null, (Object[]) null);						
	        }
		} 
		catch (Exception e) 
		{
        	e.printStackTrace();
		}		
		return null;
    }

	/**
	 * Called at the end of onActivityResult; it does nothing unless appEndOn shows that
	 * SuspendAutoEnd cleared the flag.
	 */
	private void RestoreAutoEnd()
	{
		if ( appEndOn == true )
 		{
			appEndOn = false;
			MMFRuntime.inst.app.hdr2Options |= 0x400;	// turn ON auto quit flag
 		}
	}
	/**
	 * Clears bit 0x400 of hdr2Options before the quest UI opens, for example 0x0C00 becomes
	 * 0x0800. If the app is null or the bit is already off, appEndOn stays false, and
	 * RestoreAutoEnd later leaves the options untouched.
	 */
	private void SuspendAutoEnd()
	{
		if (appEndOn == false && MMFRuntime.inst.app != null && (MMFRuntime.inst.app.hdr2Options & 0x400) != 0)
		{
			appEndOn = true;
			MMFRuntime.inst.app.hdr2Options &= ~0x400;	// turn OFF auto quit flag
		}
	}

	/**
	 * Reads the object's stored data in order: four shorts that are skipped, then the flags short.
	 * The reads must stay in this order because each readShort moves through the file. It then
	 * builds the client, the callbacks and empty lists, and resets the quest id and error state.
	 */
	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob,	int version) 
	{
		// Skip to flags
		file.readShort();				// Reserved
		// Skipped values; each read only advances the file position.
		file.readShort();
		file.readShort();
		file.readShort();

		// Only the CLAIM_AUTO bit of these flags is used, in onQuestCompleted.
		wFlags = file.readShort();
		//Init Google API on this object
		mGoogleApiClient = instanceGoogleApiClient();
		//Init Callbacks
		ec = new EventCallback();
		// The two callbacks must exist before any read action, since loadAndListEvents and
		// loadAndListQuests pass them to setResultCallback.
		qc = new QuestCallback();
		//Callbacks for claim and accept results
		mClaimMilestoneResultCallback =
                new ResultCallback<Quests.ClaimMilestoneResult>() {
                    @Override
                    public void onResult(Quests.ClaimMilestoneResult result) {
                        // Routes the claim result to onMilestoneClaimed, which sets reward or the
                        // error fields.
                        onMilestoneClaimed(result);
                    }
                };
        mAcceptQuestResultCallback =
                new ResultCallback<Quests.AcceptQuestResult>() {
                    @Override
                    public void onResult(Quests.AcceptQuestResult result) {
                        // Routes the accept result to onAcceptQuest.
                        onAcceptQuest(result);
                    }
                };
                
		//Register listener for changes in quests
		regListener = false;
        // Registers now only if the client is already connected; otherwise the read and show
        // actions register later.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) 
        {
			Games.Quests.registerQuestUpdateListener(mGoogleApiClient, this);
			regListener = true;
        }
        //List for all events created
        events = new SparseArray<EventEntity>();
        //List for all quests created
        quests = new SparseArray<QuestEntity>();
        // A null quest id is reported as "" by expGetLastQuestID.
        actualQuestId = null;
        szError = "";
        Error = 0;
		return false;
	}
	/**
	 * The lists are set to null first, so a load result that arrives after destruction finds them
	 * null and only closes its buffer. Unregistering happens only if this object registered and
	 * the client is still connected.
	 */
	public void destroyRunObject(boolean bFast)
	{
        events = null;
        quests = null;
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && regListener) 
        {
			Games.Quests.unregisterQuestUpdateListener(mGoogleApiClient);
        }	
	}
	public int handleRunObject()
	{
		// Nothing runs per frame; all work is driven by actions and callbacks.
		return REFLAG_DISPLAY;
	}
	public void pauseRunObject() 
	{
	}
	/**
	 * After the quest UI has returned, onActivityResult has left INBOXCLOSED here. This raises the
	 * UI-closed condition once and then clears the code so that a later resume does not raise it
	 * again.
	 */
	public void continueRunObject() 
	{
		if (returnRunCode == INBOXCLOSED) ho.pushEvent(CNDQUESTUICLOSE, 0);
		returnRunCode = 0;
	}

	/**
	 * Handles only the INBOXCLOSED request. On RESULT_OK the quest in the extras decides the step:
	 * state 3 shows the state popup, records the id and raises the accepted condition, while state
	 * 4 claims the current milestone. RestoreAutoEnd runs for every request code that reaches the
	 * end.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == INBOXCLOSED) 
		{
			if (resultCode == Activity.RESULT_OK) 
			{
				// The selected quest is returned in the intent extras
				if (data == null)
				{
					// Returning here skips both the returnRunCode assignment and RestoreAutoEnd
					// below.
					return;
				}
				
				Bundle extras = data.getExtras();
				QuestEntity mQuest = extras.getParcelable("quest");
				if (mQuest.isDataValid() == true)
				{
					if (mQuest.getState() == 3)	// accepted
					{
						//Show that the quest was accepted
						Games.Quests.showStateChangedPopup(mGoogleApiClient, mQuest.getQuestId());
						actualQuestId = mQuest.getQuestId();
						ho.activityEvent(CNDQUESTACCEPTED, 0);
					}
				}
				// A separate test, but a quest has only one state, so at most one of the two
				// branches acts.
				if (mQuest.isDataValid() == true)
				{
					if (mQuest.getState() == 4)	// completed
					{
						//Claim the completed quest
						actualQuestId = mQuest.getQuestId();
						// Claims the quest's current milestone; the outcome reaches
						// onMilestoneClaimed, which raises the reward or error condition.
						Games.Quests.claim(mGoogleApiClient, mQuest.getQuestId(), mQuest.getCurrentMilestone().getMilestoneId()).setResultCallback(mClaimMilestoneResultCallback);
					}
				}
			} 
			else if (resultCode == Activity.RESULT_CANCELED) 
			{
				// User canceled.
			} 
			else if (resultCode == 10001)	// reconnect required
			{
				// User signed out.
				mGoogleApiClient.disconnect();
			} else if (resultCode == 10002)	// sign in failed
			{
				// Failed to signed in.
				BaseGameUtils.showActivityResultError(MMFRuntime.inst,requestCode,resultCode,signin_other_error);
			}

			// Set for every result code of this request, so continueRunObject raises the UI-closed
			// condition whether the user picked, cancelled or failed sign-in.
			returnRunCode = INBOXCLOSED;
		}

		// Outside the request test, so it runs for any request code that reaches here.
		RestoreAutoEnd();
	}
	
	@Override
	public int getNumberOfConditions()
	{
		return CND_LAST;
	}
	/**
	 * Each handler returns true with no test of its own, so a condition is decided only by which
	 * number the pushEvent or activityEvent call raised; unknown numbers give false.
	 */
	public boolean condition(int num, CCndExtension cnd)
	{
		switch (num)
		{
			case CNDEVENTSREAD:
				return cndEventsRead(cnd);
			case CNDQUESTSREAD:
				return cndQuestsRead(cnd);
			case CNDQUESTACCEPTED:
				return cndQuestAccepted(cnd);
			case CNDQUESTFINISHED:
				return cndQuestFinished(cnd);
			case CNDQUESTUICLOSE:
				return cndQuestUIClosed(cnd);
			case CNDDATAREWARD:
				return cndDataReward(cnd);
			case CNDONERROR:
				return cndOnError(cnd);
			default:
				return false;
		}
	}	
	/**
	 * Each action method checks the client itself, so an action taken while disconnected does
	 * nothing and raises no error.
	 */
	public void action(int num, CActExtension act)
	{
		switch (num)
		{
			case ACTREADEVENTS:
				actReadEvents(act);
				break;
			case ACTSUBMITEVENTS:
				actSubmitEvents(act);
				break;
			case ACTREADQUESTS:
				actReadQuests(act);
				break;
			case ACTSHOWQUESTS:
				actShowQuests(act);
				break;
			case ACTSHOWQUEST:
				actShowQuest(act);
				break;
			case ACTACCEPTQUEST:
				actAcceptQuest(act);
				break;
			case ACTCLAIMQUEST:
				actClaimQuest(act);
				break;
			case ACTRESETQUEST:
				actResetQuest(act);
				break;
			case ACTRESETALLQUEST:
				actResetAllQuest(act);
				break;
		}
	}
	/**
	 * Returns null for a number with no case.
	 */
	public CValue expression(int num)
	{
		switch (num)
		{
			case EXPERRORVALUE:
				return expErrorValue();
			case EXPERRORSTRING:
				return expErrorString();
			case EXPGETQUESTQTY:
				return expGetQuestQty();
			case EXPGETQUESTID:
				return expGetQuestID();
			case EXPGETQUESTNAME:
				return expGetQuestName();
			case EXPGETQUESTDESC:
				return expGetQuestDesc();
			case EXPGETQUESTICON:
				return expGetQuestIcon();
			case EXPGETQUESTBANNER:
				return expGetQuestBanner();
			case EXPGETQUESTSTATE:
				return expGetQuestState();
			case EXPGETQUESTCURRENT:
				return expGetQuestCurrent();
			case EXPGETQUESTTARGET:
				return expGetQuestTarget();
			case EXPGETQUESTENDS:
				return expGetQuestEndS();
			case EXPGETQUESTSTARTTIME:
				return expGetQuestStartTime();
			case EXPGETQUESTACCEPTTIME:
				return expGetQuestAcceptTime();
			case EXPGETQUESTUPDATETIME:
				return expGetQuestUpdateTime();
			case EXPGETQUESTENDTIME:
				return expGetQuestEndTime();
			case EXPREWDATA:
				return expRewardData();
			case EXPGETEVENTQTY:
				return expGetEventQty();
			case EXPGETEVENTID:
				return expGetEventID();
			case EXPGETEVENTNAME:
				return expGetEventName();
			case EXPGETEVENTDESC:
				return expGetEventDesc();
			case EXPGETEVENTICON:
				return expGetEventIcon();
			case EXPGETEVENTPLAYER:
				return expGetEventPlayer();
			case EXPGETEVENTFVALUE:
				return expGetEventFValue();
			case EXPGETEVENTRVALUE:
				return expGetEventRValue();
			case EXPGETLASTQUESTID:
				return expGetLastQuestID();
		}
		return null;
	}
	
	/**
	 * The result arrives later in EventCallback, which fills events and raises CNDEVENTSREAD.
	 */
	private void actReadEvents(CActExtension act) 
	{
		//Check if client is valid then load events
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) 
        {
        	loadAndListEvents();
        }
	}
	/**
	 * Adds value to the event's counter on the server. An empty id or a value of zero or less is
	 * dropped silently, with no error condition.
	 */
	private void actSubmitEvents(CActExtension act) 
	{
		String evID;
		int value;
		//Get event ID string
		evID = act.getParamExpString(rh, 0);
		//Get number to be send to GPGS
		value = act.getParamExpression(rh, 1);
		//Check if client is valid and ID string is not empty && value > 0 then send the event to GPGS
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() 
        		&& evID.length() > 0 && value > 0 ) 
        {
        	Games.Events.increment(mGoogleApiClient, evID, value);
        }
    }
	/**
	 * The first parameter is a bit mask of quest states, decoded in loadAndListQuests; 0 or a
	 * negative value selects all quests.
	 */
	private void actReadQuests(CActExtension act)
	{
		int filter;
		filter = act.getParamExpression(rh, 0);
		//Check if client is valid then load quests
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) 
        {
			if (regListener == false)
			{
				Games.Quests.registerQuestUpdateListener(mGoogleApiClient, this);
				regListener = true;
			}
        	loadAndListQuests(filter);
        }
	}
	private void actShowQuests(CActExtension act)
	{
		int filter;
		filter = act.getParamExpression(rh, 0);
		//Check if client is valid then show quests intent
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) 
        {
			if (regListener == false)
			{
				Games.Quests.registerQuestUpdateListener(mGoogleApiClient, this);
				regListener = true;
			}
			showQuests(filter);
        }
	}
	
	/**
	 * Records the id before the UI opens, so expGetLastQuestID returns it even if the user only
	 * closes the UI.
	 */
	private void actShowQuest(CActExtension act)
	{
		String questID;
		questID = act.getParamExpString(rh, 0);
		//Check if client is valid then show quest intent
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && questID.length() !=0) 
        {
        	actualQuestId = questID;
			if (regListener == false)
			{
				Games.Quests.registerQuestUpdateListener(mGoogleApiClient, this);
				regListener = true;
			}
			showQuest(questID);
        }
		
	}
	
	/**
	 * The id is recorded before the request; onAcceptQuest overwrites it with the id from the
	 * result on success.
	 */
	private void actAcceptQuest(CActExtension act)
	{
		String questID;
		questID = act.getParamExpString(rh, 0);
		//Check if client is valid then accept the quest
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && questID.length() !=0) 
        {
        	actualQuestId = questID;
			Games.Quests.accept(mGoogleApiClient, questID).setResultCallback(mAcceptQuestResultCallback);
        }
	}
	/**
	 * Needs the quests list from an earlier read. It searches the list in order for a valid entity
	 * with the same id and claims that entity's current milestone. An empty list or no match sets
	 * Error to 101 + 8 = 109 and raises CNDONERROR.
	 */
	private void actClaimQuest(CActExtension act) 
	{
		QuestEntity qe = null;
		String questID;
		//get the quest ID string
		questID = act.getParamExpString(rh, 0);
		//Check if client is valid and ID string is not empty then claim the quest
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() 
        		&& questID.length() !=0) 
        {
        	actualQuestId = questID;
        	//Use set of previosly loaded quests
			if (quests.size() == 0)
			{
				Error = 101 + 8;
				szError = "Quest was not claimed, read all quests first";
	        	ho.pushEvent(CNDONERROR, 0);
				return;
			}
			for (int q=0;q<quests.size();q++)
			{
				// contentEquals compares the characters of the id, and entities whose data is not
				// valid are skipped.
				if (quests.get(q).isDataValid() == true && questID.contentEquals(quests.get(q).getQuestId()))  
				{
					qe = quests.get(q);
					break;
				}
			}
			if (qe == null)
			{
				Error = 101 + 8;
				szError = "Quest was not claimed, read all quests first";
	        	ho.pushEvent(CNDONERROR, 0);
				return;
			}
			//claim the found quest
			Games.Quests.claim(mGoogleApiClient, questID, qe.getCurrentMilestone().getMilestoneId()).setResultCallback(mClaimMilestoneResultCallback);
        }
    }
	/**
	 * Resets one quest's events on the server; the id is passed as is to resetQuests, where
	 * ResetterTask trims it.
	 */
	private void actResetQuest(CActExtension act)
	{
		String questID;
		questID = act.getParamExpString(rh, 0);
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() 
        		&& questID.length() !=0) 
        {
        	actualQuestId = questID;
        	resetQuests(questID);
        }
	}
	/**
	 * The empty id is what makes ResetterTask choose the path that resets all events.
	 */
	private void actResetAllQuest(CActExtension act)
	{
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) 
        {
        	actualQuestId = "";
        	resetQuests("");
        }
	}
	/**
	 * Runs only when connected and the GET_ACCOUNTS permission is granted; otherwise nothing
	 * happens and no error is raised. The network call runs in ResetterTask, off the calling
	 * thread.
	 */
	public void resetQuests(String eventId)
	{
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && checkAccountsPermission() == true)
        {
            String account = Games.getCurrentAccountName(mGoogleApiClient);
            //send the reset request to Google API on a worker thread
        	ResetterTask rt = new ResetterTask(MMFRuntime.inst.getApplicationContext(), account, "oauth2:https://www.googleapis.com/auth/games", eventId);
			rt.execute((Void)null);
		}
	}

	private boolean checkAccountsPermission()
	{
		return MMFRuntime.inst.checkForPermission("android.permission.GET_ACCOUNTS");
	}

	/**
	 * Fetches an OAuth token for the account and scope, then sends a POST to the reset endpoint on
	 * a worker thread. It returns "" on HTTP 200 and a message otherwise. onPostExecute runs back
	 * on the main thread and turns a non-empty result into error 109.
	 */
	private class ResetterTask  extends AsyncTask<Void, Void, String> {

		public Context	mContext		= null;		// The context for retrieving the auth token.
    	public String	mAccountName	= null;		// The account name for the auth token.
	    public String	mScope			= null;		// The desired scope.
	    public String	mId				= null;		// The Id (optional) of the event.
		public ResetterTask(Context context, String accountName, String scope, String id) 
		{
			mContext = context;
			mAccountName = accountName;
			mId = id;
			mScope = scope;
		}

		@Override
	    protected String doInBackground(Void... params) 
	    {
	    	URL url = null;
	    	String err = "";
	        try 
	        {
				//create a blocking call to get the token
				String token = GoogleAuthUtil.getToken(mContext, mAccountName, mScope);
	            // An id such as " q1 " is trimmed and placed as a path segment before /reset,
	            // while an empty id uses the path without a segment.
	            if (mId.length() > 0)
	            {
	            	url = new URL("https://www.googleapis.com/games/v1management/events/" + mId.trim() + "/reset");
	            }
	            else
	            {
			    	url = new URL("https://www.googleapis.com/games/v1management/events/reset");
	            }
	            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
	            connection.setDoOutput(true);
	            connection.setRequestMethod("POST");
	            connection.setRequestProperty("access_token", token);
	            // getResponseCode sends the request and waits for the status; the message is read
	            // before the connection is closed.
	            int responseCode = connection.getResponseCode();
	            err = connection.getResponseMessage();
	            connection.disconnect();
	           	Log.Log("server respond: " + responseCode + " and response block: " + err);
	            //Process server response
	            switch (responseCode) 
	            {
                	// Only 200 counts as success. On 401 the cached token is invalidated so the
                	// next attempt fetches a new one. Any other code leaves the switch and returns
                	// the status message.
                	case 200:
                	{
                		Log.Log("Reset quest(s) done");
                		return "";
                	}
                	case 401:
                	{
						GoogleAuthUtil.invalidateToken(mContext, token);
						Log.Log("Invalid Token try again");
	                	return err;
                	}
	            }
	        }
	        catch (Exception e) 
	        {
                Log.Log("Failed to reset: " + e.getMessage());
                // A failed token fetch or request is an error too, never an empty success.
                err = e.toString();
			}
			return err;
	    }
	    @Override
	    protected void onPostExecute(String result)
	    {
	    	//If failed send the error message
	    	if (result.length() > 0)
	    	{
               	Log.Log("Quest was not resetted, try again.");
               	Error = 101 + 8;
               	szError = "Quest was not resetted, cause: " + result;
            	ho.pushEvent(CNDONERROR, 0);
	    	}
	    }
	}
	/**
	 * Error is set to 0 only in createRunObject, so it keeps the code of the last failure until
	 * the object is created again.
	 */
	private CValue expErrorValue()
	{
		expRet.forceInt(Error); 
		return expRet;
	}
	private CValue expErrorString()
	{
		expRet.forceString("");
		if (szError != null) expRet.forceString(szError);
		return expRet;
	}
	private CValue expGetQuestQty()
	{
		expRet.forceInt(questsQty); 
		return expRet;
	}
	/**
	 * Quest expressions take an index parameter. The callbacks store entries under keys 0 to
	 * count-1, so SparseArray.get(index) finds the index-th loaded quest. An index outside 0 to
	 * size-1 gives "" (or 0 for numeric ones).
	 */
	private CValue expGetQuestID()
	{
		int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if (quests.size() > index && index >= 0)
		{
			String id = quests.get(index).getQuestId();
			if (id != null) expRet.forceString(id);
		}
		return expRet;
	}
	private CValue expGetQuestName()
	{
		int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if (quests.size() > index && index >= 0)
		{
			String nm = quests.get(index).getName();
			if (nm != null) expRet.forceString(nm);
		}
		return expRet;
	}
	private CValue expGetQuestDesc() 
	{
		int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if (quests.size() > index && index >= 0)
		{
			String dc = quests.get(index).getDescription();
			if (dc != null) expRet.forceString(dc);
		}
		return expRet;
	}
	private CValue expGetQuestIcon()
	{
		int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if (quests.size() > index && index >= 0)
		{
			String icon = quests.get(index).getIconImageUrl();
			if (icon != null) expRet.forceString(icon);
		}
		return expRet;
	}
	private CValue expGetQuestBanner()
	{
		int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if (quests.size() > index && index >= 0)
		{
			String banner = quests.get(index).getBannerImageUrl();
			if (banner != null) expRet.forceString(banner);
		}
		return expRet;
	}
	/**
	 * The raw state number from the quest, or 0 when the index is out of range.
	 */
	private CValue expGetQuestState() 
	{
		int index = ho.getExpParam().getInt();
		expRet.forceInt(0);
		if (quests.size() > index && index >= 0)
		{
			expRet.forceInt(quests.get(index).getState());
		}
		return expRet;
	}
	/**
	 * Progress values are longs from the milestone, narrowed to int; a quest with no current
	 * milestone gives 0.
	 */
	private CValue expGetQuestCurrent()
	{
		int index = ho.getExpParam().getInt();
		expRet.forceInt(0);
		if (quests.size() > index && index >= 0)
		{
			Milestone cm = quests.get(index).getCurrentMilestone();
			if (cm != null) expRet.forceInt((int)cm.getCurrentProgress());
		}
		return expRet;
	}
	private CValue expGetQuestTarget()
	{
		int index = ho.getExpParam().getInt();
		expRet.forceInt(0);
		if (quests.size() > index && index >= 0)
		{
			Milestone cm = quests.get(index).getCurrentMilestone();
			if (cm != null) expRet.forceInt((int)cm.getTargetProgress());
		}
		return expRet;
	}
	/**
	 * Converts the ending-soon flag to 1 or 0.
	 */
	private CValue expGetQuestEndS()
	{
		int index = ho.getExpParam().getInt();
		expRet.forceInt(0);
		if (quests.size() > index && index >= 0)
		{
			expRet.forceInt(quests.get(index).isEndingSoon() ? 1 : 0);
		}
		return expRet;
	}
	/**
	 * Timestamps are longs, so they are returned as decimal strings rather than narrowed to int.
	 */
	private CValue expGetQuestStartTime() 
	{
		int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if (quests.size() > index && index >= 0)
		{
			String stTime = String.valueOf(quests.get(index).getStartTimestamp());
			if (stTime != null) expRet.forceString(stTime);
		}
		return expRet;
	}
	private CValue expGetQuestAcceptTime()
	{
		int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if (quests.size() > index && index >= 0)
		{
			String stTime = String.valueOf(quests.get(index).getAcceptedTimestamp());
			if (stTime != null) expRet.forceString(stTime);
		}
		return expRet;
	}
	private CValue expGetQuestUpdateTime()
	{
		int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if (quests.size() > index && index >= 0)
		{
			String stTime = String.valueOf(quests.get(index).getLastUpdatedTimestamp());
			if (stTime != null) expRet.forceString(stTime);
		}
		return expRet;
	}
	private CValue expGetQuestEndTime()
	{
		int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if (quests.size() > index && index >= 0)
		{
			String stTime = String.valueOf(quests.get(index).getEndTimestamp());
			if (stTime != null) expRet.forceString(stTime);
		}
		return expRet;
	}
	/**
	 * Returns "" until a claim has succeeded.
	 */
	private CValue expRewardData()
	{
		expRet.forceString(reward);
		return expRet;
	}
	private CValue expGetEventQty()
	{
		expRet.forceInt(eventsQty);
		return expRet;
	}
	/**
	 * Event expressions use the same 0 to count-1 key scheme as quests, filled by EventCallback.
	 */
	private CValue expGetEventID()
	{
		int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if (events.size() > index && index >= 0)
		{
			String id = events.get(index).getEventId();
			if (id != null) expRet.forceString(id);
		}
		return expRet;
	}
	private CValue expGetEventName() 
	{
		int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if (events.size() > index && index >= 0)
		{
			String nm = events.get(index).getName();
			if (nm != null) expRet.forceString(nm);
		}
		return expRet;
	}
	private CValue expGetEventDesc() 
	{
		int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if (events.size() > index && index >= 0)
		{
			String dc = events.get(index).getDescription();																												
			if (dc != null) expRet.forceString(dc);
		}
		return expRet;
	}
	private CValue expGetEventIcon()
	{
		int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if (events.size() > index && index >= 0)
		{
			String icon = events.get(index).getIconImageUrl();
			if (icon != null) expRet.forceString(icon);
		}
		return expRet;
	}
	/**
	 * Reads the display name of the player attached to the event.
	 */
	private CValue expGetEventPlayer() 
	{
		int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if (events.size() > index && index >= 0)
		{
			String player = events.get(index).getPlayer().getDisplayName();																											
			if (player != null) expRet.forceString(player);
		}
		return expRet;
	}
	private CValue expGetEventFValue()
	{
		int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if (events.size() > index && index >= 0)
		{
			String fv = events.get(index).getFormattedValue();
			if (fv != null) expRet.forceString(fv);
		}
		return expRet;
	}
	/**
	 * The event's raw counter, narrowed from long to int; the formatted text comes from
	 * expGetEventFValue.
	 */
	private CValue expGetEventRValue()
	{
		int index = ho.getExpParam().getInt();
		expRet.forceInt(0);
		if (events.size() > index && index >= 0)
		{
			expRet.forceInt((int)events.get(index).getValue());
		}
		return expRet;
	}
	private CValue expGetLastQuestID()
	{
		expRet.forceString("");
		if (actualQuestId != null) expRet.forceString(actualQuestId);
		return expRet;
	}

	/**
	 * forceReload asks for fresh data; the result reaches ec, which rebuilds the events list.
	 */
	public void loadAndListEvents() 
	{    
        Games.Events.load(mGoogleApiClient, /* forceReload= */ true).setResultCallback(ec);
    }
	/**
	 * Maps each set bit of filter, from bit 0 to bit 6, to a fixed state selector and packs them
	 * to the front. For example, filter 5 (bits 0 and 2) gives {1, 4}, cut to length 2. A filter
	 * of zero or less selects all quests. The result reaches qc.
	 */
	public void loadAndListQuests(int filter)
	{
		int[] mFilter = new int[7];
		if (filter > 0)
		{
			int inc = 0;
			if ((filter & 1) != 0)
			{
				mFilter[inc] = 1;
				inc++;
			}
			if ((filter & 1 << 1) != 0)
			{
				mFilter[inc] = 3;
				inc++;
			}
			if ((filter & 1 << 2) != 0)
			{
				mFilter[inc] = 4;
				inc++;
			}
			if ((filter & 1 << 3) != 0)
			{
				mFilter[inc] = 6;
				inc++;
			}
			if ((filter & 1 << 4) != 0)
			{
				mFilter[inc] = 102;
				inc++;
			}
			if ((filter & 1 << 5) != 0)
			{
				mFilter[inc] = 2;
				inc++;
			}
			if ((filter & 1 << 6) != 0)
			{
				mFilter[inc] = 101;
				inc++;
			}
			// keep only the selected states
			mFilter = Arrays.copyOf(mFilter, inc);
		}
		else
		{
			mFilter = Quests.SELECT_ALL_QUESTS;
		}
        Games.Quests.load(mGoogleApiClient, mFilter, 1, /* forceReload= */ true).setResultCallback(qc);
    }

	/**
	 * Raises the finished condition before recording the quest id. With CLAIM_AUTO set, it also
	 * claims the current milestone, whose outcome arrives in onMilestoneClaimed.
	 */
	@Override
	public void onQuestCompleted(Quest mQuest) 
	{
		Log.Log("successfully completed quest " + mQuest.getName());
		//push quest finished
		ho.pushEvent(CNDQUESTFINISHED, 0);
		actualQuestId = mQuest.getQuestId();
		//claim reward
		if ((wFlags & CLAIM_AUTO) != 0) Games.Quests.claim(mGoogleApiClient, mQuest.getQuestId(), mQuest.getCurrentMilestone().getMilestoneId()).setResultCallback(mClaimMilestoneResultCallback);
	}
	
	/**
	 * Builds the same state selector as loadAndListQuests and opens the quests UI. The auto quit
	 * flag is cleared just before the activity starts and restored in onActivityResult.
	 */
	public void showQuests(int filter)
	{
		int[] mFilter = new int[7];
		if (filter > 0)
		{
			int inc = 0;
			if ((filter & 1) != 0)
			{
				mFilter[inc] = 1;
				inc++;
			}
			if ((filter & 1 << 1) != 0)
			{
				mFilter[inc] = 3;
				inc++;
			}
			if ((filter & 1 << 2) != 0)
			{
				mFilter[inc] = 4;
				inc++;
			}
			if ((filter & 1 << 3) != 0)
			{
				mFilter[inc] = 6;
				inc++;
			}
			if ((filter & 1 << 4) != 0)
			{
				mFilter[inc] = 102;
				inc++;
			}
			if ((filter & 1 << 5) != 0)
			{
				mFilter[inc] = 2;
				inc++;
			}
			if ((filter & 1 << 6) != 0)
			{
				mFilter[inc] = 101;
				inc++;
			}
			// keep only the selected states
			mFilter = Arrays.copyOf(mFilter, inc);
		}
		else
		{
			mFilter = Quests.SELECT_ALL_QUESTS;
		}
		Intent intent = Games.Quests.getQuestsIntent(mGoogleApiClient, mFilter);
		SuspendAutoEnd();
		MMFRuntime.inst.startActivityForResult(intent, INBOXCLOSED);
	}
	
	/**
	 * Opens the UI for one quest under the same request code, so its close takes the same path
	 * through onActivityResult and continueRunObject.
	 */
	public void showQuest(String questId)
	{
		Intent intent = Games.Quests.getQuestIntent(mGoogleApiClient, questId);
		SuspendAutoEnd();
		MMFRuntime.inst.startActivityForResult(intent, INBOXCLOSED);
	}
	
	/**
	 * Casts the raw result to an events result and rebuilds the events list from scratch under
	 * keys 0 to count-1. It raises CNDEVENTSREAD once the list and eventsQty are set, and closes
	 * the buffer last.
	 */
	class EventCallback implements ResultCallback 
	{
		@Override
		public void onResult(com.google.android.gms.common.api.Result eventsLoadedResult) 
		{
			EventBuffer buffer = ((Events.LoadEventsResult) eventsLoadedResult).getEvents();
			// The object was destroyed while the load was pending: its list is gone.
			if (events == null)
			{
				buffer.close();
				return;
			}
			Log.Log("number of events: " + buffer.getCount());
			eventsQty = buffer.getCount();
			events.clear();
			for (int e=0; e<buffer.getCount(); e++)
			{
				// Each entry is copied into an EventEntity because buffer items are not usable
				// after the buffer is closed.
				EventEntity ee = new EventEntity(buffer.get(e));
				events.put(e, ee);
			}
			//push events read
			ho.pushEvent(CNDEVENTSREAD, 0);
			buffer.close();
		}
	}
	/**
	 * Same flow as EventCallback for quests: it rebuilds the quests list, sets questsQty and
	 * raises CNDQUESTSREAD before closing the buffer.
	 */
	class QuestCallback implements ResultCallback
	{
	      @Override
	      public void onResult(com.google.android.gms.common.api.Result questsLoadedResult) 
	      {
	         QuestBuffer buffer = ((Quests.LoadQuestsResult) questsLoadedResult).getQuests();
	         if (quests == null)
	         {
	        	 buffer.close();
	        	 return;
	         }
	         Log.Log("Number of quests: " + buffer.getCount());
	         questsQty = buffer.getCount();
			 quests.clear();
	         for (int b=0; b<buffer.getCount(); b++)
	         {
	        	 // Copied for the same reason as events, since actClaimQuest and the expressions
	        	 // read these entities after the buffer closes.
	        	 QuestEntity mQE = new QuestEntity(buffer.get(b));
	        	 quests.put(b, mQE);
	         }
	         //push read sucessfully
	         ho.pushEvent(CNDQUESTSREAD, 0);
	         buffer.close();
	      }
	}
	
	/**
	 * Assigned in createRunObject; any claim or accept made before that would have no callback to
	 * report to.
	 */
	private ResultCallback<Quests.ClaimMilestoneResult> mClaimMilestoneResultCallback;
    private ResultCallback<Quests.AcceptQuestResult> mAcceptQuestResultCallback;
    
	/**
	 * On success, decodes the milestone's completion reward bytes as UTF-8 into reward, records
	 * the quest id and raises CNDDATAREWARD. On failure, sets Error to 101 + 900 = 1001 and raises
	 * CNDONERROR.
	 */
	public void onMilestoneClaimed(Quests.ClaimMilestoneResult result) 
	{
		try {
			if (result.getStatus().isSuccess()) 
			{
				//success claim, take the reward data
				reward = new String(result.getQuest().getCurrentMilestone().getCompletionRewardData(), "UTF-8");
				actualQuestId = result.getQuest().getQuestId();
				ho.pushEvent(CNDDATAREWARD, 0);	
			}
			else
			{
				//push error to the user
				Log.Log("Reward was not claimed due to error.");
				Error = 101 + 900;	
				szError = "Reward was not claimed due to error.";
	        	ho.pushEvent(CNDONERROR, 0);
			}

		} catch (UnsupportedEncodingException e) {
			// should not happen
			e.printStackTrace();
		}
    }
	
	
	/**
	 * On success, records the id from the result, shows the state popup and raises
	 * CNDQUESTACCEPTED. On failure, sets Error to 101 + 910 = 1011 and raises CNDONERROR.
	 */
	public void onAcceptQuest(Quests.AcceptQuestResult result)
	{
		if (result.getStatus().isSuccess()) 
		{
			actualQuestId = result.getQuest().getQuestId();
			Games.Quests.showStateChangedPopup(mGoogleApiClient, actualQuestId);
			ho.pushEvent(CNDQUESTACCEPTED, 0);
		}
		else
		{
			//push error to the user
			Log.Log("Quest was not accepted.");
			Error = 101 + 910;
			szError = "Quest was not accepted.";
        	ho.pushEvent(CNDONERROR, 0);
		}
	}
	private boolean cndEventsRead(CCndExtension cnd) 
	{
		return true;
	}
	private boolean cndQuestsRead(CCndExtension cnd) 
	{
		return true;
	}
	private boolean cndQuestAccepted(CCndExtension cnd) 
	{
		return true;
	}
	private boolean cndQuestFinished(CCndExtension cnd) 
	{
		return true;
	}
	private boolean cndQuestUIClosed(CCndExtension cnd) 
	{
		return true;
	}
	private boolean cndDataReward(CCndExtension cnd) 
	{
		return true;
	}
	private boolean cndOnError(CCndExtension cnd) 
	{
		return true;
	}
}
