/*
 * Shows one subject with its category and the entries that can be drawn for it, and lets the user
 * enable or disable entries, toggle the history and auto-disable options, edit the subject or mark
 * it as selected. onCreate reads the subject and category from the launching intent. loadDataBase
 * then fills in each choice's follow-up subject and category and applies the enabled state of the
 * entries, and updateScreenData builds the list adapter. The entries are the subject's own
 * choices, or the members of its linked group when the subject uses a group. Each database access
 * opens the Passerelle just before and closes it right after. Changes reach the caller as an
 * "edit" or "select" result.
 */
package me.zenlario.randomit.ui.subject;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import me.zenlario.randomit.R;
import me.zenlario.randomit.business.Categorie;
import me.zenlario.randomit.business.Choix;
import me.zenlario.randomit.business.Groupe;
import me.zenlario.randomit.business.Sujet;
import me.zenlario.randomit.db.Passerelle;
import me.zenlario.randomit.ui.Constants;
import me.zenlario.randomit.ui.GeneralActivity;
import me.zenlario.randomit.ui.adapter.ChoixAdapter;
import me.zenlario.randomit.ui.guide.TutorialActivity;
import me.zenlario.randomit.ui.history.HistoryActivity;
import me.zenlario.randomit.util.DataBundle;

public class SubjectSelectActivity extends GeneralActivity {

	private Sujet mSubject;
	private Categorie mCategory;
	/**
	 * Holds the group whose members are listed instead of the choices when the subject uses a
	 * group. It is null otherwise, or an empty group with id 0 when the linked group was not
	 * found.
	 */
	private Groupe mGroupe;

	private Passerelle mPasserelle;
	private ChoixAdapter mChoixAdapter;

	private TextView tvName, tvCategory;
	private ListView lvContentValues;

	private Typeface mFont;

	private ActionMode mActionMode;

