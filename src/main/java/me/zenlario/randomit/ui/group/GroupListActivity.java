/*
 * Shows every stored group in a list that can be filtered by name, and leads to adding, editing
 * and deleting groups. The groups are read once from Passerelle when the screen is built. After
 * any change the screen sets RESULT_OK for its caller and restarts itself, so the list is read
 * again rather than patched. Adding and editing run in GroupRecordActivity, whose RESULT_OK
 * triggers the same restart.
 */
package me.zenlario.randomit.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import me.zenlario.randomit.R;
import me.zenlario.randomit.business.Groupe;
import me.zenlario.randomit.db.Passerelle;
import me.zenlario.randomit.ui.Constants;
import me.zenlario.randomit.ui.GeneralActivity;
import me.zenlario.randomit.ui.adapter.GroupAdapter;
import me.zenlario.randomit.util.DataBundle;

/**
 * Lists the groups with their members; a tap switches a row between the short and the long member
 * view. Groups are added, edited and deleted from here.
 */
public class GroupListActivity extends GeneralActivity {
	/**
	 * Request codes that let onActivityResult tell which GroupRecordActivity call returned.
	 */
	private final static int ADD_GROUP = 1;
	private final static int EDIT_GROUP = 2;

	private ListView lvGroups;
	private GroupAdapter mAdapter;
	private ArrayList<Groupe> mGroups;
	/**
	 * Kept after loading so the context menu can open it again to delete; each use opens and
	 * closes it.
	 */
	private Passerelle mPasserelle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		setActionBar();
		// initInterface binds the list and loadDataBase fills mGroups, so both must run before the
		// adapter is built from them.
		initInterface();
		loadDataBase();

		mAdapter = new GroupAdapter(this, mGroups, true);
		lvGroups.setAdapter(mAdapter);
		lvGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hands the tapped row's short and long member views to the adapter, which
				// switches between them.
				mAdapter.toggleMembers((TextView) view.findViewById(R.id.tv_members_short),
						(LinearLayout) view.findViewById(R.id.ll_members_long));
			}
		});
		registerForContextMenu(lvGroups);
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
		lvGroups = (ListView) findViewById(R.id.lv_list);
	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void loadDataBase() {
		mPasserelle = new Passerelle(this);
		mPasserelle.open();
		mGroups = mPasserelle.selectAllGroupe();
		mPasserelle.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A GroupRecordActivity left with the home or back button returns no RESULT_OK, so nothing
		// is reloaded.
		if (resultCode == RESULT_OK && (requestCode == ADD_GROUP || requestCode == EDIT_GROUP)) {
			// Passes the change on, so the screen that opened this one also learns that groups
			// changed.
			setResult(RESULT_OK);
			restartActivity();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.action_list, menu);

		// filter the groups by name as the user types
		EditText etQuickSearch = (EditText) menu.findItem(R.id.action_search).getActionView().findViewById(R.id.et_search);
		etQuickSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change filters again with the whole current text, not just the typed
				// character.
				mAdapter.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.action_add:
				startActivityForResult(new Intent(this, GroupRecordActivity.class), ADD_GROUP);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.menu_list_category, menu);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The pressed row's position, read through the adapter that drew the rows.
		Groupe g = (Groupe) mAdapter.getItem(info.position);

		switch (item.getItemId()) {
			case R.id.menu_edit:
				Intent intent = new Intent(this, GroupRecordActivity.class);
				// Passing the id makes GroupRecordActivity load the group and save it as an
				// update; without the id it makes a new group.
				DataBundle.putData(intent, Constants.BUNDLE_GROUP, g.getId());
				startActivityForResult(intent, EDIT_GROUP);
				break;
			case R.id.menu_delete:
				// its members go with it; its subjects stay, without a group
				mPasserelle.open();
				mPasserelle.deleteGroupe(g.getId());
				mPasserelle.close();

				setResult(RESULT_OK);
				// Restarting reloads the list from the database, which drops the deleted group's
				// row.
				restartActivity();
				break;
		}
		return false;
	}
}
