/*
 * Lists the stored history records of one subject and lets the user delete them. onCreate runs the
 * GeneralActivity hooks in a fixed order: find the list view, read the "subject" id from the
 * intent, then load that subject's records through a Passerelle. Only after that does it wrap the
 * list in a HistoryAdapter. The delete menu action asks for confirmation, removes the records from
 * the database and empties the shown list.
 */
package me.zenlario.randomit.ui.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import me.zenlario.randomit.R;
import me.zenlario.randomit.business.Historique;
import me.zenlario.randomit.db.Passerelle;
import me.zenlario.randomit.ui.GeneralActivity;
import me.zenlario.randomit.ui.adapter.HistoryAdapter;
import me.zenlario.randomit.util.DataBundle;

public class HistoryActivity extends GeneralActivity{
	
	/**
	 * Subject id from the "subject" extra; it selects which records are loaded and which are
	 * deleted.
	 */
	private int mIdSujet;
	
	private ListView lvHistory;
	
	private HistoryAdapter mAdapter;
	private ArrayList<Historique> mHistory;
	private Passerelle mPasserelle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		setActionBar();
		
		initInterface();
		// Must run before loadDataBase, which queries by mIdSujet, and the adapter below needs
		// mHistory already loaded.
		getIntentData();
		loadDataBase();
		
		mAdapter = new HistoryAdapter(this, mHistory);
		lvHistory.setAdapter(mAdapter);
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
		this.lvHistory = (ListView) findViewById(R.id.lv_list);
	}

	@Override
	protected void getIntentData() {
		this.mIdSujet = DataBundle.getIntData(getIntent(), "subject");
	}

	@Override
	protected void loadDataBase() {
		this.mPasserelle = new Passerelle(HistoryActivity.this);
		// The connection is opened only around the query and closed right after; the delete
		// handler reopens it the same way.
		this.mPasserelle.open();
		
		this.mHistory = mPasserelle.selectAllHistorique(mIdSujet);
		
		this.mPasserelle.close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getSupportMenuInflater().inflate(R.menu.action_history, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {   
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_delete_history:
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								//On supprime l'historique de la DataBase
								mPasserelle.open();
					    		mPasserelle.deleteHistorique(mIdSujet, 0);
								mPasserelle.close();
						    		    	
								//On vide la liste de l'adapter
								mHistory.clear();
								// Refreshes the view from the emptied list without running another
								// query.
								mAdapter.notifyDataSetChanged();
								break;
	
							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};
	
				AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
				builder.setMessage(getString(R.string.warning_delete_history))
					.setPositiveButton(getString(android.R.string.yes), dialogClickListener)
				    .setNegativeButton(getString(android.R.string.no), dialogClickListener)
				    .show();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		
		// Reached for home and delete to mark the item as handled; other ids go to the parent
		// class.
		return true;
	}

}
