/*
 * Drives the quests object through a Game and pins its behaviour by number: each test creates the
 * object with given flags, runs numbered actions, and after frame() checks the condition numbers
 * raised and what numbered expressions return. Service answers reach the object only through
 * frame(), so every check of conditions or loaded data comes after one. The service's state lives
 * in the Game, so it carries over when an object is destroyed and another created in the same
 * test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import Objects.CExtension;
import Runtime.MMFRuntime;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.games.GamesService;
import com.google.android.gms.games.ManagementServer;
import com.google.android.gms.games.quest.QuestEntity;
import com.google.android.gms.games.quest.Quests;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs, through CRunGPGQuests as the runtime drives it. */
@RunWith(RobolectricTestRunner.class)
public class CRunGPGQuestsTest
{
	Game game;

	@Before
	public void setUp()
	{
		game = new Game();
		game.service.addEvent("kills", "Kills", "Enemies defeated", "https://example.com/kills.png");
		game.service.addEvent("coins", "Coins", "Coins picked up", "https://example.com/coins.png");
		// q1 runs from an hour ago for two days and q2 ends within the hour, so only q2 can count
		// as ending soon in the filter test.
		long now = System.currentTimeMillis(), hour = 3600 * 1000;
		game.service.addQuest("q1", "Hunter", "Defeat 3 enemies", "https://example.com/q1.png",
				"https://example.com/q1b.png", "kills", 3, "gold:100", now - hour, now + 48 * hour);
		game.service.addQuest("q2", "Collector", "Pick up 5 coins", "https://example.com/q2.png",
				"https://example.com/q2b.png", "coins", 5, "gem:1", now - hour, now + hour);
		game.client.connect();
	}

	@Test
	public void readEvents() throws Exception
	{
		game.create(0);
		game.action(0);
		// The load raises condition 0; expression 17 counts the two events of setUp, and
		// expression 19 with index 1 names the second.
		assertEquals(Arrays.asList(0), game.frame());
		assertEquals(2, game.expression(17, 0).getInt());
		assertEquals("Coins", game.expression(19, 1).toString());
		// A load that ends after the object is destroyed raises nothing
		game.action(0);
		game.ho.destroy();
		assertEquals(Arrays.asList(), game.frame());
	}

	@Test
	public void readEventsBeforeSignInRaisesNothing() throws Exception
	{
		game.client.disconnect();
		game.create(0);
		// Signed out, the load raises no condition at all, not even the error condition 6.
		game.action(0);
		assertEquals(Arrays.asList(), game.frame());
	}

	@Test
	public void destroyUnregistersOnlyTheListenerItRegistered()
	{
		CExtension registered = game.create(0);
		// Made while signed out, the second object registers no listener, so destroying it must
		// leave the first object's listener in place.
		game.client.disconnect();
		CExtension unregistered = game.create(0);
		game.client.connect();
		unregistered.destroy();
		assertSame(registered.ext, game.service.listener);
		registered.destroy();
		assertNull(game.service.listener);
	}

	@Test
	public void submitSendsOnlyAnIdWithAPositiveValue() throws Exception
	{
		// The checks below take the events in the service's order, kills, coins, then this one, as
		// indexes 0, 1 and 2 of expression 24.
		game.service.addEvent("", "Unnamed", "An event under the empty id counts what is sent to it", "");
		game.create(0);
		game.action(1, "kills", 2);
		game.action(1, "", 5);
		game.action(1, "coins", -1);
		game.action(0);
		game.frame();
		// Only the 2 for kills reached the service; had the -1 for coins or the 5 for the empty id
		// been sent, index 1 would read -1 and index 2 would read 5.
		assertEquals(2, game.expression(24, 0).getInt());
		assertEquals(0, game.expression(24, 1).getInt());
		assertEquals(0, game.expression(24, 2).getInt());
	}

