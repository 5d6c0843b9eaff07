/*
 * Shows a result string taken from the launching intent, with an optional "next" button and extra
 * text, over a falling-flake animation placed behind the layout's other views. onCreate must build
 * the views in initInterface before getIntentData fills them. The activity reports RESULT_OK from
 * the start. Only the next button adds a "go_next" flag before finishing; the default button and
 * back press finish without it. Every exit uses the same hold and fade-out transition.
 */
package me.zenlario.randomit.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import me.zenlario.randomit.R;
import me.zenlario.randomit.business.Choix;
import me.zenlario.randomit.ui.flake.FlakeView;
import me.zenlario.randomit.util.DataBundle;

/**
 * Activité pour afficher le résultat de la roue
 *
 */
public class ResultActivity extends GeneralActivity {

	private TextView tvResult, tvMore;
	private Button btnNext, btnDefault;
	private FlakeView fvFlake;

	private Intent mBackIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The older theme is applied before setContentView so that the views inflated next use it.
		if (Build.VERSION.SDK_INT < 11)
			setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);

		setContentView(R.layout.activity_result);

		
		// initInterface must come first because getIntentData writes into btnNext, tvResult and
		// tvMore, which are still null until found here.
		initInterface();
		getIntentData();
		
		//Prepare intent for sending back data
		mBackIntent = new Intent();
		// The result is OK from creation onward, so even a back press reports RESULT_OK, only
		// without the go_next flag.
		setResult(RESULT_OK, mBackIntent);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
 
	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void initInterface() {
		tvResult = (TextView) findViewById(R.id.tv_result);
		tvResult.setTypeface(getApplicationFont(), Typeface.BOLD);
		tvMore = (TextView) findViewById(R.id.tv_more);

		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataBundle.putData(mBackIntent, "go_next", true);
				finish();
				overridePendingTransition(R.anim.hold, R.anim.fade_out);
			}
		});
		btnDefault = (Button) findViewById(R.id.btn_default);
		btnDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hold, R.anim.fade_out);
			}
		});

		fvFlake = new FlakeView(ResultActivity.this);

		RelativeLayout rlContainer = (RelativeLayout) findViewById(R.id.rl_container);

		// Index 0 makes the flake view the first child, drawn beneath the layout's existing views.
		rlContainer.addView(fvFlake, 0);

		// Posting on the flake view adds the 160 flakes on the UI thread 200 ms after setup.
		fvFlake.postDelayed(new Runnable() {

			@Override
			public void run() {
				fvFlake.addFlakes(160);
			}

		}, 200);
	}

	@Override
	protected void getIntentData() {
		DataBundle dbundle = new DataBundle(getIntent());
		String result = dbundle.getStringData("result");
		String next = dbundle.getStringData("next");
		final String more = dbundle.getStringData("more");
		int moreType = dbundle.getIntData("more_type");

		// A caller hides the next button by leaving out the "next" extra.
		if (next != null)
			btnNext.setText(next);
		else
			btnNext.setVisibility(View.GONE);

		tvResult.setText(result);

		switch (moreType) {
		// Only TYPE_MARKET makes tvMore open its text as a URI; every other value, including a
		// missing one read as the default, just shows the text.
		case Choix.TYPE_MARKET:
			/** Populate the tv with a link */
			tvMore.setClickable(true);
			tvMore.setText(more);
			tvMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(more)));
				}
			});
			break;
		default:
			tvMore.setText(more);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.fade_out);
	}

	/**
	 * Stop the surface
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// fvFlake is created in onCreate, so it is set whenever the pause and resume callbacks
		// run.
		fvFlake.pause();
	}

	/**
	 * Restart the surface
	 */
	@Override
	protected void onResume() {
		super.onResume();
		fvFlake.resume();
	}

	/**
	 * Not applicable - does nothing
	 */
	@Override
	protected void loadDataBase() {
		// N/A
	}
}
