package me.zenlario.randomit.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import me.zenlario.randomit.R;

/**
 * The user's settings: spin_way, history_limit, sound_effect and show_tutorial. It always returns
 * RESULT_CANCELED, on which MainActivity restarts to apply them.
 */
public class SettingsActivity extends SherlockPreferenceActivity {

	/**
	 * The resource-based PreferenceActivity methods are deprecated in favour of fragments.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// No setResult, so the caller gets RESULT_CANCELED.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