	@Test
	public void readQuests() throws Exception
	{
		game.create(0);
		game.action(2, 0);
		assertEquals(Arrays.asList(1), game.frame());
		assertEquals(2, game.expression(2, 0).getInt());
		QuestEntity q2 = game.service.quests.get("q2");
		// Expressions 3 to 15 read fields of the quest at index 0, q2 here, compared as text so
		// that numbers and strings check alike; start, updated and end come from the service's own
		// copy.
		Object[] expected = { "q2", "Collector", "Pick up 5 coins", "https://example.com/q2.png", "https://example.com/q2b.png",
				2, 0, 5, 1, q2.start, -1, q2.updated, q2.end };
		for (int e = 3; e <= 15; e++) assertEquals(expected[e - 3].toString(), game.expression(e, 0).toString());
		// A quest load that ends after destroy raises nothing, as the event load does.
		game.action(2, 0);
		game.ho.destroy();
		assertEquals(Arrays.asList(), game.frame());
	}

	@Test
	public void filterBitsPickTheDocumentedSelectors() throws Exception
	{
		// Quests in each state: q3 upcoming, q6 open, q2 and q4 accepted (q2 ending soon),
		// q1 completed and claimed, q7 completed, q5 failed
		GamesService s = game.service;
		long now = System.currentTimeMillis(), hour = 3600 * 1000;
		s.addQuest("q3", "", "", "", "", "kills", 1, "", now + hour, now + 2 * hour);
		s.addQuest("q4", "", "", "", "", "coins", 9, "", now - hour, now + 48 * hour);
		s.addQuest("q5", "", "", "", "", "coins", 9, "", now - 2 * hour, now - hour);
		s.addQuest("q6", "", "", "", "", "kills", 9, "", now - hour, now + 48 * hour);
		s.addQuest("q7", "", "", "", "", "coins", 1, "", now - hour, now + 48 * hour);
		// All four are accepted while still open; kills 3 then completes q1, whose reward is
		// claimed, and coins 1 completes q7 while q2 and q4 move to 1 of 5 and 1 of 9.
		for (String id : new String[] { "q1", "q2", "q4", "q7" }) s.accept(id);
		// Set by hand, since q5 has already ended and accept() refuses a quest that is not open.
		s.quests.get("q5").accepted = now - 2 * hour;
		s.increment("kills", 3);
		s.claim("q1", "q1/1");
		s.increment("coins", 1);
		game.create(0);
		// Bit n gives the nth selector of the list checked below: bit 0 gives selector 1 and q3,
		// bit 4 gives 102 and q2, and bit 6 gives 101 and q7, the one completed quest left
		// unclaimed.
		String[] expected = { "q3", "q2 q4", "q1 q7", "q5", "q2", "q6", "q7" };
		for (int bit = 0; bit < 7; bit++)
		{
			game.action(2, 1 << bit);
			game.frame();
			String ids = "";
			for (int i = 0; i < game.expression(2, 0).getInt(); i++) ids += " " + game.expression(3, i);
			assertEquals(expected[bit], ids.trim());
		}
		game.action(2, 0);
		game.frame();
		// Filter 0 loads all seven quests, whatever their state.
		assertEquals(7, game.expression(2, 0).getInt());
		game.action(3, 127);
		// All seven bits give the selectors in bit order, while filter 0 below gives
		// SELECT_ALL_QUESTS instead.
		assertArrayEquals(new int[] { 1, 3, 4, 6, 102, 2, 101 }, game.screen.intent.getIntArrayExtra("selectors"));
		game.close(MMFRuntime.RESULT_CANCELED, null);
		game.action(3, 0);
		assertArrayEquals(Quests.SELECT_ALL_QUESTS, game.screen.intent.getIntArrayExtra("selectors"));
	}

	@Test
	public void expressionsOutOfRangeGiveEmptyOrZero() throws Exception
	{
		game.create(0);
		game.action(0);
		game.action(2, 0);
		game.frame();
		// Indexes past the end or below zero give empty text for text expressions and 0 for number
		// ones, rather than throwing.
		assertEquals("", game.expression(18, 2).toString());
		assertEquals(0, game.expression(24, -1).getInt());
		assertEquals("", game.expression(3, 2).toString());
		assertEquals(0, game.expression(9, -1).getInt());
	}

