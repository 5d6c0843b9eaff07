/*
 * Screen for creating or editing a subject: its name, a category typed with autocomplete, and
 * either a list of typed choices (static content) or one chosen group (dynamic content). onCreate
 * builds the views, loads categories, subjects and groups through Passerelle, then fills the form
 * from the intent in one of three modes: editing an existing subject (nonzero id), setup mode (the
 * "parameter" flag), or a blank new subject. Each choice is an inflated row tagged with its Choix;
 * its add, delete and next buttons grow the list, remove a row after confirmation, or open
 * LinkDialog to link the choice to a next subject or category. Saving validates the form, copies
 * the views into mSubject, writes it, and in update mode deletes the choice ids queued meanwhile.
 * Setup mode works through subject ids stored in shared preferences under "setup_size" and
 * "setup_id_n", from the highest index down.
 */
package me.zenlario.randomit.ui.subject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import me.zenlario.randomit.R;
import me.zenlario.randomit.business.Categorie;
import me.zenlario.randomit.business.CategorieSujets;
import me.zenlario.randomit.business.Choix;
import me.zenlario.randomit.business.Groupe;
import me.zenlario.randomit.business.Sujet;
import me.zenlario.randomit.db.Passerelle;
import me.zenlario.randomit.ui.Constants;
import me.zenlario.randomit.ui.GeneralActivity;
import me.zenlario.randomit.ui.guide.TutorialActivity;
import me.zenlario.randomit.util.DataBundle;

public class SubjectRecordActivity extends GeneralActivity implements View.OnClickListener

{

	// -----------------------------------------------------------------------
	// ATTRIBUTES
	// -----------------------------------------------------------------------
	private EditText						etName;
    private AutoCompleteTextView actvCategory;
	private LinearLayout					llContentValue;
	private ScrollView						svStatic;
	private ListView						lvDynamic;
	private RadioGroup						rgContent;
	/**
	 * Row whose delete or next button was pressed last; deleteListener and mLinkResult act on it
	 * once their dialog closes.
	 */
	private RelativeLayout                  rlClickedValue;

	/**
	 * Subject being edited; replaced by the setup subject in setup mode and overwritten from the
	 * views just before each save.
	 */
	private Sujet							mSubject;
	private ArrayList<Categorie>			mCategories;
	private ArrayList<Groupe>				mGroups;
    /**
     * Categories with their subjects, built once in loadDataBase and handed to LinkDialog as the
     * choices it offers.
     */
    private ArrayList<CategorieSujets>      mListeCategorieSujet;


	/**
	 * True when the intent subject has a nonzero id; it is passed to insertSujet, and queued
	 * choice deletions run only when it is true.
	 */
	private boolean							mUpdate;
	/**
	 * Mirrors the radio group: true means typed choices, false means a group is used instead.
	 */
	private boolean							mStaticContent	= true;
	/**
	 * Set only when the intent carries the "parameter" flag; onCreateOptionsMenu then shows the
	 * save-and-continue item instead of save-and-select.
	 */
	private boolean							mSetup			= false;

	private Typeface						mFont;
	private Passerelle						mPasserelle;
    private LinkDialog                  mLinkDialog;

	/**
	 * Ids of choices to delete from the database on save, filled by row deletions and by switching
	 * a subject to group content.
	 */
	private ArrayList<Integer>				mDeletedChoix	= new ArrayList<Integer>();

	// -----------------------------------------------------------------------
	// LIFECYCLES
	// -----------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_subject_record);

		setActionBar();

		initInterface();

		// Must run after initInterface, since it sets adapters on the views found there.
		loadDataBase();

		// Runs after loadDataBase because it needs mCategories, mGroups and mPasserelle.
		getIntentData();

