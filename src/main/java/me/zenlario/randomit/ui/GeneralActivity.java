package me.zenlario.randomit.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.ads.AdView;

/**
 * Base of the app's screens: each binds its views, reads its intent and loads its data through
 * the three steps below, and shares the action bar, font, restart and keyboard helpers.
 */
public abstract class GeneralActivity extends SherlockActivity {

	/**
	 * Each screen calls these in its own onCreate, in its own order; the base class never calls
	 * them.
	 */
	protected abstract void initInterface();

	protected abstract void getIntentData();

	protected abstract void loadDataBase();

	/**
	 * Shows the home button; the screens handle android.R.id.home themselves.
	 */
	protected void setActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public Typeface getApplicationFont() {
		return getApplicationFont(this);
	}

	/**
	 * The font of titles and lists: a system typeface, so no font file is shipped.
	 */
	public static Typeface getApplicationFont(Context context) {
		return Typeface.SERIF;
	}

	/**
	 * Starts this screen again with its own intent, without animation.
	 */
	public void restartActivity() {
		// The same Intent is reused, so every extra it carries reaches the new instance.
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Finishing first and zeroing the transition keeps the swap from animating.
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	protected void loadAd(LinearLayout layout, String adUnitId) {
		AdView adView = new AdView(this, adUnitId);
		layout.addView(adView);
		adView.loadAd();
	}

	/**
	 * Sets the typeface on every TextView (buttons and edit texts included) below the group.
	 */
	protected void changeChildrenFont(ViewGroup group, Typeface font) {
		for (int i = 0; i < group.getChildCount(); ++i) {
			View child = group.getChildAt(i);
			// Groups are searched first; a ViewGroup is never a TextView, so the order loses no
			// view.
			if (child instanceof ViewGroup) {
				changeChildrenFont((ViewGroup) child, font);
			} else if (child instanceof TextView) {
				((TextView) child).setTypeface(font);
			}
		}
	}

	protected void showKeyBoard(View view) {
		// Focus first: showSoftInput opens nothing for a view without focus, and SHOW_IMPLICIT is
		// only a request.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
