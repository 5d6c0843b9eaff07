/*
 * Lists every subject grouped by category in an expandable list and lets the user open, search,
 * pick at random, add, edit, delete or mark subjects as favourites, and rename or delete
 * categories. The grouped list comes from the Passerelle database gateway once, in onCreate.
 * Because of that, results from SubjectSelectActivity and SubjectRecordActivity either finish this
 * screen or restart it so the list is reloaded. The intent flags "parameter" and "favorite" are
 * read before the list is built: the first is passed on to child screens, and the second expands
 * one group once. Each database access opens Passerelle, runs its queries, then closes it again.
 */
package me.zenlario.randomit.ui.subject;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import me.zenlario.randomit.R;
import me.zenlario.randomit.business.Categorie;
import me.zenlario.randomit.business.CategorieSujets;
import me.zenlario.randomit.business.Choix;
import me.zenlario.randomit.business.Sujet;
import me.zenlario.randomit.db.Passerelle;
import me.zenlario.randomit.helper.DialogHelper;
import me.zenlario.randomit.ui.GeneralActivity;
import me.zenlario.randomit.ui.adapter.SubjectAdapter;
import me.zenlario.randomit.util.DataBundle;

public class SubjectListActivity extends GeneralActivity {
	/**
	 * Request codes that tell onActivityResult which child screen returned.
	 */
	private final static int ADD_SUBJECT 		= 1;
	private final static int EDIT_SUBJECT 		= 2;
	private final static int SELECT_SUBJECT 	= 10;
	
	/**
	 * Set from the "parameter" intent flag and passed on to SubjectSelectActivity when a subject
	 * is opened.
	 */
	private boolean mSetup = false;
	/**
	 * Set from the "favorite" flag, which the favourite toggle puts on its restart intent.
	 */
	private boolean mFavorite = false;
	
