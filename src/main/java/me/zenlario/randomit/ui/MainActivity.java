package me.zenlario.randomit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import me.zenlario.randomit.R;
import me.zenlario.randomit.business.Categorie;
import me.zenlario.randomit.business.CategorieSujets;
import me.zenlario.randomit.business.Choix;
import me.zenlario.randomit.business.Membre;
import me.zenlario.randomit.business.Sujet;
import me.zenlario.randomit.business.WheelChoice;
import me.zenlario.randomit.db.Passerelle;
import me.zenlario.randomit.helper.SoundManager;
import me.zenlario.randomit.ui.group.GroupListActivity;
import me.zenlario.randomit.ui.guide.Eula;
import me.zenlario.randomit.ui.guide.RateMeMaybe;
import me.zenlario.randomit.ui.guide.TutorialActivity;
import me.zenlario.randomit.ui.subject.LinkDialog;
import me.zenlario.randomit.ui.subject.SubjectListActivity;
import me.zenlario.randomit.ui.subject.SubjectSelectActivity;
import me.zenlario.randomit.util.DataBundle;

/**
 * Main screen: shows the selected subject's enabled choices on a cyclic wheel, spins it by swipe
 * or button, and opens the result screen where it stops.
 */
public class MainActivity extends GeneralActivity {

	// activities's request code
	private static final int SELECT_SUBJECT = 10;
	private static final int MANAGE_CONTENT = 15;
	private static final int MANAGE_GROUP = 20;
	private static final int SHOW_RESULT = 30;
	private static final int MANAGE_SETTINGS = 100;

	// misc
	private static final int TIME_TO_ELAPSE = 450;

	private Passerelle mPasserelle;

	private boolean wheelScrolled = false;

	// interface
	private TextView tvSubject;
	private WheelView wvWheel;
	private Button btnSpin;

	// data
	private WheelChoice mResultChoice = null;
	private Sujet mSubject;
	private Categorie mCategory;
	private WheelAdapter mAdapter;

	private LinkDialog mLinkDialog;

	// result
	private long mElapsedTime = 0;
	private SoundManager mSoundManager;

	// user preferences
	private boolean mSetup = false;
	private Typeface mGoldFont;
	private int mSpinMode;
	private boolean mSpinning = false;
	private boolean mMoved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initInterface();
		loadDataBase();
		loadSounds();

		// quick fix for setup; the licence is shown until accepted, and the guide waits for it
		if (Eula.show(this))
			loadSubjectsToParameter();

