/*
 * Puts up an alert on the given activity at once, with the looked-up text as its message and one
 * neutral OK button that has no listener and only dismisses it.
 */
package Extensions;

import android.app.Activity;
import android.app.AlertDialog;

public class BaseGameUtils
{
	// Shows the error that a Play Games screen returned; errorDescription is a string resource
	public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription)
	{
		new AlertDialog.Builder(activity).setMessage(activity.getString(errorDescription))
				.setNeutralButton(android.R.string.ok, null).create().show();
	}
}
