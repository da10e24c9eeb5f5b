import static org.junit.Assert.assertEquals;

import Runtime.MMFRuntime;
import com.google.android.gms.auth.GoogleAuthUtil;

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
		assertEquals(Arrays.asList(0), game.frame());
		assertEquals(2, game.expression(17, 0).getInt());
		assertEquals("Coins", game.expression(19, 1).toString());
	}

	@Test
	public void readEventsBeforeSignInRaisesNothing() throws Exception
	{
		game.client.disconnect();
		game.create(0);
		game.action(0);
		assertEquals(Arrays.asList(), game.frame());
	}

	@Test
	public void autoQuitIsOffWhileTheQuestsScreenIsUp() throws Exception
	{
		game.create(0);
		game.action(3, 0);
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
		game.grant();
		game.create(0);
		game.action(5, "q1");
		game.action(1, "kills", 2);
		game.action(1, "coins", 3);
		game.action(7, "kills");
		game.frame();
		game.action(0);
		game.action(2, 0);
		assertEquals(Arrays.asList(0, 1), game.frame());
		assertEquals(0, game.expression(24, 0).getInt());
		assertEquals(3, game.expression(24, 1).getInt());
		assertEquals("q1", game.expression(3, 1).toString());
		assertEquals(2, game.expression(8, 1).getInt());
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
		assertEquals("Quest was not resetted, cause: No event with id 'nosuch'", game.expression(1, 0).toString());
		// A withdrawn token: 401, and the next reset asks for a new one
		GoogleAuthUtil.revoke(game.service.account);
		game.action(7, "kills");
		assertEquals(Arrays.asList(6), game.frame());
		assertEquals("Quest was not resetted, cause: Invalid Credentials", game.expression(1, 0).toString());
		game.action(7, "kills");
		assertEquals(Arrays.asList(), game.frame());
	}

	@Test
	public void resetWithoutGetAccountsSendsNothing() throws Exception
	{
		game.create(0);
		game.action(1, "kills", 2);
		game.action(7, "kills");
		game.action(0);
		assertEquals(Arrays.asList(0), game.frame());
		assertEquals(2, game.expression(24, 0).getInt());
	}
}
