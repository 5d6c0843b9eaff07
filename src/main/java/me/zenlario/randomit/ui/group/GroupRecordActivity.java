/*
 * Edits one group as a name field plus a column of member rows, each row an inflated item_content
 * with an EditText and add and delete buttons. The column always ends in one blank row with an add
 * button. Adding turns that row into a deletable one and appends a new blank row. Nothing is
 * written until save. Then the named rows become the group's members and are stored through
 * Passerelle, and the stored members whose rows were removed are deleted.
 */
package me.zenlario.randomit.ui.group;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import me.zenlario.randomit.R;
import me.zenlario.randomit.business.Groupe;
import me.zenlario.randomit.business.Membre;
import me.zenlario.randomit.db.Passerelle;
import me.zenlario.randomit.ui.Constants;
import me.zenlario.randomit.ui.GeneralActivity;
import me.zenlario.randomit.ui.guide.TutorialActivity;
import me.zenlario.randomit.util.DataBundle;

/**
 * Creates a group, or edits the one whose id is passed as "group": its name and its members, one
 * row each. In setup mode ("parameter") the save goes on to the last guide page.
 */
public class GroupRecordActivity extends GeneralActivity implements View.OnClickListener {

	private EditText etName;
	private LinearLayout llContentValue;

	private Groupe mGroup;
	/**
	 * True when an existing group was loaded; it tells insertGroupe to update the group rather
	 * than add it.
	 */
	private boolean mUpdate = false;
	private boolean mSetup = false;

	private Typeface mFont;
	private Passerelle mPasserelle;

	/**
	 * Ids of stored members whose rows were removed. They are deleted only on save, so leaving
	 * with the home button keeps them.
	 */
	private ArrayList<Integer> mDeletedMembers = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_record);
		setActionBar();
		initInterface();
		// Order matters: getIntentData builds rows with the mFont set in initInterface and reads
		// the group through the Passerelle made in loadDataBase.
		loadDataBase();
		getIntentData();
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
		etName = (EditText) findViewById(R.id.et_name);
		llContentValue = (LinearLayout) findViewById(R.id.ll_content_value);

		mFont = getApplicationFont();
		changeChildrenFont((LinearLayout) findViewById(R.id.ll_root), mFont);
	}

	@Override
	protected void loadDataBase() {
		mPasserelle = new Passerelle(this);
	}

	@Override
	protected void getIntentData() {
		mSetup = DataBundle.getBooleanData(getIntent(), Constants.BUNDLE_PARAMETER);
		int idGroup = DataBundle.getIntData(getIntent(), Constants.BUNDLE_GROUP);

		// An absent "group" extra reads as 0, which means a new group.
		if (idGroup > 0) {
			mUpdate = true;
			mPasserelle.open();
			mGroup = mPasserelle.selectGroupe(idGroup);
			mPasserelle.close();

			etName.setText(mGroup.getNom());
			for (Membre m : mGroup.getMembres()) {
				// Stored members get rows with a delete button and carry their Membre as the row's
				// tag.
				llContentValue.addView(generateLine(false, m));
			}
		} else {
			// A blank group with id 0; save fills in its name and members.
			mGroup = new Groupe(0, "");
			showKeyBoard(etName);
		}
		// the list always ends with an empty row to add a member
		llContentValue.addView(generateLine(true, null));
	}

	// If addLine is true show the add button, otherwise show the delete button
	private RelativeLayout generateLine(boolean addLine, Membre membre) {
		RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_content, null);
		rl.findViewById(R.id.ibtn_content_add).setVisibility(addLine ? View.VISIBLE : View.INVISIBLE);
		rl.findViewById(R.id.ibtn_content_delete).setVisibility(!addLine ? View.VISIBLE : View.INVISIBLE);
		rl.findViewById(R.id.ibtn_content_add).setOnClickListener(this);
		rl.findViewById(R.id.ibtn_content_delete).setOnClickListener(this);
		// members link to nothing
		rl.findViewById(R.id.ibtn_content_next).setVisibility(View.GONE);

		EditText etMember = (EditText) rl.findViewById(R.id.et_choice);
		etMember.setTypeface(mFont);
		etMember.setHint(R.string.hint_member);
		if (membre != null) {
			etMember.setText(membre.getNom());
			// The tag marks the row as a stored member, and both onClick and getListMembers rely
			// on it.
			rl.setTag(membre);
		}
		return rl;
	}

	@Override
	public void onClick(View v) {
		// the buttons sit three levels below their row, as in SubjectRecordActivity
		RelativeLayout row = (RelativeLayout) v.getParent().getParent().getParent();
		switch (v.getId()) {
			case R.id.ibtn_content_add:
				// Only a row with text is confirmed; otherwise the blank row stays last and a
				// toast explains why.
				if (((EditText) row.findViewById(R.id.et_choice)).length() > 0) {
					row.findViewById(R.id.ibtn_content_add).setVisibility(View.INVISIBLE);
					row.findViewById(R.id.ibtn_content_delete).setVisibility(View.VISIBLE);

					RelativeLayout newRow = generateLine(true, null);
					llContentValue.addView(newRow);
					showKeyBoard(newRow.findViewById(R.id.et_choice));
				} else {
					Toast.makeText(this, getString(R.string.info_add_content), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ibtn_content_delete:
				// a stored member is deleted on save
				if (row.getTag() != null) {
					// Rows never stored leave nothing to delete; removing them just drops the
					// view.
					mDeletedMembers.add(((Membre) row.getTag()).getId());
				}
				llContentValue.removeView(row);
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.action_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.action_save:
				ArrayList<Membre> members = getListMembers();
				// getListMembers skips empty rows, so a group needs a name and at least one named
				// member.
				if (etName.length() <= 0 || members.isEmpty()) {
					Toast.makeText(this, getString(R.string.info_save_content), Toast.LENGTH_SHORT).show();
					return true;
				}
				mGroup.setNom(etName.getText().toString());
				mGroup.setMembres(members);

				mPasserelle.open();
				// The group is written before the removed members are deleted, all within one open
				// of the database.
				mPasserelle.insertGroupe(mGroup, mUpdate);
				for (Integer idMember : mDeletedMembers) {
					mPasserelle.deleteMembre(idMember);
				}
				mPasserelle.close();
				// Set before finish so GroupListActivity sees RESULT_OK and reloads.
				setResult(RESULT_OK);

				if (mSetup) {
					Intent intent = new Intent(this, TutorialActivity.class);
					DataBundle.putData(intent, Constants.BUNDLE_GUIDE_PAGE, Constants.TUTORIAL_GUIDE_3);
					// CLEAR_TOP returns to a TutorialActivity already in the stack instead of
					// stacking another, and finish then closes this screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finish();
				return true;
			default:
				return false;
		}
	}

	/**
	 * The named rows, stored members keeping their id so they are updated, not added again.
	 */
	private ArrayList<Membre> getListMembers() {
		ArrayList<Membre> members = new ArrayList<Membre>();
		for (int i = 0; i < llContentValue.getChildCount(); ++i) {
			View row = llContentValue.getChildAt(i);
			String nom = ((EditText) row.findViewById(R.id.et_choice)).getText().toString();
			if (!nom.equals("")) {
				// A stored member keeps its object, and so its id; a new one gets id 0. For rows
				// "Ann" (stored, id 4), "Bob" (new) and the blank last row, the list is Ann with
				// id 4 and Bob with id 0.
				Membre m = row.getTag() != null ? (Membre) row.getTag() : new Membre(0, nom);
				// Applies any edit made to a stored member's name.
				m.setNom(nom);
				members.add(m);
			}
		}
		return members;
	}
}
