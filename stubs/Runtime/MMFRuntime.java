package Runtime;

import Extensions.CRunExtension;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the engine runtime's activity, the one that runs the game: it hands activity
 * results to the live objects and tells them when it pauses and resumes. Not the engine's code.
 */
public class MMFRuntime extends Activity
{
	public static MMFRuntime inst;
	public final App app = new App();
	public final ArrayList<CRunExtension> extensions = new ArrayList<CRunExtension>();

	// The game's header; bit 0x400 of hdr2Options is the auto quit, on in this game
	public static class App
	{
		public int hdr2Options = 0x400;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inst = this;
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		for (CRunExtension e : extensions) e.pauseRunObject();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		for (CRunExtension e : extensions) e.continueRunObject();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (CRunExtension e : extensions) e.onActivityResult(requestCode, resultCode, data);
	}
	public int getStringResourceByName(String name)
	{
		return getResources().getIdentifier(name, "string", getPackageName());
	}
	public boolean checkForPermission(String permission)
	{
		return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