	@Test
	public void questsScreenAcceptAndPick() throws Exception
	{
		game.create(0);
		game.action(3, 0);
		// The result that close() hands back carries this same request code, because receiveResult
		// pairs it with the intent that was started.
		assertEquals(1204897, game.screen.requestCode);
		game.accept("q1");
		// Accepting through the screen raises 2 then 4, the same 2 that action 5 raises, and
		// expression 25 then names the accepted quest.
		assertEquals(Arrays.asList(2, 4), game.frame());
		assertEquals("q1", game.expression(25, 0).toString());
		assertEquals("Quest accepted: Hunter", ShadowToast.getTextOfLatestToast());
		game.action(1, "kills", 3);
		game.frame();
		// Action 4 opens the screen for q1 alone; picking q1, now completed, raises 4 and 5 and
		// exposes its reward.
		game.action(4, "q1");
		game.pick("q1");
		assertEquals(Arrays.asList(4, 5), game.frame());
		assertEquals("gold:100", game.expression(16, 0).toString());
		// A pause and resume with no screen up raises nothing.
		game.runtime.pause().resume();
		assertEquals(Arrays.asList(), game.frame());
	}

	@Test
	public void questsScreenSignInResults() throws Exception
	{
		game.create(0);
		game.action(3, 0);
		// Result code 10002 puts up a dialog with the signin_other_error text and still raises 4.
		game.close(10002, null);
		assertEquals(game.activity.getString(game.activity.getStringResourceByName("signin_other_error")),
				org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(Arrays.asList(4), game.frame());
		game.action(3, 0);
		// Result code 10001 signs the player out.
		game.close(10001, null);
		assertFalse(game.client.isConnected());
	}

	@Test
	public void acceptQuest() throws Exception
	{
		game.create(0);
		game.action(5, "q2");
		assertEquals(Arrays.asList(2), game.frame());
		assertEquals("Quest accepted: Collector", ShadowToast.getTextOfLatestToast());
		// A second accept of q2, which is already accepted, raises 6, and expression 0 then gives
		// 1011.
		game.action(5, "q2");
		assertEquals(Arrays.asList(6), game.frame());
		assertEquals(1011, game.expression(0, 0).getInt());
	}

	@Test
	public void claimQuest() throws Exception
	{
		game.create(0);
		// Claiming before completion raises 6 with 109.
		game.action(6, "q1");
		assertEquals(Arrays.asList(6), game.frame());
		assertEquals(109, game.expression(0, 0).getInt());
		game.action(5, "q1");
		game.action(1, "kills", 3);
		// The accept and the completion are raised in the same frame, 2 before 3.
		assertEquals(Arrays.asList(2, 3), game.frame());
		game.action(2, 0);
		game.frame();
		// An unknown quest raises 6 even after a load.
		game.action(6, "nosuch");
		assertEquals(Arrays.asList(6), game.frame());
		game.action(6, "q1");
		assertEquals(Arrays.asList(5), game.frame());
		assertEquals("gold:100", game.expression(16, 0).toString());
		// A second claim of the same quest raises 6 with 1001.
		game.action(6, "q1");
		assertEquals(Arrays.asList(6), game.frame());
		assertEquals(1001, game.expression(0, 0).getInt());
	}

	@Test
	public void completedQuestIsClaimedOnlyWithClaimAuto() throws Exception
	{
		game.create(0);
		game.action(5, "q1");
		game.action(5, "q2");
		game.frame();
		game.action(1, "kills", 3);
		// Without flag 1, completing q1 raises only 3, and expression 25 names the quest.
		assertEquals(Arrays.asList(3), game.frame());
		assertEquals("q1", game.expression(25, 0).toString());
		game.ho.destroy();
		// The service keeps q2 accepted across the new object; with flag 1, completing it raises 3
		// then 5 and gives its reward.
		game.create(1);
		game.action(1, "coins", 5);
		assertEquals(Arrays.asList(3, 5), game.frame());
		assertEquals("gem:1", game.expression(16, 0).toString());
	}

	@Test
	public void autoQuitIsOffWhileTheQuestsScreenIsUp() throws Exception
	{
		game.create(0);
		game.action(3, 0);
		// Opening the screen clears bit 0x400, and closing it puts the bit back as it was: on
		// here, and still off after it is cleared below.
		assertEquals(0, game.activity.app.hdr2Options & 0x400);
		game.close(MMFRuntime.RESULT_CANCELED, null);
		assertEquals(0x400, game.activity.app.hdr2Options & 0x400);
		game.activity.app.hdr2Options = 0;
		game.action(4, "q1");
		game.close(MMFRuntime.RESULT_CANCELED, null);
		assertEquals(0, game.activity.app.hdr2Options & 0x400);
	}
	@Test
	public void resetPutsEventsAndTheirQuestsBack() throws Exception
	{
		// With GET_ACCOUNTS granted, the reset reaches the service.
		game.grant();
		game.create(0);
		game.action(5, "q1");
		game.action(1, "kills", 2);
		game.action(1, "coins", 3);
		// Resetting kills sets its count to 0 and takes q1, which tracks it, back to before it was
		// accepted, while coins stays at 3.
		game.action(7, "kills");
		game.frame();
		game.action(0);
		game.action(2, 0);
		assertEquals(Arrays.asList(0, 1), game.frame());
		assertEquals(0, game.expression(24, 0).getInt());
		assertEquals(3, game.expression(24, 1).getInt());
		assertEquals("q1", game.expression(3, 1).toString());
		// Expression 8 gives 2 for q1 again, the value it gives for the open q2 in readQuests.
		assertEquals(2, game.expression(8, 1).getInt());
		// After action 8, the next load reads coins at 0 too.
		game.action(8);
		game.frame();
		game.action(0);
		game.frame();
		assertEquals(0, game.expression(24, 1).getInt());
	}

	@Test
	public void refusedResetsGiveError109() throws Exception
	{
		game.grant();
		game.create(0);
		game.action(7, "nosuch");
		assertEquals(Arrays.asList(6), game.frame());
		assertEquals(109, game.expression(0, 0).getInt());
		// The refusal's cause is carried in the text of expression 1.
		assertEquals("Quest was not resetted, cause: No event with id 'nosuch'", game.expression(1, 0).toString());
		// A withdrawn token: 401, and the next reset asks for a new one
		GoogleAuthUtil.revoke(game.service.account);
		game.action(7, "kills");
		assertEquals(Arrays.asList(6), game.frame());
		assertEquals("Quest was not resetted, cause: Invalid Credentials", game.expression(1, 0).toString());
		// This reset succeeds and raises nothing; in these tests only a failed reset raises 6.
		game.action(7, "kills");
		assertEquals(Arrays.asList(), game.frame());
		// The server can't be reached: the request throws and the reset fails
		ManagementServer.down = true;
		game.action(7, "kills");
		assertEquals(Arrays.asList(6), game.frame());
		assertEquals("Quest was not resetted, cause: java.net.UnknownHostException: Unable to resolve host \"www.googleapis.com\"",
				game.expression(1, 0).toString());
	}

	@Test
	public void resetWithoutGetAccountsSendsNothing() throws Exception
	{
		game.create(0);
		game.action(1, "kills", 2);
		game.action(7, "kills");
		// Without GET_ACCOUNTS the reset raises no condition, and the next load still shows kills
		// at 2.
		assertEquals(Arrays.asList(), game.frame());
		game.action(0);
		assertEquals(Arrays.asList(0), game.frame());
		assertEquals(2, game.expression(24, 0).getInt());
	}
}
