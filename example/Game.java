/*
 * Holds what one script run or one test needs and keeps it in step. An action that starts an
 * activity for result records it as the screen and pauses the runtime. close() hands the result
 * back and resumes the runtime, so screens open and close in turn. Background tasks run on real
 * threads, and frame() joins them before it drains the main looper and raises queued conditions.
 */
import static org.robolectric.Shadows.shadowOf;

import Expressions.CValue;
import Extensions.CRunGPGQuests;
import Objects.CExtension;
import Runtime.MMFRuntime;
import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import com.clickteam.special.CTGoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesService;
import com.google.android.gms.games.ManagementServer;
import com.google.android.gms.games.quest.QuestEntity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Plays the engine runtime's part for one CRunGPGQuests under Robolectric: the runtime's activity,
 * the game's Play Games service and the player's client, the object made from its edit data,
 * frames, and the answers of the quests screen. The example and the tests drive the object through it.
 */
public class Game
{
	/**
	 * setup() takes the activity through onCreate, so MMFRuntime.inst exists before create()
	 * builds an object that registers with it.
	 */
	public final ActivityController<MMFRuntime> runtime = Robolectric.buildActivity(MMFRuntime.class).setup();
	public final MMFRuntime activity = runtime.get();
	public final GamesService service = new GamesService("player@example.com", "Player One");
	public final GoogleApiClient client = new GoogleApiClient(activity, service);
	private final ArrayList<FutureTask<Object>> tasks = new ArrayList<FutureTask<Object>>();
	public CExtension ho;
	public IntentForResult screen;	// the quests screen while it is up

	public Game()
	{
		// Both are static, so a Game made later replaces what this one set.
		CTGoogleApiClient.client = client;
		ManagementServer.serve(service);
		// A background task runs on a thread of its own; a frame waits for it
		ShadowPausedAsyncTask.overrideExecutor(r ->
		{
			// get() in frame() rethrows a task's failure wrapped in an ExecutionException, so the
			// failure surfaces in that frame.
			FutureTask<Object> t = new FutureTask<Object>(r, null);
			tasks.add(t);
			new Thread(t).start();
		});
	}
	// The object from its edit data: four reserved shorts, then the flags
	public CExtension create(int flags)
	{
		// Ten zero bytes with the flags at offset 8; flags 1 gives bytes 8 and 9 as 01 00.
		byte[] data = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).putShort(8, (short) flags).array();
		return ho = new CExtension(new CRunGPGQuests(), data);
	}
	public void action(int num, Object... params)
	{
		ho.action(num, params);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		if (started != null)
		{
			screen = started;
			// Pausing calls pauseRunObject on every registered object, as when the screen covers
			// the game.
			runtime.pause();
		}
	}
	// The player lets the game use the accounts
	public void grant()
	{
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
	}
	public CValue expression(int num, int param)
	{
		return ho.expression(num, param);
	}
	// A frame: background tasks end, what waits on the main looper runs, queued conditions are raised
	public List<Integer> frame() throws Exception
	{
		// The tasks are joined before the looper is idled because their results are posted to it;
		// idling first would leave those results for the next frame.
		for (FutureTask<Object> t : tasks) t.get();
		tasks.clear();
		shadowOf(Looper.getMainLooper()).idle();
		return ho.frame();
	}
	// The player accepts a quest in the quests screen, which hands it back
	public void accept(String questId)
	{
		// A refused accept gives null, so the screen then ends with RESULT_OK but no data.
		close(MMFRuntime.RESULT_OK, service.accept(questId));
	}
	// The player picks a quest in the quests screen
	public void pick(String questId)
	{
		close(MMFRuntime.RESULT_OK, new QuestEntity(service.quests.get(questId)));
	}
	// The quests screen ends; its result crosses processes as a parcel, then the runtime resumes
	public void close(int resultCode, QuestEntity quest)
	{
		Intent data = null;
		// The quest goes through a parcel, so the object gets a new unparcelled copy rather than
		// the service's instance; the class loader set below is the one used to unmarshal that
		// extra.
		if (quest != null)
		{
			Parcel p = Parcel.obtain();
			new Intent().putExtra("quest", quest).writeToParcel(p, 0);
			p.setDataPosition(0);
			data = Intent.CREATOR.createFromParcel(p);
			data.setExtrasClassLoader(activity.getClassLoader());
		}
		// Needs a screen up: with none, screen.intent throws a NullPointerException.
		shadowOf(activity).receiveResult(screen.intent, resultCode, data);
		screen = null;
		runtime.resume();
	}
}
