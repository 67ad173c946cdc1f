/*
 * Passes info-level messages straight to android.util.Log under the given tag.
 */
package tools.android.logs;

import android.util.Log;

public class Logs {
	
	public static void i(String tag, String msg){
		Log.i(tag, msg);
	}
}
