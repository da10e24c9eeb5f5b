/*
 * Replays a script against one Game and prints, after each line, what the object and the screen
 * did. A line is a verb, then fields split on '|'; the verb picks a call on the Game, its service
 * or its client, and an unknown verb ends the run with an exception. After the call it prints the
 * quests screen if that line opened it, the auto quit bit while the screen is up or has just
 * closed, and each new toast or dialog once.
 */
import static org.robolectric.Shadows.shadowOf;

import Runtime.MMFRuntime;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Toast;
import com.google.android.gms.auth.GoogleAuthUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start: plays the engine runtime's part for one CRunGPGQuests, a line of a script at a time,
 * and prints what comes back. mvn test -Dtest=Example [-Dscript=file]; example/sample.txt by default.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void run() throws Exception
	{
		Game game = new Game();
		Toast toast = null;
		AlertDialog dialog = null;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "example/sample.txt"))))
		{
			// Only a '#' in the first column marks a comment; an indented one reaches the switch
			// and throws as an unknown line.
			if (line.isBlank() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			String[] w = line.trim().split("\\s+", 2);
			// Limit -1 keeps empty trailing fields, so 'event e|E|desc|' still gives four fields
			// with an empty icon, instead of three and an index error.
			String[] a = w.length > 1 ? w[1].split("\\s*\\|\\s*", -1) : new String[0];
			// Whether the screen was up before this line: the start message prints only on the
			// line that opened it, and the auto quit line also prints on the line that closed it.
			boolean up = game.screen != null;
			switch (w[0])
			{
				case "event":
					game.service.addEvent(a[0], a[1], a[2], a[3]);
					break;
				case "quest":
					// The last two quest fields are minutes from now; for example -60 and 2880
					// make a quest that started an hour ago and ends in two days.
					long now = System.currentTimeMillis(), minute = 60000;
					game.service.addQuest(a[0], a[1], a[2], a[3], a[4], a[5], Long.parseLong(a[6]), a[7],
							now + Long.parseLong(a[8]) * minute, now + Long.parseLong(a[9]) * minute);
					break;
				case "signin":
					game.client.connect();
					break;
				case "signout":
					game.client.disconnect();
					break;
				case "grant":
					game.grant();
					break;
				case "revoke":
					GoogleAuthUtil.revoke(game.service.account);
					break;
				case "create":
					game.create(Integer.parseInt(a[0]));
					break;
				case "action":
					// The cast passes the remaining fields as the varargs array itself, so each
					// field becomes one action parameter.
					game.action(Integer.parseInt(a[0]), (Object[]) Arrays.copyOfRange(a, 1, a.length));
					break;
				case "expression":
					System.out.println("= " + game.expression(Integer.parseInt(a[0]), a.length > 1 ? Integer.parseInt(a[1]) : 0));
					break;
				case "frame":
					System.out.println("conditions raised: " + game.frame());
					break;
				case "accept":
					game.accept(a[0]);
					break;
				case "pick":
					game.pick(a[0]);
					break;
				case "cancel":
					game.close(MMFRuntime.RESULT_CANCELED, null);
					break;
				case "return":
					game.close(Integer.parseInt(a[0]), null);
					break;
				case "destroy":
					game.ho.destroy();
					break;
				default:
					throw new IllegalArgumentException("unknown line: " + line);
			}
			if (game.screen != null && !up)
			{
				Intent i = game.screen.intent;
				System.out.println("started for result " + game.screen.requestCode + ": " + i.getAction() + " "
						+ (i.hasExtra("questId") ? i.getStringExtra("questId") : Arrays.toString(i.getIntArrayExtra("selectors"))));
			}
			if (game.screen != null || up) System.out.println("auto quit: " + ((game.activity.app.hdr2Options & 0x400) != 0 ? "on" : "off"));
			// Toasts and dialogs are compared by identity with the last one printed, so one that
			// is still the latest is not printed again.
			if (ShadowToast.getLatestToast() != toast)
			{
				toast = ShadowToast.getLatestToast();
				System.out.println("popup: " + ShadowToast.getTextOfLatestToast());
			}
			if (ShadowAlertDialog.getLatestAlertDialog() != dialog)
			{
				dialog = ShadowAlertDialog.getLatestAlertDialog();
				System.out.println("dialog: " + shadowOf(dialog).getMessage());
			}
		}
	}
}