	private ExpandableListView elvSubjects;
	private EditText etQuickSearch;
	private SubjectAdapter mAdapter;
	private ArrayList<CategorieSujets> mCategorySubjects;
	private Passerelle mPasserelle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_subject_list);
		setActionBar();
		// Order matters: the intent flags and the grouped data are loaded before the adapter is
		// created on mCategorySubjects, and the list view must exist before it gets the adapter.
		initInterface();
		getIntentData();
		loadDataBase();
		
		mAdapter = new SubjectAdapter(this, mCategorySubjects);
		elvSubjects.setAdapter(mAdapter);
		elvSubjects.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(SubjectListActivity.this, SubjectSelectActivity.class);
	            DataBundle dbundle = new DataBundle(intent);
				
	            // A subject's choices are not part of the grouped data, so they are fetched on
	            // each tap before the subject is bundled.
	            Sujet s = (Sujet) mAdapter.getChild(groupPosition, childPosition);
	            // Bind elements of the table SUBJECT
	            s.setChoix(loadListeChoix(s.getId()));
	            dbundle.createBundleSujet(s);
	            // Bind elements of the table CATEGORY
	            dbundle.createBundleCategorie(loadCategorie(s.getIdCategorie()));

	            if (mSetup)
	            	DataBundle.putData(intent, "parameter", true);
	            
				startActivityForResult(intent, SELECT_SUBJECT);
				// Returning false leaves the click unconsumed by the list.
				return false;
			}
		});
		registerForContextMenu(elvSubjects);
		
		if (mFavorite) {
			// Expands only the group whose category id is -2, then clears the field so this
			// happens once per creation.
			expandOneChildren(-2);
			mFavorite = false;
		}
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
		elvSubjects = (ExpandableListView) findViewById(R.id.elv_list);
		
		loadAd((LinearLayout) findViewById(R.id.adView), "ca-app-pub-0000000000000000/0000000000");
	}
	
	@Override
	protected void getIntentData() {
		if (DataBundle.getBooleanData(getIntent(), "parameter"))
			mSetup = true;
		
		if (DataBundle.getBooleanData(getIntent(), "favorite"))
			mFavorite = true;
	}
	
	@Override
	protected void loadDataBase() {
		mPasserelle = new Passerelle(this);
		mPasserelle.open();
		mCategorySubjects = CategorieSujets.divideList(this, mPasserelle.selectAllCategorie(),
				mPasserelle.selectAllSujet(), true);
		mPasserelle.close();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored and the list stays as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_SUBJECT) {
				// Tells this screen's caller that data may have changed.
				setResult(RESULT_OK); // Update parent activity
				
				// "select" means a subject was chosen, so this list closes; "edit" means the
				// subject changed, so the screen restarts to reload from the database.
				if (DataBundle.getBooleanData(data, "select"))
					finish();
				else if (DataBundle.getBooleanData(data, "edit"))
					restartActivity();
			} else if (requestCode == ADD_SUBJECT || requestCode == EDIT_SUBJECT) {
				setResult(RESULT_OK);
				
				// When the record screen returns "parameter", this list closes instead of
				// restarting.
				if (DataBundle.getBooleanData(data, "parameter"))
					finish();
				else
					restartActivity();
			}
		}
	}
	
	public void expandAllChildren() {
		for (int i = 0; i < mAdapter.getGroupCount(); i++)
			elvSubjects.expandGroup(i);
	}
	
	/**
	 * Scans the groups for the first category with this id and expands it; if no category matches,
	 * nothing expands.
	 */
	public void expandOneChildren(int id) {
		for (int i = 0; i < mAdapter.getGroupCount(); i++)
			if (((CategorieSujets) mAdapter.getGroup(i)).getCategorie().getId() == id) {
				elvSubjects.expandGroup(i);
				break;
			}
	}
	
	public void collapseAllChildren() {
		for (int i = 0; i < mAdapter.getGroupCount(); i++)
			elvSubjects.collapseGroup(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.action_list, menu);

		menu.add(Menu.NONE, R.id.action_select_random, Menu.NONE, getString(R.string.action_select_random))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		// find the search field and filter the list as the user types
		etQuickSearch = (EditText) menu.findItem(R.id.action_search)
				.getActionView().findViewById(R.id.et_search);
		etQuickSearch.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Each keystroke applies the text as the adapter's filter and opens all
						// groups so that matching subjects are visible.
						mAdapter.getFilter().filter(s.toString());
						expandAllChildren();
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					@Override
					public void afterTextChanged(Editable s) {}
				});

		// handle quick search
		menu.findItem(R.id.action_search)
				.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard, then clears the text; clearing runs onTextChanged, which
				// resets the filter and expands every group, so collapseAllChildren runs
				// afterwards to leave the groups closed.
				imm.hideSoftInputFromWindow(etQuickSearch.getWindowToken(), 0); // hide keyboard
				etQuickSearch.setText("");
				collapseAllChildren();
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Focus and the keyboard are requested in a posted runnable, after the expand
				// callback has returned.
				etQuickSearch.post(new Runnable() {
					@Override
					public void run() {
						etQuickSearch.requestFocus();

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(etQuickSearch, InputMethodManager.SHOW_IMPLICIT);
					}
				});
				return true;
			}
		});

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean returnValue = true;
		
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_select_random:
				// Stores a random subject id from the database under "selected_subject" in the
				// default shared preferences and closes, with RESULT_OK telling the caller to pick
				// it up.
				setResult(RESULT_OK);
				
				mPasserelle.open();

				// Store a randomly selected subject in shared preferences
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putInt("selected_subject", mPasserelle.selectRandomSubjectId()).commit();

				mPasserelle.close();
				finish();
				break;
			case R.id.action_search:
				// Handled by the action expand listener set in onCreateOptionsMenu, so nothing
				// happens here.
				break;
			case R.id.action_add:
				startActivityForResult(new Intent(this, SubjectRecordActivity.class), ADD_SUBJECT);
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
		}
		
		return returnValue;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		MenuInflater inflater = getMenuInflater();
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			inflater.inflate(R.menu.menu_list_subject, menu);
			
			Sujet s = (Sujet) mAdapter.getChild(groupPos, childPos);
			
			if (s.isFavori())
				menu.findItem(R.id.menu_favorite).setTitle(getString(R.string.action_unmark_favorite));
			else
				menu.findItem(R.id.menu_favorite).setTitle(getString(R.string.action_mark_favorite));
		} else if (groupPos >= CategorieSujets.getDefaultCategoryNumber()) 
			inflater.inflate(R.menu.menu_list_category, menu);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			final int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			final int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
			
			final Sujet s = (Sujet) mAdapter.getChild(groupPos, childPos);
			// Choices are loaded for every child action because the edit bundle carries them.
			s.setChoix(loadListeChoix(s.getId()));
			
			switch (item.getItemId()) {
				case R.id.menu_edit:
					Intent intent = new Intent(SubjectListActivity.this, SubjectRecordActivity.class);
					
		            DataBundle dbundle = new DataBundle(intent);
					dbundle.createBundleSujet(s);
					
					// The subject's position is sent with it to the record screen.
					dbundle.putData("position_child", childPos);
					dbundle.putData("position_group", groupPos);
					startActivityForResult(intent, EDIT_SUBJECT);
					break;
				case R.id.menu_delete:
					mPasserelle.open();
					mPasserelle.deleteSujet(s.getId());
					mPasserelle.close();
					// Mirrors the database delete in memory by position, so the list updates
					// without a reload.
					mCategorySubjects.get(groupPos).getListeSujet().remove(childPos);
					mAdapter.notifyDataSetChanged();
					
					// For a favourite, the local removal is followed by a full restart so the
					// whole grouped list is rebuilt from the database.
					if (s.isFavori())
						restartActivity();
					
					setResult(RESULT_OK);
					break;
				case R.id.menu_favorite:
					mPasserelle.open();
					// Flips the flag in memory and then saves the new value.
					s.setFavori(!s.isFavori());
					mPasserelle.updateSubjectFavorite(s, s.isFavori());
					mPasserelle.close();
					
					// Relaunches its own intent with the "favorite" flag and no animations, so the
					// new instance reloads the list and expands the group with id -2.
					Intent intentRestart = getIntent();
					overridePendingTransition(0, 0);
					intentRestart.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					DataBundle.putData(intentRestart, "favorite", true);
					finish();
					
					overridePendingTransition(0, 0);
					startActivity(intentRestart);
					break;
			}
		} else {
			final int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			final Categorie c = ((CategorieSujets) mAdapter.getGroup(groupPos)).getCategorie();
			
			switch (item.getItemId()) {
				case R.id.menu_edit:
					DialogHelper.showEditTextDialog(this, getString(R.string.info_edit_category), null, c.getNom(), 
							new DialogHelper.EditTextDialogResult() {
						@Override
						public void getText(String text) {
							// The new name is saved through insertCategorie with true, then set on
							// the group's category so the list shows it without a restart.
							c.setNom(text);
							mPasserelle.open();
							mPasserelle.insertCategorie(c, true);
							mPasserelle.close();
							
							((CategorieSujets) mAdapter.getGroup(groupPos)).getCategorie().setNom(text);
							mAdapter.notifyDataSetChanged();
						}
					});
					break;
				case R.id.menu_delete:
					final ArrayList<Sujet> subjects = ((CategorieSujets) mAdapter.getGroup(groupPos)).getListeSujet();
					
					// Confirmation is asked only when the category still holds subjects; either
					// way, the category and each of its subjects are deleted and the screen
					// restarts.
					if (subjects.size() > 0)
						DialogHelper.showYesNoDialog(this, getString(android.R.string.dialog_alert_title), 
							getString(R.string.warning_delete_category), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which){
								case DialogInterface.BUTTON_POSITIVE:
									mPasserelle.open();
									mPasserelle.deleteCategorie(c);

									for (Sujet s : subjects)
										mPasserelle.deleteSujet(s.getId());
									mPasserelle.close();
									
									restartActivity();
									break;
								}
							}
						});
					else {
						mPasserelle.open();
						mPasserelle.deleteCategorie(c);

						for (Sujet s : subjects)
							mPasserelle.deleteSujet(s.getId());
						mPasserelle.close();
						
						restartActivity();
					}
					break;
			}
		}

		// Returns false for every item, whichever branch ran.
		return false;
	}
	
	/**
	 * Opens and closes the gateway around the single query, so callers need no open connection.
	 */
	private ArrayList<Choix> loadListeChoix(int idSujet) {
		mPasserelle.open();
		ArrayList<Choix> listeChoix = mPasserelle.selectAllChoix(idSujet);
		mPasserelle.close();
		
		return listeChoix;
	}
	
	private Categorie loadCategorie(int idCategorie) {
		mPasserelle.open();
		Categorie categorie = mPasserelle.selectCategorie(idCategorie);
		mPasserelle.close();
		
		return categorie;
	}
}