        // Created here because it needs mListeCategorieSujet from loadDataBase.
        mLinkDialog = new LinkDialog(this,mListeCategorieSujet,true);
        mLinkDialog.setDialogResult(mLinkResult);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with onEndSession in onStop, so one analytics session spans the time the screen
		// is started.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	// -----------------------------------------------------------------------
	// EVENTS
	// -----------------------------------------------------------------------
	@Override
	protected void initInterface()
	{
		etName = (EditText) findViewById(R.id.et_name);
		actvCategory = (AutoCompleteTextView) findViewById(R.id.actv_category);
		llContentValue = (LinearLayout) findViewById(R.id.ll_content_value);
		svStatic = (ScrollView) findViewById(R.id.sv_static);
		lvDynamic = (ListView) findViewById(R.id.lv_dynamic);
		rgContent = (RadioGroup) findViewById(R.id.rg_content);

		// Checked before the listener is attached, so this initial check leaves mStaticContent at
		// its default of true.
		rgContent.check(R.id.rb_content_static);

		rgContent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (checkedId == R.id.rb_content_dynamic)
				{
					svStatic.setVisibility(View.GONE);
					lvDynamic.setVisibility(View.VISIBLE);
					mStaticContent = false;
				} else
				{
					svStatic.setVisibility(View.VISIBLE);
					lvDynamic.setVisibility(View.GONE);
					mStaticContent = true;
				}
			}
		});

		mFont = getApplicationFont();

		// Retrieve id for top level layout
		LinearLayout llRoot = (LinearLayout) this.findViewById(R.id.ll_root);
		changeChildrenFont(llRoot, mFont);
	}

	@Override
	protected void getIntentData()
	{
		DataBundle dbundle = new DataBundle(getIntent());
		mSubject = dbundle.getSujetFromIntent();

		// A nonzero id means the subject already exists, so the screen edits it.
		if (mSubject.getId() != 0)
		{
			mUpdate = true;

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

			etName.setText(mSubject.getNom());

			if (mSubject.getIdCategorie() > 0)
			{
				setSpinnerCategoriePosition(mSubject.getIdCategorie());
			}

            // Resolves each choice's linked subject and category first, because generateAddLine
            // builds the "next" label from those objects.
            loadSubjectNext();
            int i;
			// Stops one short of the end so i is left on the last index: with 3 choices, rows 0
			// and 1 get a delete button and row 2 the add button.
			for (i = 0; i < mSubject.getChoix().size() - 1; i++)
			{
			    llContentValue.addView(generateAddLine( false,false, false, mSubject.getChoix().get(i)));
			}

            // With no choices, i is 0 and a null Choix is passed, giving one empty untagged row
            // with the add button.
            llContentValue.addView(generateAddLine(false,true, false, mSubject.getChoix().size() == 0 ? null : mSubject.getChoix().get(i)));

			if (mSubject.isAvecGroupe())
			{
				// This check fires the listener attached in initInterface, which shows the group
				// list and clears mStaticContent.
				rgContent.check(R.id.rb_content_dynamic);

				// getIndexOfIdGroup falls back to 0, so an unknown group id selects the first
				// group.
				lvDynamic.setItemChecked(getIndexOfIdGroup(mSubject.getIdGroupe()), true);
			} else
			{
				lvDynamic.setItemChecked(0, true);
			}

			mDeletedChoix = new ArrayList<Integer>();
		} else
		{
			mUpdate = false;

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

			if (dbundle.getBooleanData("parameter"))
			{
				// Setup mode takes the subject from the setup list in preferences instead of the
				// intent one.
				mSetup = true;

				mSubject = getSubjectToSetup();

				etName.setText(mSubject.getNom());

				if (mSubject.getIdCategorie() > 0)
				{
					setSpinnerCategoriePosition(mSubject.getIdCategorie());
				}

				// Focuses the single empty row and shows the keyboard, since setup subjects start
				// with no typed choices here.
				llContentValue.addView(generateAddLine(true,true, true, new Choix()));
			} else
			{
				etName.requestFocus();

				llContentValue.addView(generateAddLine(false,true, true, new Choix()));
			}

			// Preselects the first group so a checked position exists if the user switches to
			// dynamic content.
			lvDynamic.setItemChecked(0, true);
		}
	}

	@Override
	protected void loadDataBase()
	{
		mPasserelle = new Passerelle(this);
		// All three reads happen within one open/close of the database.
		mPasserelle.open();
        mCategories = mPasserelle.selectAllCategorie();
        mListeCategorieSujet = CategorieSujets.divideList(this,mCategories,mPasserelle.selectAllSujet(),false);
		mGroups = mPasserelle.selectAllGroupe();
		mPasserelle.close();

        ArrayList<String> categories = new ArrayList<String>();
        for(int i = 0;i < mCategories.size();i++)
        {
            categories.add(mCategories.get(i).getNom());
        }

        // Names are added in mCategories order, so suggestions list categories in the order they
        // were loaded.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,
                categories);
        actvCategory.setAdapter(adapter);

		initDynamicContent();
	}

    private void loadSubjectNext()
    {
        // Each choice gets its next subject and next category looked up by stored id.
        mPasserelle.open();

        for(int i = 0;i < mSubject.getChoix().size();i++)
        {
            Choix choix = mSubject.getChoix().get(i);
            choix.setSujetSuivant(mPasserelle.selectSujet(choix.getIdSujetSuivant(),false));
            choix.setCategorieSuivante(mPasserelle.selectCategorie(choix.getIdCategorieSuivante()));
        }

        mPasserelle.close();
    }

	// -----------------------------------------------------------------------
	// ACTIONS
	// -----------------------------------------------------------------------
	private Sujet getSubjectToSetup()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// setup_size counts the subjects still to set up; 0 or missing means none.
		int size = prefs.getInt("setup_size", 0);

		Sujet sujet;

		if (size > 0)
		{
			// Takes the last slot: with setup_size 3 it reads setup_id_2, and a missing key gives
			// id 0.
			int id = prefs.getInt(("setup_id_" + (size - 1)), 0);
            mPasserelle.open();
			sujet = mPasserelle.selectSujet(id,true);
            mPasserelle.close();
		} else
		{
			// No pending setup subject, so an empty subject with id 0 is returned.
			sujet = new Sujet(0);
		}

		return sujet;
	}

    // If addLine is true show the add button, otherwise show the delete button
	private RelativeLayout generateAddLine(boolean giveFocus,boolean addLine, boolean hint, Choix choix)
	{
		RelativeLayout rl = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.item_content, null);
		// Add and delete share the same spot; INVISIBLE keeps the hidden button's space in the row
		// layout.
		rl.findViewById(R.id.ibtn_content_add).setVisibility(addLine ? View.VISIBLE : View.INVISIBLE);
		rl.findViewById(R.id.ibtn_content_delete).setVisibility(!addLine ? View.VISIBLE : View.INVISIBLE);
		rl.findViewById(R.id.ibtn_content_add).setOnClickListener(this);
		rl.findViewById(R.id.ibtn_content_delete).setOnClickListener(this);
        // All three buttons report to onClick, which tells them apart by view id.
        rl.findViewById(R.id.ibtn_content_next).setOnClickListener(this);

		((EditText) rl.findViewById(R.id.et_choice)).setTypeface(mFont);

		TextView tvNext = (TextView) rl.findViewById(R.id.tv_next);
        tvNext.setTypeface(mFont);
        // A null choice leaves the label empty, so it stays hidden below.
        if (choix != null)
            tvNext.setText(createNextText(choix));

		if (hint)
		    ((EditText) rl.findViewById(R.id.et_choice)).setHint(getString(R.string.hint_content));


		// The label is shown only when createNextText produced text, i.e. the choice links to a
		// subject or category.
		if(tvNext.length() > 0)
		        tvNext.setVisibility(View.VISIBLE);

		if (giveFocus)
		    showKeyBoard(rl.findViewById(R.id.et_choice));

        if (choix != null)
            ((EditText) rl.findViewById(R.id.et_choice)).setText(choix.getNom());

        // Rows made with a null choice stay untagged; deleteListener, mLinkResult and getListChoix
        // all check for that.
        if(choix != null)
            rl.setTag(choix);

		return rl;
	}

    private Spanned createNextText(Choix choix)
    {
        // The category link takes precedence over the subject link; with neither set it returns
        // null. For a category named "Food" the label is the bold "next" string followed by "Food"
        // in italics.
        return choix.getCategorieSuivante() == null ? choix.getSujetSuivant() == null ? null
                                                                                                     : Html.fromHtml(
        "<b>" + getString(R.string.choice_next) + "</b> <i>" + choix.getSujetSuivant().getNom() + "</i> ") : Html.fromHtml(
                                                                                                           "<b>" + getString(R.string.choice_next) + "</b> <i>" + choix.getCategorieSuivante().getNom() + "</i> ");

    }

	private void initDynamicContent()
	{
		// Group names are copied in mGroups order, so a list position equals an index into
		// mGroups.
		String[] groups = new String[mGroups.size()];

		for (int i = 0; i < mGroups.size(); ++i)
		{
			groups[i] = mGroups.get(i).getNom();
		}

		// Change font in the Adapter.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, android.R.id.text1, groups)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				CheckedTextView view = (CheckedTextView) super.getView(position, convertView,
						parent);

				// Only freshly inflated rows get the font; recycled rows passed back as
				// convertView already have it.
				if (convertView == null)
				{
					view.setTypeface(mFont);
				}

				return view;
			}
		};

		lvDynamic.setAdapter(adapter);
		// Single choice mode makes getCheckedItemPosition return the one selected group for
		// updateDataFromInterface.
		lvDynamic.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	// -----------------------------------------------------------------------
	// ACCESSORS
	// -----------------------------------------------------------------------
	public int getIndexOfIdGroup(int idGroup)
	{
		for (int i = 0; i < mGroups.size(); i++)
		{
			if (mGroups.get(i).getId() == idGroup)
			{
				return i;
			}
		}

		// No match falls back to the first position rather than failing.
		return 0;
	}

	public int getIdWithIndexOfGroup(int index)
	{
		// The index must be a valid position in mGroups.
		return mGroups.get(index).getId();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
        this.getSupportMenuInflater().inflate(R.menu.action_save, menu);

        if(mSetup)
        {
        	// The count excludes the subject now on screen: with setup_size 3 the title ends in
        	// "(2)".
        	int numberLeft = PreferenceManager.getDefaultSharedPreferences(this).getInt("setup_size", 0) - 1;
        	menu.add(Menu.NONE, R.id.action_save_continue, Menu.NONE, getString(R.string.action_save_continue) + " (" + numberLeft + ")")
        	.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        	menu.removeItem(R.id.action_save);
        }
        else
        {
            menu.add(Menu.NONE, R.id.action_save_select,Menu.NONE, getString(R.string.action_save_select)).setIcon(
            R.drawable.ic_action_slot_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // The tutorial item appears only when the "show_tutorial" preference is true.
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_tutorial",false))
        {
            menu.add(Menu.NONE, R.id.action_tutorial,Menu.NONE, getString(R.string.action_tutorial)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save_continue:
            {
            	if(isSaveable())
            	{
                    this.updateDataFromInterface();
                    mPasserelle.open();
                    // Setup subjects already exist in the database, so true is passed here
                    // regardless of mUpdate.
                    mPasserelle.insertSujet(mSubject, true, false);
                    mPasserelle.close();

                    // Update the shared preferences
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Pops the current subject: with size 3 the size becomes 2 and slot
                    // setup_id_2, the one just saved, is zeroed.
                    int size = preferences.getInt("setup_size", 1);
                    editor.putInt("setup_size", size - 1);
                    editor.putInt("setup_id_" + (size - 1), 0);
                    editor.commit();

                    // Verify if it's the last
            		int numberLeft = PreferenceManager.getDefaultSharedPreferences(this).getInt("setup_size", 0);
            		// Once every setup subject is saved, the screen hands over to the second
            		// tutorial guide page.
            		if(numberLeft <= 0)
            		{
                    	Intent intent = new Intent(this, TutorialActivity.class);
                		DataBundle.putData(intent, "guide_page", Constants.TUTORIAL_GUIDE_2);
                		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		startActivity(intent);
                		finish();
            		}
            		else
            		{
                		// Minus one because the subject loaded next counts as the one on screen:
                		// with 2 left the title reads "(1)".
                		item.setTitle(getString(R.string.action_save_continue) + " (" + (numberLeft - 1) + ")");
                        mSubject = getSubjectToSetup();

                        etName.setText(mSubject.getNom());

                        if (mSubject.getIdCategorie() > 0)
                        {
                            setSpinnerCategoriePosition(mSubject.getIdCategorie());
                        }

                        // Old rows are dropped outright; the next subject starts with one empty
                        // row that has focus.
                        llContentValue.removeAllViews();
                        llContentValue.addView(generateAddLine(true, true, true, new Choix()));
            		}
            	}
            	break;
            }
            case R.id.action_save_select:
            case R.id.action_save:
            {
            	if(isSaveable())
            	{
                    this.updateDataFromInterface();
                    mPasserelle.open();
                    mPasserelle.insertSujet(mSubject, mUpdate, false);
                    // Deletions run on the same open connection, and only when editing, since a
                    // new subject has no stored choices.
                    if (mUpdate)
                    {
                        for(Integer idChoix : mDeletedChoix)
	                        mPasserelle.deleteChoix(idChoix);
                    }
                    mPasserelle.close();
                    Intent intent = new Intent();
                    DataBundle dbundle = new DataBundle(intent);
                    // The saved subject goes back to the caller with RESULT_OK.
                    dbundle.createBundleSujet(mSubject);
                    setResult(RESULT_OK, intent);

                    if(item.getItemId() == R.id.action_save_select)
                    {
                    	// Save-and-select also flags the result and stores the id as
                    	// "selected_subject" in preferences.
                    	dbundle.putData("parameter", true);
                    	PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("selected_subject", mSubject.getId()).commit();
                    }

                    finish();
            	}
                return true;
            }
            case R.id.action_tutorial:
            {
            	Intent intent = new Intent(this, TutorialActivity.class);
        		DataBundle.putData(intent, "guide_page", Constants.TUTORIAL_SUBJECT_RECORD);
        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(intent);
                return true;
            }
            default:
                break;
            }

		return false;
	}

	//-------------------------------------------------------------------------
	// Click actions
	//-------------------------------------------------------------------------

	@Override
	public void onClick(View v)
	{
		switch (v.getId())

		{
		case R.id.ibtn_content_add:
		{
            // The add button sits three levels below its row; child 2 of the row is the choice's
            // EditText.
            RelativeLayout parent = (RelativeLayout) v.getParent().getParent()
                                                      .getParent();
            EditText etValue = (EditText) parent.getChildAt(2);

            // An empty choice cannot spawn a new row, so only the last row ever shows the add
            // button.
            if (!etValue.getText().toString().equals(""))
            {
                parent.findViewById(R.id.ibtn_content_add).setVisibility(
                        View.INVISIBLE);
                parent.findViewById(R.id.ibtn_content_delete).setVisibility(
                        View.VISIBLE);

                llContentValue.addView(generateAddLine(true,true, false, new Choix()));
            } else
            {
                Toast.makeText(this, getString(R.string.info_add_content),
                               Toast.LENGTH_SHORT).show();
            }

			break;
		}
		
		case R.id.ibtn_content_delete:
		{
			// The row is kept in a field because the confirmation dialog answers later through
			// deleteListener.
			rlClickedValue = (RelativeLayout) v.getParent().getParent().getParent();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.warning_delete_content))
            		.setPositiveButton(getString(android.R.string.yes), deleteListener)
                   .setNegativeButton(getString(android.R.string.no), deleteListener).show();
			
			break;
		}

        case R.id.ibtn_content_next:
        {
            // The next button sits two levels below its row, one level less than add and delete.
            rlClickedValue = (RelativeLayout) v.getParent().getParent();

            mLinkDialog.show();

        }
		}
	}
	
	private DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which) {
	        case DialogInterface.BUTTON_POSITIVE:

	            // Untagged rows were never saved, so there is no id to queue for deletion.
	            if (rlClickedValue.getTag() != null)
	            {
	                mDeletedChoix.add(((Choix)rlClickedValue.getTag()).getId());
	            }

                // The row leaves the layout, so getListChoix no longer sees it at save time.
                llContentValue.removeView(rlClickedValue);
	            
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            break;

	        default:
	            break;
	        }
	    }
	};
	
	 private LinkDialog.DialogResult mLinkResult = new LinkDialog.DialogResult(){
	        public void finish(Object sujetOuCategorie){

                // An untagged row ignores the dialog result, since there is no Choix to link.
                if (rlClickedValue.getTag() != null)
                {
                    Choix choix = (Choix)rlClickedValue.getTag();

                    // A null result clears both links and hides the label at child 3 of the row.
                    if(sujetOuCategorie == null) // Visitor press clear
                    {
                        choix.setIdSujetSuivant(0);
                        choix.setIdCategorieSuivante(0);
                        choix.setSujetSuivant(null);
                        choix.setCategorieSuivante(null);

	                    rlClickedValue.getChildAt(3).setVisibility(View.GONE);
                        ((TextView) rlClickedValue.getChildAt(3)).setText("");
                    }
                    else if(sujetOuCategorie instanceof Sujet)
                    {
                        choix.setIdSujetSuivant(((Sujet) sujetOuCategorie).getId());
                        choix.setSujetSuivant((Sujet) sujetOuCategorie);
                        // A choice links to either a subject or a category, so setting one clears
                        // the other.
                        choix.setIdCategorieSuivante(0);
                        choix.setCategorieSuivante(null);

                        rlClickedValue.getChildAt(3).setVisibility(View.VISIBLE);
                        ((TextView) rlClickedValue.getChildAt(3)).setText(createNextText(choix));
                    }
                    else if(sujetOuCategorie instanceof Categorie)
                    {
                        choix.setIdCategorieSuivante(((Categorie) sujetOuCategorie).getId());
                        choix.setCategorieSuivante((Categorie)sujetOuCategorie);
                        choix.setIdSujetSuivant(0);
                        choix.setSujetSuivant(null);

                        rlClickedValue.getChildAt(3).setVisibility(View.VISIBLE);
                        ((TextView) rlClickedValue.getChildAt(3)).setText(createNextText(choix));
                    }
                }
	        }
	    };
	
	/**
	 * With no matching id the category text is left as it was.
	 */
	private void setSpinnerCategoriePosition(int idCategorie)
	{
		for(int i = 0; i < mCategories.size(); ++i)
		{
			if(idCategorie == mCategories.get(i).getId())
			{
                actvCategory.setText(mCategories.get(i).getNom());

				return;
			}
		}
	}
	
	private void updateDataFromInterface()
	{
		mSubject.setNom(etName.getText().toString());
		// Dynamic content is stored as a subject that uses a group.
		mSubject.setAvecGroupe(!mStaticContent);
		mSubject.setIdCategorie(getIdCategorie());
		
		if (mSubject.isAvecGroupe())
		{
			// The checked list position indexes mGroups, as initDynamicContent built the list in
			// that order.
			mSubject.setIdGroupe(getIdWithIndexOfGroup(lvDynamic.getCheckedItemPosition()));

			for (Choix c : mSubject.getChoix())
			{
				// A subject switched to group content loses its typed choices, so their ids are
				// queued for deletion.
				mDeletedChoix.add(c.getId());
			}

			mSubject.setChoix(new ArrayList<Choix>());
		} else
		{
			mSubject.setIdGroupe(0);
			// Choices are rebuilt from the rows on screen, not kept from the loaded subject.
			mSubject.setChoix(getListChoix());
		}
	}
	
	private boolean isSaveable()
	{
		// All three failures show the same message: no name, no non-empty choice in static mode,
		// or no group to pick in dynamic mode.
		if (etName.getText().length() <= 0)
		{
            Toast.makeText(this, getString(R.string.info_save_content), Toast.LENGTH_SHORT).show();
		} else if (mStaticContent && getListChoix().size() < 1)
		{
            Toast.makeText(this, getString(R.string.info_save_content), Toast.LENGTH_SHORT).show();
		} else if (!mStaticContent && mGroups.size() == 0)
		{
            Toast.makeText(this, getString(R.string.info_save_content), Toast.LENGTH_SHORT).show();
		} else
		{
			return true;
		}
		
		return false;
	}
	
	private ArrayList<Choix> getListChoix()
	{
		RelativeLayout rl;
		ArrayList<Choix> choix = new ArrayList<Choix>();
		
		for (int i = 0; i < llContentValue.getChildCount(); ++i)
		{
			rl = (RelativeLayout) llContentValue.getChildAt(i);

			String valeur = ((EditText) rl.getChildAt(2)).getText().toString();
			
			// Empty rows, such as a trailing blank add row, are skipped and never saved.
			if (!valeur.equals(""))
			{
                Choix storedChoice;
                if(rl.getTag() != null)
                    storedChoice = (Choix)rl.getTag();
                else
                    storedChoice = new Choix();

                // A new Choix keeps the stored id so an existing row is updated rather than
                // duplicated, and the stored extra content that this screen does not show;
                // untagged rows get the id of a fresh Choix.
                Choix c = new Choix(storedChoice.getId(),valeur,storedChoice.getMore(),storedChoice.getTypeMore());
                
                
                // If a stored choice had both links, only the category is kept, matching the
                // precedence in createNextText.
                if(storedChoice.getIdCategorieSuivante() != 0)
                    c.setIdCategorieSuivante(storedChoice.getIdCategorieSuivante());
                else if(storedChoice.getIdSujetSuivant() != 0)
                	c.setIdSujetSuivant(storedChoice.getIdSujetSuivant());

				choix.add(c);
			}
		}
		
		return choix;
	}
	
	private int getIdCategorie()
	{
		int index;
		int id = 0;
        // Empty text gives id 0, meaning no category, which the callers treat as unset through
        // their "> 0" checks.
        if (actvCategory.length() > 0)
		{
			String category = actvCategory.getEditableText().toString();

            for(index = 0;index < mCategories.size();index++ )
            {
                // The match ignores case, so typing "food" reuses a category named "Food" instead
                // of creating another.
                if(category.equalsIgnoreCase(mCategories.get(index).getNom()))
                    return mCategories.get(index).getId();
            }

            Categorie newCategorie = new Categorie(0, category);
			mPasserelle.open();
			// The typed name matched nothing, so it is inserted as a new category and its new id
			// is returned.
			id = (int) mPasserelle.insertCategorie(newCategorie, false);
			mPasserelle.close();
			// Known from now on (insertCategorie gave it its id), so the next setup subject typed
			// into it reuses it.
			mCategories.add(newCategorie);
		}
		
		return id;
	}
}
