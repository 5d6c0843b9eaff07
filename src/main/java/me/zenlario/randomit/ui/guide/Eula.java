/*
 * Shows a license agreement once and records acceptance in the default shared preferences under
 * "eula_accepted". show returns true right away when that flag is set; otherwise it builds a
 * dialog whose message is the asset text read by readEula, and returns false. Accepting saves the
 * flag and relaunches the activity, so the next call returns true. Refusing or dismissing the
 * dialog finishes the activity.
 */
package me.zenlario.randomit.ui.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

import me.zenlario.randomit.R;

public class Eula {

	private static final String ASSET_EULA = "eula/EULA";
	
	/**
	 * Returns false while the dialog is pending, so callers should hold back their work until the
	 * relaunch after acceptance.
	 */
	public static boolean show(Activity activity){
		boolean eulaAccepted = false;
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!preferences.getBoolean("eula_accepted", false)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			
            builder.setTitle(R.string.eula);
            // Cancelable so a back press reaches the cancel listener below, which treats it as a
            // refusal.
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.action_accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    accept(preferences);
                    
                    //Restart Activity
                    final Intent intent = activity.getIntent();
                    // The intent was fetched before finish so the same launch request, with the
                    // no-animation flag added, restarts this activity; the zero transitions around
                    // finish suppress the exit and entry animations.
                    activity.overridePendingTransition(0, 0);
                    activity.getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                    activity.startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.action_refuse, new DialogInterface.OnClickListener(){
            	public void onClick(DialogInterface dialog, int which){
            		refuse(activity);
            	}
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
            	public void onCancel(DialogInterface dialog){
            		refuse(activity);
            	}
            });
            
            // readEula gives an empty message if the asset is missing or a read fails.
            builder.setMessage(readEula(activity));
            builder.create().show();
        } else {
        	eulaAccepted = true;
		}
        
		return eulaAccepted;
	}
	
	private static void accept(SharedPreferences preferences) {
		preferences.edit().putBoolean("eula_accepted", true).commit();
	}

	private static void refuse(Activity activity) {
		activity.finish();
	}

	private static CharSequence readEula(Activity activity) {
		BufferedReader in = null;
		try {            
			in = new BufferedReader(new InputStreamReader(activity.getAssets().open(ASSET_EULA)));
			String line;
			StringBuilder buffer = new StringBuilder();
			// readLine strips line endings, so each line gets a newline back to keep the text's
			// line breaks.
			while ((line = in.readLine()) != null) {
				buffer.append(line).append('\n');
			}
			return buffer;
		} catch (IOException e) {
			return "";
		} finally {
			closeStream(in);
		}
	}
	
	/**
	 * Null-safe so it can run in finally even when opening the asset failed; errors on close are
	 * ignored.
	 */
	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
