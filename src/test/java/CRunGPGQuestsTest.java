import static org.junit.Assert.assertEquals;

import Runtime.MMFRuntime;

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
}
