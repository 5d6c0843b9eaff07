/*
 * Counts launches and the first-launch time in the private "apprater" preferences and, once both
 * thresholds pass, shows a one-button rating prompt. initRater commits the counters before
 * deciding, then hands its editor to showRateDialog. showRateDialog stages the
 * "dontshowagain_rate" flag, which only the Yes button commits; once it is saved, initRater
 * returns early and stops counting.
 */
package me.zenlario.randomit.ui.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.zenlario.randomit.R;

public class RateMeMaybe {
	
	/**
	 * Both limits must be met: at least 5 days since the first launch and at least 7 launches.
	 */
	private static final int DAYS_UNTIL_PROMPT = 5;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;
	
	public static boolean initRater(Context context){
		boolean appWillRate = false;
		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain_rate", false)) { return appWillRate; }
		
		final SharedPreferences.Editor editor = prefs.edit();
		
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		
		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch has been recorded yet, so the current time is stored on the
		// first call.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		
		editor.commit();
		
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// 5 * 24 * 60 * 60 * 1000 = 432,000,000 ms, which fits in an int before being added to
			// the long timestamp; for example, a 7th launch on day 3 does not prompt.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				appWillRate = true;
				showRateDialog(context, editor);
			}
		}
		
		return appWillRate;
	}
	
	public static void showRateDialog(Context context, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(context.getResources().getString(R.string.rate_title));
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(context);
		tv.setText(context.getResources().getString(R.string.rate_text));
		tv.setPadding(14,10,14,10);
		tv.setTextSize(20);
		ll.addView(tv); 
		
		// Only staged on the editor: closing the dialog without tapping Yes leaves the flag
		// unsaved, so the prompt can appear again on a later launch.
		editor.putBoolean("dontshowagain_rate", true);
		
		Button b1 = new Button(context);
		b1.setText(context.getResources().getString(android.R.string.yes));
		b1.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.commit();
				}
				dialog.dismiss();	
			}
		});        
		ll.addView(b1);
		
		dialog.setContentView(ll);        
		dialog.show();        
	}
}