	/**
	 * Set by entry and option toggles; back and home then return an "edit" result to the caller.
	 */
	private boolean mEnableChanged = false;
	/**
	 * Taken from the intent's "parameter" flag; when true, onCreate opens the tutorial page for
	 * this screen.
	 */
	private boolean mSetup = false;
	/**
	 * Request code shared by the edit menu item and the missing-group redirect, both handled in
	 * onActivityResult.
	 */
	private static final int EDIT_SUBJECT = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_select);
		
		// initInterface must run before getIntentData, because getIntentData ends in
		// updateScreenData, which writes to the views found there.
		setActionBar();
		initInterface();
		getIntentData();
		
		// mSetup is only known after getIntentData has read the intent.
		if(mSetup)
		{
			Intent myIntent = new Intent(this, TutorialActivity.class);
			DataBundle.putData(myIntent, "guide_page", Constants.TUTORIAL_SUBJECT_SELECT);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
		}
	}

	@Override
	public void onStart() {
	    super.onStart();
	    // The analytics session opened here is closed in onStop, so it spans the visible lifetime.
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void initInterface() 
	{
		tvName = (TextView)findViewById(R.id.tv_nom);
		tvCategory = (TextView)findViewById(R.id.tv_categorie);
		lvContentValues = (ListView)findViewById(R.id.lv_content_values);

		mFont = getApplicationFont();
		tvName.setTypeface(mFont);
		tvCategory.setTypeface(mFont);
	}
	
	@Override
	protected void getIntentData() 
	{
		DataBundle dbundle = new DataBundle(getIntent());	
		mSubject = dbundle.getSujetFromIntent();
		mCategory = dbundle.getCategorieFromIntent();
		
		// loadDataBase reads mSubject, so the intent must be read first.
		loadDataBase();
		
		if(dbundle.getBooleanData("parameter"))
			mSetup = true;

		updateScreenData();
	}

	@Override
	protected void loadDataBase() 
	{
		mPasserelle = new Passerelle(this);
		mPasserelle.open();
		// Resolves each choice's next subject and next category from their stored ids and attaches
		// them to the choice objects.
		for (int i = 0; i < mSubject.getChoix().size(); i++) 
		{
			Choix choix = mSubject.getChoix().get(i);
			
			choix.setSujetSuivant(mPasserelle.selectSujet(choix.getIdSujetSuivant(), false));

			choix.setCategorieSuivante(mPasserelle.selectCategorie(choix.getIdCategorieSuivante()));
		}
		
		if(mSubject.isAvecGroupe())
		{
			mGroupe = mPasserelle.selectGroupe(mSubject.getIdGroupe());
			// The subject points to a group that no longer exists.
			if(mGroupe == null)
			{
				// The linked group no longer exists: ask the user to edit the subject
				Intent intent = new Intent(this, SubjectRecordActivity.class);
				DataBundle dbundle = new DataBundle(intent);
				dbundle.createBundleSujet(mSubject);
				// The editor's result comes back through onActivityResult, which reloads and
				// redraws the screen.
				startActivityForResult(intent, EDIT_SUBJECT);
				// An empty group keeps mGroupe non-null for updateScreenData and the action mode,
				// which read its members.
				mGroupe = new Groupe(0, "");
				Toast.makeText(this, getString(R.string.subject_content_no_group), Toast.LENGTH_LONG).show();
			}
			else
			{
				// Applies the stored enabled state to the group's members for this subject.
				mPasserelle.selectAndModifyListEnable(mSubject.getId(), mSubject.getIdGroupe(), mGroupe.getMembres());
			}
		}
		else 
		{
			mGroupe = null;
			if(!mSubject.isAvecGroupe())
				mPasserelle.selectAndModifyListEnable(mSubject.getId(), mSubject.getChoix());
		}
		mPasserelle.close();
	}
	
	public void updateScreenData()
	{
		tvName.setText(mSubject.getNom());
		tvCategory.setText(mCategory.getNom());

		SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.subject_content_values) + " (");
		String contentType;
		if(mSubject.isAvecGroupe())
			contentType = getString(R.string.subject_content_dynamic);
		else 
			contentType = getString(R.string.subject_content_static); 
		sb.append(contentType);
		// Italicises from the computed offset to the current end, so the static or dynamic label
		// is styled before the closing text is appended.
		sb.setSpan(new StyleSpan(Typeface.ITALIC), getString(R.string.subject_content).length() + 2, sb.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		sb.append(") : ");
		lvContentValues.setVisibility(ListView.VISIBLE);
		// The new ArrayList holds the same Choix or member objects, so state on them is shared,
		// but the adapter's list is separate from the subject's.
		if(!mSubject.isAvecGroupe())
			mChoixAdapter = new ChoixAdapter(this, new ArrayList<>(mSubject.getChoix()));
		else 
			mChoixAdapter = new ChoixAdapter(this, new ArrayList<>(mGroupe.getMembres()));
		// Each switch change is written to the disabled-entry table at once. The first change also
		// opens the contextual action mode.
		mChoixAdapter.setSwitchCheckChanged(new ChoixAdapter.SwitchCheckChanged() {
			@Override
			public void checkChanged(int id, boolean isChecked) {
				mPasserelle.open();
				if(!isChecked)
				{
					// At least one entry must stay enabled
					if(!mSubject.isAvecGroupe())
					{
						// Keeps at least one entry enabled. With 2 enabled, unchecking one passes
						// (2 > 1) and is stored as disabled. Unchecking the last then sees 1,
						// shows a toast and rolls the switch back.
						if(mPasserelle.selectNumberOfEnabledChoice(mSubject.getId()) > 1)
							mPasserelle.insertDisabledChoice(mSubject.getId(), id);
						else 
						{
							Toast.makeText(SubjectSelectActivity.this, getString(R.string.info_disable_content), Toast.LENGTH_SHORT).show();
							mChoixAdapter.cancelLastCheckChange();
						}
					}
					else
					{
						if(mPasserelle.selectNumberOfEnabledChoice(mSubject.getId(), mSubject.getIdGroupe()) > 1)
							mPasserelle.insertDisabledMember(mSubject.getId(), mSubject.getIdGroupe(), id);
						else 
						{
							Toast.makeText(SubjectSelectActivity.this, getString(R.string.info_disable_content), Toast.LENGTH_SHORT).show();
							mChoixAdapter.cancelLastCheckChange();
						}
					}
				}
				else
				{
					// Re-enabling removes the disabled row for this entry.
					if(!mSubject.isAvecGroupe())
						mPasserelle.deleteDisabledChoice(mSubject.getId(), id);
					else
						mPasserelle.deleteDisabledMember(mSubject.getId(), mSubject.getIdGroupe(), id);
				}
				mPasserelle.close();
				mEnableChanged = true;
				// The action mode starts only once; onDestroyActionMode clears the field, so a
				// later change opens it again.
				if(mActionMode == null)
					mActionMode = startActionMode(new ChoiceActionMode());
			}
		});
		lvContentValues.setAdapter(mChoixAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled edits leave the screen unchanged.
		if(resultCode == RESULT_OK)
		{
			if(requestCode == EDIT_SUBJECT)
			{
				DataBundle dbundle = new DataBundle(data);
				// The edited subject replaces the current one, then related data and the list are
				// rebuilt from it.
				mSubject = dbundle.getSujetFromIntent();
				loadDataBase(); 
				updateScreenData();

				// Makes onPrepareOptionsMenu re-read the group flag and the option check states of
				// the new subject.
				invalidateOptionsMenu();
				Intent intent = new Intent();
				DataBundle.putData(intent, "edit", true);
				setResult(RESULT_OK, intent);
					
				// When the editor reports "parameter", this screen closes at once with the "edit"
				// result already set.
				if(dbundle.getBooleanData("parameter"))
				{
					DataBundle.putData(intent, "parameter", true);
					finish();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.action_select, menu);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The tutorial item is added only when the "show_tutorial" preference is true; it defaults
		// to false.
		if(preferences.getBoolean("show_tutorial", false))
			menu.add(Menu.NONE, R.id.action_tutorial, Menu.NONE, getString(R.string.action_tutorial)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Auto-disable is offered only for subjects that list their own choices.
		if(mSubject.isAvecGroupe())
			menu.findItem(R.id.action_check_autodisable).setVisible(false);
		else
			menu.findItem(R.id.action_check_autodisable).setVisible(true);
		menu.findItem(R.id.action_check_autodisable).setChecked(mSubject.isAvecDesactivation());
		menu.findItem(R.id.action_check_history).setChecked(mSubject.isAvecHistorique());

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unhandled ids fall to the default branch and return false.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			{
				// Home ends the screen the same way as back, reporting "edit" only if something
				// changed.
				if(mEnableChanged)
				{
					Intent intent = new Intent();
					DataBundle.putData(intent, "edit", true);
					setResult(RESULT_OK, intent);
				}
				finish();
			}break;
		case R.id.action_tutorial:
			{
				Intent myIntent = new Intent(this, TutorialActivity.class);
				DataBundle.putData(myIntent, "guide_page", Constants.TUTORIAL_SUBJECT_SELECT);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}break;
		case R.id.action_select:
			{
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
				// commit writes the selected subject id synchronously before the screen finishes.
				editor.putInt("selected_subject", mSubject.getId()).commit(); 
				
				Intent intent = new Intent();
				DataBundle.putData(intent, "select", true);
				setResult(RESULT_OK, intent);
				finish();
			}break;
		case R.id.action_edit:
			{
				Intent intent = new Intent(this, SubjectRecordActivity.class);
				DataBundle dbundle = new DataBundle(intent);
				dbundle.createBundleSujet(mSubject);
				startActivityForResult(intent, EDIT_SUBJECT);
			}break;
		case R.id.action_history:
			{
				Intent intent = new Intent(this, HistoryActivity.class);
				DataBundle.putData(intent, "subject", mSubject.getId());
				startActivity(intent);
			}break;
		case R.id.action_check_history:
			{
				// Flips the option in memory, then persists it. The other option argument is null
				// here; the roles swap in the auto-disable case.
				mSubject.setAvecHistorique(!mSubject.isAvecHistorique());
				mPasserelle.open();
				mPasserelle.updateSujetOptions(mSubject, mSubject.isAvecHistorique(), null);
				mPasserelle.close();
				
				mEnableChanged = true;
			}break;
		case R.id.action_check_autodisable:
			{
				mSubject.setAvecDesactivation(!mSubject.isAvecDesactivation());
				mPasserelle.open();
				mPasserelle.updateSujetOptions(mSubject, null, mSubject.isAvecDesactivation());
				mPasserelle.close();
				
				mEnableChanged = true;
			}break;
		default :
			result = false;
			break;
		}
		return result;
	}
	
	@Override
	public void onBackPressed() {
		if(mEnableChanged)
		{
			Intent intent = new Intent();
			DataBundle.putData(intent, "edit", true);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	/**
	 * Contextual bar shown after the first entry change. It offers enabling every entry or
	 * selecting the subject.
	 */
	private final class ChoiceActionMode implements ActionMode.Callback
	{
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			getSupportMenuInflater().inflate(R.menu.action_mode_disable, menu);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu needs no update.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_enable_all:
				{
					mPasserelle.open();
					if(mSubject.isAvecGroupe())
					{
						// Drops every disabled row for this subject and group, then reapplies the
						// now all-enabled state to the in-memory members.
						mPasserelle.deleteAllDisabledMembers(mSubject.getId(), mSubject.getIdGroupe());
						mPasserelle.selectAndModifyListEnable(mSubject.getId(), mSubject.getIdGroupe(), mGroupe.getMembres());
					}
					else if(!mSubject.isAvecGroupe())
					{
						mPasserelle.deleteAllDisabledChoices(mSubject.getId());
						mPasserelle.selectAndModifyListEnable(mSubject.getId(), mSubject.getChoix());
					}
					mPasserelle.close();
					// The switch listener is off during the refresh, so rebinding the switches is
					// not reported as user changes.
					mChoixAdapter.setListenerOff();
					mChoixAdapter.notifyDataSetChanged();
					mChoixAdapter.setListenerOn();
				}break;
			case R.id.action_select:
				{
					// The action mode is ended before the activity finishes with the "select"
					// result.
					mode.finish();
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SubjectSelectActivity.this).edit();
					editor.putInt("selected_subject", mSubject.getId()).commit(); 
					
					Intent intent = new Intent();
					DataBundle.putData(intent, "select", true);
					setResult(RESULT_OK, intent);
					finish();
				}break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Cleared so the next entry change starts a new action mode.
			mActionMode = null;
		}
	}
}
