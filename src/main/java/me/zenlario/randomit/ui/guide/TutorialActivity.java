/*
 * Shows translucent guide overlays whose Next button runs the action held in mNextAction. onCreate
 * reads the "guide_page" extra. The main, subject-select and subject-record pages inflate their
 * own overlay, and Next simply closes it. Any other page gets the generic guide layout from
 * initGuidePage, which also replaces mNextAction so Next opens the matching setup screen. The
 * result is RESULT_OK unless the cancel dialog replaces it with RESULT_CANCELED.
 */
package me.zenlario.randomit.ui.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import me.zenlario.randomit.R;
import me.zenlario.randomit.ui.Constants;
import me.zenlario.randomit.ui.group.GroupRecordActivity;
import me.zenlario.randomit.ui.subject.SubjectListActivity;
import me.zenlario.randomit.ui.subject.SubjectRecordActivity;
import me.zenlario.randomit.util.DataBundle;

public class TutorialActivity extends Activity {
	
	private static final int SETUP_SUBJECT = 1000;
	private static final int SETUP_GROUP = 1001;
	
	/**
	 * Single-method callback so each page can change what Next does without registering a new
	 * click listener.
	 */
	private interface NextAction { 
	    public void nextAction();
	}
	
	private Button btnCancel;
	private Button btnNext;
	private TextView tvGuide;
	private NextAction mNextAction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Default action for the three overlay pages; initGuidePage overwrites it for generic
		// guide pages.
		this.mNextAction = new NextAction() {
			public void nextAction() {
				finish();
			}
		};
		
		int guidePage = DataBundle.getIntData(getIntent(), "guide_page");
	    this.loadInterface(guidePage);
	    
	    // Set up front so a guide closed through Next reports success; only the cancel dialog
	    // changes this.
	    Intent returnIntent = new Intent();
		setResult(RESULT_OK,returnIntent); 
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
	
	protected void loadInterface(int page){
		switch(page){
			case Constants.TUTORIAL_MAIN:
				setContentView(R.layout.activity_transparent_main);
				
				this.btnNext = (Button) findViewById(R.id.btn_guide_next);
				
				break;
			case Constants.TUTORIAL_SUBJECT_SELECT: 
				setContentView(R.layout.activity_transparent_subject_select);
				
				this.btnNext = (Button) findViewById(R.id.btn_guide_next);
				
				break;
			case Constants.TUTORIAL_SUBJECT_RECORD: 
				setContentView(R.layout.activity_transparent_subject_record);
				
				this.btnNext = (Button) findViewById(R.id.btn_guide_next);
				
				break;
			// Any page number not matched above, including the guide pages handled inside
			// initGuidePage, goes here.
			default:
				initGuidePage(page);
				break;
		}
		
		// Every branch assigns btnNext, the default one inside initGuidePage. The listener reads
		// mNextAction at click time, so it runs whatever action initGuidePage stored.
		btnNext.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				mNextAction.nextAction();
			}
		});
	}
	
	/**
	 * Also wires Cancel to a two-choice dialog: "later" just closes the guide, and "never" clears
	 * the stored setup identifiers first.
	 */
	protected void initGuidePage(int page) {
		setContentView(R.layout.activity_transparent_guide);
	    
	    this.btnCancel = (Button) findViewById(R.id.btn_guide_cancel);
	    this.btnNext = (Button) findViewById(R.id.btn_guide_next);
	    this.tvGuide = (TextView) findViewById(R.id.tv_guide);
	    
	    btnCancel.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent returnIntent = new Intent();
						setResult(RESULT_CANCELED,returnIntent);
					
						switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								
								finish();
								
								break;
							case DialogInterface.BUTTON_NEGATIVE: 
								//On réinitialise les identifiants de configuration enregistrés
								
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TutorialActivity.this);
								SharedPreferences.Editor editor = prefs.edit();
								
								// Zeroes each stored id and then the count. For example, with
								// setup_size 3 it writes 0 to setup_id_0, setup_id_1 and
								// setup_id_2, then sets setup_size to 0.
								int prevSize = prefs.getInt("setup_size", 0);
								
								for(int i = 0; i < prevSize; i++){
									editor.putInt("setup_id_" + i, 0);
								}
								editor.putInt("setup_size", 0);
								
								editor.commit();
								
								finish();
								break;
						}
						
					}
				};
	
				AlertDialog.Builder builder = new AlertDialog.Builder(TutorialActivity.this);
				builder.setMessage(getString(R.string.guide_cancel))
					.setPositiveButton(getString(R.string.guide_cancel_later), dialogClickListener)
				    .setNegativeButton(getString(R.string.guide_cancel_never), dialogClickListener)
				    .show();
			}
		});
	    
	    switch(page){
	    	case Constants.TUTORIAL_GUIDE_2:
	    		tvGuide.setText(R.string.guide_setup_group);
			    // Invisible rather than gone, so the layout keeps its positions while this page
			    // offers no cancel.
			    btnCancel.setVisibility(View.INVISIBLE);
			    this.mNextAction = new NextAction() {
					public void nextAction() {
						Intent mIntent = new Intent(TutorialActivity.this,GroupRecordActivity.class);
		                DataBundle.putData(mIntent, "parameter", true);
		                startActivityForResult(mIntent, SETUP_GROUP);
		                
		                finish();
					}
				};
	    		break;
	    	case Constants.TUTORIAL_GUIDE_3:
	    		tvGuide.setText(R.string.guide_select_subject);
			    btnCancel.setVisibility(View.INVISIBLE);
			    
			    this.mNextAction = new NextAction() {
					public void nextAction() {
						Intent mIntent = new Intent(TutorialActivity.this,SubjectListActivity.class);
				        DataBundle.putData(mIntent, "parameter", true);
				        // CLEAR_TOP brings an existing subject list to the front and closes the
				        // activities above it, instead of stacking a new instance.
				        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        startActivity(mIntent);
				        
				        finish();
					}
				};
	    		break;
    		// Fallback page. After opening the subject record screen, it starts a new tutorial at
    		// the subject-record page second, so that overlay follows the record screen.
    		default: 
    			tvGuide.setText(R.string.guide_setup_subjects);
			    
			    this.mNextAction = new NextAction() {
					public void nextAction() {
						Intent mIntent = new Intent(TutorialActivity.this,SubjectRecordActivity.class);
				        DataBundle.putData(mIntent, "parameter", true);
				        startActivityForResult(mIntent, SETUP_SUBJECT);
				        
				        finish();
				        
				        Intent guideIntent = new Intent(TutorialActivity.this, TutorialActivity.class);
						DataBundle.putData(guideIntent, "guide_page", Constants.TUTORIAL_SUBJECT_RECORD);
						startActivity(guideIntent);
					}
				};
				
    			break;
	    }
	    
	}
	
}