		updateDisplay();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void initInterface() {

		// TextView
		// click on this text view open list-content (select subject activity)
		tvSubject = (TextView) findViewById(R.id.tv_subject);
		tvSubject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelWheelScrolling();
				Intent intent = new Intent(MainActivity.this, SubjectListActivity.class);
				startActivityForResult(intent, SELECT_SUBJECT);
			}
		});

		// WheelView
		wvWheel = (WheelView) findViewById(R.id.wv_wheel);
		// Starts on a random item from 0 to 9 so the first spin does not always begin at the top.
		wvWheel.setCurrentItem((int) (Math.random() * 10));
		wvWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mSoundManager.playSound(0);
			}
		});

		wvWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				wheelScrolled = true;
				btnSpin.setEnabled(false);
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				mSpinning = false;
				// A result is produced only when the scroll ends more than TIME_TO_ELAPSE (450 ms)
				// after the last spin start. Shorter nudges just stop the wheel and give the
				// button back.
				if (wheelScrolled && ((System.currentTimeMillis() - mElapsedTime) > TIME_TO_ELAPSE)) {
					wheelScrolled = false;
					wvWheel.setEnabled(false);
					btnSpin.setEnabled(false);
					startResult(mAdapter.getContent(wheel.getCurrentItem()));
				} else {
					wheelScrolled = false;
					btnSpin.setEnabled(true);
				}
			}
		});

		// spin_way is stored as a string. Mode 1 hides the spin button, and mode 2 consumes
		// touches. Integer.valueOf throws on a non-numeric value.
		mSpinMode = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("spin_way", "0"));

		// setup gesture detection
		mGestureDetector = new GestureDetector(this, mDoubleTapListener);
		wvWheel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// skip if already scrolling
				if (!mSpinning) {
					// detect double tap touch event
					if (mGestureDetector.onTouchEvent(event)) {
						// After a double tap the event is not consumed, because onDoubleTap has
						// already opened the subject editor.
						return false;
					}
					
					if(event.getAction() == MotionEvent.ACTION_MOVE) {
						if(!mMoved) {
							mMoved = true;
						}
					}
					
					// detect slide touch event
					if (!mSpinning && event.getAction() == MotionEvent.ACTION_UP && mMoved) {
						mElapsedTime = System.currentTimeMillis();
						mSpinning = true;
						mMoved = false;
					}

					// in spin mode 2 the touch is consumed so the wheel does not follow it
					return mSpinMode == 2;
				}
				return true;
			}
		});
		wvWheel.setCyclic(true);

		// handle spin button's actions
		btnSpin = (Button) findViewById(R.id.btn_roll);
		// In mode 1 the wheel can only be spun by swiping.
		if (mSpinMode != 1) {
			btnSpin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mElapsedTime = System.currentTimeMillis();
					mSpinning = true;
					spinWheel();
				}
			});
		} else {
			btnSpin.setVisibility(View.GONE);
		}

		// set gold font to titles and infos
		mGoldFont = getApplicationFont();
		tvSubject.setTypeface(mGoldFont, Typeface.BOLD);
		btnSpin.setTypeface(mGoldFont);
	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void loadDataBase() {
		// initialize database
		mPasserelle = new Passerelle(this);
		mPasserelle.open();
		// This only opens and closes the connection. Every later query opens and closes it again
		// around its own work.
		mPasserelle.close();
	}

	protected void loadSounds() {
		// One simultaneous stream. Sound 0 ticks on every item change and sound 1 plays on a
		// result.
		mSoundManager = new SoundManager(this, 1);

		// add sound
		mSoundManager.addSound(0, R.raw.slot_spin);
		mSoundManager.addSound(1, R.raw.slot_win);
	}

	// quick fix for setup
	protected void loadSubjectsToParameter() {
		// read all saved data
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int countSubjects = prefs.getInt(Constants.PREF_SETUP_SIZE, 0);
		int listSubjects[] = new int[countSubjects];
		for (int i = 0; i < countSubjects; i++) {
			listSubjects[i] = prefs.getInt(Constants.PREF_SETUP_ID + i, 0);
		}

		// if there are saved setup subjects, show the first guide page
		if (countSubjects > 0) {
			mSetup = true;
			Intent intent = new Intent(this, TutorialActivity.class);
			DataBundle.putData(intent, Constants.BUNDLE_GUIDE_PAGE, Constants.TUTORIAL_GUIDE_1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// This reuses SELECT_SUBJECT, so the return goes through the mSetup branch in
			// onActivityResult.
			startActivityForResult(intent, SELECT_SUBJECT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-enabled on every return, including cancels, because startResult disables both
		// controls before leaving.
		wvWheel.setEnabled(true);
		btnSpin.setEnabled(true);

		// only if everything was fine
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			// after editing a subject : we need to update displayed data
			case SELECT_SUBJECT:
			case MANAGE_CONTENT:
				// The first OK return after setup shows the main tutorial once, then clears the
				// flag.
				if (mSetup) {
					Intent intent = new Intent(this, TutorialActivity.class);
					DataBundle.putData(intent, Constants.BUNDLE_GUIDE_PAGE, Constants.TUTORIAL_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					mSetup = false;
				}
				updateDisplay();
				break;

			case SHOW_RESULT:
				// change the subject for the next one
				if (mResultChoice != null) {
					boolean goNext = DataBundle.getBooleanData(data, Constants.BUNDLE_GO_NEXT);
					// only if the user chose to go to the next subject
					if (goNext && mResultChoice instanceof Choix) {
						Choix choix = (Choix) mResultChoice;
						// go to next subject
						if (choix.getIdSujetSuivant() > 0) {
							// change the current subject
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
							prefs.edit().putInt(Constants.PREF_SUBJECT_SELECTED, choix.getIdSujetSuivant()).commit();
							updateDisplay();
						}
						// Go to the next category
						else if (choix.getIdCategorieSuivante() > 0) {
							// change the wheel to the current category
							startCategorieSujetForLink(choix.getIdCategorieSuivante());
						}
					} else {
						// With no next link requested, the display is reloaded, since disabling
						// may have changed the enabled choices.
						updateDisplay();
					}
				}
				break;

			default:
				break;
			}
		}
		// settings result
		else if (resultCode == Activity.RESULT_CANCELED) {
			// Settings is expected to return CANCELED. Restarting reapplies preferences read only
			// in initInterface, such as spin_way.
			if (requestCode == MANAGE_SETTINGS) {
				restartActivity();
			}
		}
	}

	public void updateDisplay() {
		mPasserelle.open();

		// get the current selected subject
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mSubject = mPasserelle.selectSujet(prefs.getInt(Constants.PREF_SUBJECT_SELECTED, 0), true);

		// if we found a subject, get its category
		if (mSubject != null) {
			mCategory = mPasserelle.selectCategorie(mSubject.getIdCategorie());
		}
		mPasserelle.close();

		// if we got the rate dialog
		if (RateMeMaybe.initRater(this)) {
			// the rate list is no subject's: its results go to no history and disable nothing
			mSubject = null;
			tvSubject.setText(R.string.rate_title);
			ArrayList<WheelChoice> listChoix = new ArrayList<WheelChoice>();
			for (String choix : getResources().getStringArray(R.array.subject_rate)) {
				listChoix.add(new Choix(0, choix, "market://details?id=" + getApplicationContext().getPackageName(), Choix.TYPE_MARKET));
			}
			updateWheel(listChoix);
		} else {

			// if we got no subject = default subjects
			if (mSubject == null) {
				tvSubject.setText(R.string.subject_default);
				ArrayList<WheelChoice> listChoix = new ArrayList<WheelChoice>();
				for (String choix : getResources().getStringArray(R.array.subject_default)) {
					listChoix.add(new Choix(0, choix));
				}
				updateWheel(listChoix);
			} else {
				tvSubject.setText(mSubject.getNom());

				// if this subhject is linked to a group, get its members
				if (mSubject.isAvecGroupe()) {
					mPasserelle.open();
					ArrayList<Membre> members = mPasserelle.selectAllMembreGroupe(mSubject.getIdGroupe());
					// Marks which group members are enabled for this subject before they are
					// filtered into the wheel.
					mPasserelle.selectAndModifyListEnable(mSubject.getId(), mSubject.getIdGroupe(), members);
					ArrayList<WheelChoice> choices = new ArrayList<WheelChoice>(members);
					mPasserelle.close();
					// A group with no members (or a deleted one) gets the same placeholder entry.
					if (choices.isEmpty())
						choices.add(new Choix(0, getString(R.string.choice_default)));
					updateWheel(choices);
				} else {
					// get the choices for this subject
					mPasserelle.open();
					mPasserelle.selectAndModifyListEnable(mSubject.getId(), mSubject.getChoix());
					mPasserelle.close();
					// A subject with no choices gets a single placeholder entry so the wheel has
					// something to show.
					if (mSubject.getChoix().size() > 0) {
						updateWheel(new ArrayList<WheelChoice>(mSubject.getChoix()));
					} else {
						ArrayList<WheelChoice> choices = new ArrayList<WheelChoice>();
						choices.add(new Choix(0, getString(R.string.choice_default)));
						updateWheel(choices);
					}
				}
			}
		}
	}

	private void cancelWheelScrolling() {
		wvWheel.stopScrolling();
		wheelScrolled = false;
	}

	private void updateWheel(ArrayList<WheelChoice> wheelChoices) {
		mAdapter = new WheelAdapter(this, wheelChoices);

		wvWheel.setViewAdapter(mAdapter);
	}

	/**
	 * Switches the selected subject when a subject is picked in the link dialog. Any other pick is
	 * ignored.
	 */
	private LinkDialog.DialogResult mLinkResult = new LinkDialog.DialogResult() {

		@Override
		public void finish(Object choice) {
			if (choice instanceof Sujet) {
				// change the selected subject
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

				prefs.edit().putInt(Constants.PREF_SUBJECT_SELECTED, ((Sujet) choice).getId()).commit();
				updateDisplay();
			}
		}
	};

	public void startCategorieSujetForLink(int idCategorie) {
		ArrayList<Categorie> categories = new ArrayList<Categorie>();
		mPasserelle.open();
		categories.add(mPasserelle.selectCategorie(idCategorie));
		// The dialog lists only the subjects of the one linked category.
		mLinkDialog = new LinkDialog(this, CategorieSujets.divideList(this, categories, mPasserelle.selectAllSujet(), false), false);
		mPasserelle.close();
		mLinkDialog.setDialogResult(mLinkResult);
		mLinkDialog.show();
	}

	// action bar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.action_main, menu);

		// check if we should show the tutorial icon
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The tutorial entry is added only when the show_tutorial preference is true (default
		// false).
		boolean showTutorial = prefs.getBoolean("show_tutorial", false);
		if (showTutorial) {
			menu.add(Menu.NONE, R.id.action_tutorial, 50, getString(R.string.action_tutorial)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any menu action first stops the wheel so a pending scroll cannot start a result behind
		// the new screen.
		cancelWheelScrolling();

		// Handle presses on the action bar items
		switch (item.getItemId()) {

		case R.id.action_subjects:
			startActivityForResult(new Intent(this, SubjectListActivity.class), SELECT_SUBJECT);
			return true;

		case R.id.action_groups:
			startActivityForResult(new Intent(this, GroupListActivity.class), MANAGE_GROUP);
			return true;

		case R.id.action_settings:
			startActivityForResult(new Intent(this, SettingsActivity.class), MANAGE_SETTINGS);
			return true;

		case R.id.action_tutorial:
			Intent intent = new Intent(this, TutorialActivity.class);
			DataBundle.putData(intent, Constants.BUNDLE_GUIDE_PAGE, Constants.TUTORIAL_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;

		default:
			return false;
		}
	}

	/**
	 * Records the spin result and shows it in the result activity
	 * 
	 * @param result
	 *            is the choice the wheel stopped on
	 */
	private void startResult(WheelChoice result) {
		mResultChoice = result;

		// check if we need to show the goto button
		String next = null;
		if (result instanceof Choix) {
			Choix choix = (Choix) result;
			// The next category is checked before the next subject for the label. That label is
			// only shown if selectCategorie or selectSujet returns a row, otherwise getNom throws.
			if (choix.getIdCategorieSuivante() > 0) {
				next = getNextCategory(choix.getIdCategorieSuivante()).getNom();
			} else if (choix.getIdSujetSuivant() > 0) {
				next = getNextSubject(choix.getIdSujetSuivant()).getNom();
			}
		}

		// History and disabling apply only to a stored subject, not to default or rate lists.
		if (mSubject != null) {
			// if the subject has history option activated
			if (mSubject.isAvecHistorique()) {
				insertIntoHistory(result);
			}

			// if the subject has disable next time option activated
			if (mSubject.isAvecDesactivation()) {
				insertIntoDisabled(result);
			}
		}

		// send result to another activity
		Intent intent = new Intent(this, ResultActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		DataBundle.putData(intent, Constants.BUNDLE_RESULT, result.getChoice());
		DataBundle.putData(intent, Constants.BUNDLE_NEXT, next);

		// add details to the result
		// on if only the result is from a choice, not a member of a group
		if (result instanceof Choix) {
			DataBundle.putData(intent, Constants.BUNDLE_MORE, ((Choix) result).getMore());
			DataBundle.putData(intent, Constants.BUNDLE_MORE_TYPE, ((Choix) result).getTypeMore());
		}

		startActivityForResult(intent, SHOW_RESULT);
		overridePendingTransition(R.anim.fade_in, R.anim.hold);
		// Played after the result screen is started, on the single-stream pool.
		mSoundManager.playSound(1);
	}

	private Categorie getNextCategory(int id) {
		mPasserelle.open();
		Categorie categorie = mPasserelle.selectCategorie(id);
		mPasserelle.close();
		return categorie;
	}

	private Sujet getNextSubject(int id) {
		mPasserelle.open();
		Sujet sujet = mPasserelle.selectSujet(id, false);
		mPasserelle.close();
		return sujet;
	}

	private void insertIntoHistory(WheelChoice result) {
		mPasserelle.open();
		// insert into the history of the subject

		// get the limit for number of saves in history (global setting)
		int historyLimit = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("history_limit", "-1"));

		// no limit when set to -1
		if (historyLimit != -1) {
			// get the number of items in history
			int range = mPasserelle.selectNumberOfHistory(mSubject.getId());

			// if history limit is reached.. remove oldest
			if (range >= historyLimit) {
				mPasserelle.deleteHistorique(mSubject.getId(), historyLimit);
			}
		}

		// insert into history
		mPasserelle.insertHistorique(mSubject.getId(), new Date(), result.getChoice());
		mPasserelle.close();
	}

	private void insertIntoDisabled(WheelChoice result) {
		mPasserelle.open();
		// if it's a choice
		if (result instanceof Choix) {
			int range = mPasserelle.selectNumberOfEnabledChoice(mSubject.getId());
			// if there will be choices enables after we delete the result
			if (range > 1) {
				mPasserelle.insertDisabledChoice(mSubject.getId(), result.getId());
			} else {
				// if we deleted all, delete from disabled all choices
				mPasserelle.deleteAllDisabledChoices(mSubject.getId());
			}
		}
		// if it's a member from a group
		else if (result instanceof Membre) {
			// if it's associated to a group
			if (mSubject.getIdGroupe() > 0) {
				// get the number of enables members of this group after the
				// deletion of the result
				int range = mPasserelle.selectNumberOfEnabledChoice(mSubject.getId(), mSubject.getIdGroupe());
				// if greater than 1, we will be able to disable the correct
				// result
				if (range > 1) {
					mPasserelle.insertDisabledMember(mSubject.getId(), mSubject.getIdGroupe(), result.getId());
				} else {
					// if we insert one more, we will have disabled all,
					// so we will delete everything to keep 1 active
					mPasserelle.deleteAllDisabledMembers(mSubject.getId(), mSubject.getIdGroupe());
				}
			}
		}
		mPasserelle.close();
	}

	private void spinWheel() {
		// scroll the wheel a random number of items, further and longer for
		// big lists
		if (mAdapter.getItemsCount() < 35) {
			wvWheel.scroll(35 - (int) (Math.random() * 10), 70 * 100);
		} else {
			wvWheel.scroll(50 - (int) (Math.random() * 20), 80 * 100);
		}
	}

	private GestureDetector mGestureDetector;
	private GestureDetector.SimpleOnGestureListener mDoubleTapListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			// A double tap opens the editor only for a stored subject. It always returns true.
			if (mSubject != null) {

				// stop wheel
				cancelWheelScrolling();

				Intent intent = new Intent(MainActivity.this, SubjectSelectActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				DataBundle dbundle = new DataBundle(intent);
				dbundle.createBundleSujet(mSubject);
				// The category is sent only if one was loaded for the subject.
				if (mCategory != null) {
					dbundle.createBundleCategorie(mCategory);
				}

				// Go to the subject edition activity
				startActivityForResult(intent, MANAGE_CONTENT);

			}

			return true;
		}
	};

	// adapter for wheel values
	private class WheelAdapter extends AbstractWheelTextAdapter {
		// Wheel items
		private List<String> contentList;
		private Context context;
		private ArrayList<WheelChoice> mListContent;

		/**
		 * Constructor
		 */
		public WheelAdapter(Context context, ArrayList<WheelChoice> listContent) {
			super(context);
			this.context = context;

			contentList = new ArrayList<String>(listContent.size());
			// Only enabled choices are kept, and contentList mirrors mListContent index for index.
			// This keeps the wheel position valid for getContent.
			mListContent = new ArrayList<WheelChoice>();

			// check if those items are available on the current list
			for (int i = 0; i < listContent.size(); i++) {
				if (listContent.get(i).isEnabled()) {
					mListContent.add(listContent.get(i));
				}
			}

			// copy the content to the listContent
			for (int i = 0; i < mListContent.size(); i++) {
				contentList.add(mListContent.get(i).getChoice());
			}
		}

		@Override
		public int getItemsCount() {
			return contentList.size();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {

			TextView text;
			// Recycled views already carry the gold font. Only new ones set it.
			if (cachedView != null) {
				text = (TextView) cachedView;
			} else {
				text = new TextView(context);
				text.setTypeface(mGoldFont);

			}
			text.setTextSize(28);
			// A leading space is added before the label.
			text.setText(" " + contentList.get(index));
			text.setMaxLines(1);
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setGravity(Gravity.CENTER_HORIZONTAL);
			text.setEnabled(mListContent.get(index).isEnabled());

			return text;
		}

		public WheelChoice getContent(int index) {
			return mListContent.get(index);
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListContent.get(index).getChoice();
		}
	}

	@Override
	public void onBackPressed() {
		// stop wheel from scrolling if it's moving
		cancelWheelScrolling();

		super.onBackPressed();
	}

}
