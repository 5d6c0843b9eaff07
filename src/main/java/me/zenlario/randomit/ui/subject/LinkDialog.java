/*
 * Shows every category with its subjects in an expandable list and reports the pick through a
 * DialogResult callback: a subject on a child click, a category on a group click in category mode,
 * or null once the user confirms "nothing". With the radio group enabled, changing the checked
 * button sets mLinkType, which the group click and group expand listeners read to decide whether a
 * group is picked or opened. Without the radio group, that group is hidden and every group is
 * expanded. Views are looked up in show(), so the expand and collapse helpers need show() to have
 * run first.
 */
package me.zenlario.randomit.ui.subject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import me.zenlario.randomit.R;
import me.zenlario.randomit.business.CategorieSujets;
import me.zenlario.randomit.ui.adapter.SubjectAdapter;

public class LinkDialog extends Dialog {
	private static final int LINK_NOTHING 		= 0;
	private static final int LINK_SUBJECT 		= 1;
	private static final int LINK_CATEGORY 		= 2;
	
	private Context mContext;
	private boolean mWithRadio;
	
	private ExpandableListView elvSubject;
	private RadioGroup rgLink;
	private RadioButton rbSubject;
	private SubjectAdapter mAdapter;
	
	private Drawable mDefaultGroupIndicator;
	private DialogResult mDialogResult;
	private ArrayList<CategorieSujets> mListCategorieSujets;
	
	/**
	 * Starts in subject mode, matching the radio button that show() checks.
	 */
	private int mLinkType = LINK_SUBJECT;

	/**
	 * Set only when the first category reports isDefault(); it is the only group removed in
	 * category mode and put back in subject mode.
	 */
	private CategorieSujets mDefaultCategory = null;
	
	public LinkDialog(Context context, ArrayList<CategorieSujets> listCategorieSujets, boolean withRadio) {
		super(context);
		
		mContext = context;
		// The adapter works on this copy, so removing or re-inserting the default category changes
		// what the list shows without touching the caller's list.
		mListCategorieSujets = new ArrayList<CategorieSujets>(listCategorieSujets);
		mAdapter = new SubjectAdapter(context, mListCategorieSujets);
		// The theme's indicator is captured only in radio mode, because only that mode clears the
		// indicator and later restores it.
		if (withRadio)
			storeDefaultGroupIndicator();
		
		mWithRadio = withRadio;
		if (listCategorieSujets.size() > 0)
			if (listCategorieSujets.get(0).getCategorie().isDefault())
				mDefaultCategory = listCategorieSujets.get(0);
	}
	
	@Override
	public void show() {
		setContentView(R.layout.dialog_link_subject);
		setCancelable(true);
		
		elvSubject = (ExpandableListView) findViewById(R.id.elv_list);
		elvSubject.setAdapter(mAdapter);
		
		setTitle(mContext.getString(R.string.subject_link));
		
		elvSubject.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// In category mode a group click picks the whole category, and returning true
				// keeps the group from expanding; in other modes returning false lets it open as
				// usual.
				if (mLinkType == LINK_CATEGORY && mDialogResult != null) {
					mDialogResult.finish(((CategorieSujets) mAdapter.getGroup(groupPosition)).getCategorie());
					dismiss();
					// Checking the subject button after dismissing resets mLinkType and restores
					// the default category, so a later show() starts in subject mode; if the
					// button is already checked, nothing changes.
					findViewById(R.id.rb_link_subject).performClick();
					return true;
				}
				return false;
			}
		});
		
		elvSubject.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if (mDialogResult != null) {
					// Children can be picked in any mode, and the chosen adapter child is passed
					// to the callback as it is.
					mDialogResult.finish(mAdapter.getChild(groupPosition, childPosition));
					dismiss();
					findViewById(R.id.rb_link_subject).performClick();
					return true;
				}
				return false;
			}
		});
		
		elvSubject.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Undoes any expansion in category mode, including one made through expandGroup,
				// so groups stay closed while they are picked as categories.
				if (LINK_CATEGORY == mLinkType)
					elvSubject.collapseGroup(groupPosition);
			}
		});
		
		rgLink = (RadioGroup) findViewById(R.id.rg_link);
		rbSubject = (RadioButton) findViewById(R.id.rb_link_subject);
		if (mWithRadio) {
			// The button is checked before the listener is attached, so this first check does not
			// run the listener.
			rgLink.check(R.id.rb_link_subject);
			rgLink.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.rb_link_subject) {
						mLinkType = LINK_SUBJECT;
						
						// Re-inserted at index 0 only when the category branch removed it, so a
						// switch back from "nothing" does not add it twice.
						if (mDefaultCategory != null && !mListCategorieSujets.contains(mDefaultCategory))
							mListCategorieSujets.add(0, mDefaultCategory);
						
						elvSubject.setGroupIndicator(mDefaultGroupIndicator);
						mAdapter.notifyDataSetChanged();
					} else if (checkedId == R.id.rb_link_nothing) {
						mLinkType = LINK_NOTHING;
						
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
						        switch (which){
						        case DialogInterface.BUTTON_POSITIVE:
						            mDialogResult.finish(null);
									dismiss();
						            break;

						        case DialogInterface.BUTTON_NEGATIVE:
						        	// Cancel checks the subject button again, which runs the
						        	// subject branch above and returns the dialog to subject mode.
						        	rgLink.post(new Runnable() {
										@Override
										public void run() {
											rbSubject.setChecked(true);
										}
									});
						            break;
						        }
						    }
						};

						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(R.string.info_link_nothing).setPositiveButton(android.R.string.yes, dialogClickListener)
						    .setNegativeButton(android.R.string.cancel, dialogClickListener).show();
						
					} else {
						// Category mode hides the default category, so only it is dropped and the
						// remaining groups can be picked as categories.
						if (mDefaultCategory != null)
							mListCategorieSujets.remove(mDefaultCategory);
						
						// Groups are collapsed and their arrow removed because in this mode a
						// group is picked, not opened.
						collapseAllChildren();
						elvSubject.setGroupIndicator(null);
						mLinkType = LINK_CATEGORY;
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		} else {
			// Without the radio group, mLinkType stays LINK_SUBJECT and every group is shown open
			// for direct subject picking.
			rgLink.setVisibility(View.GONE);
			expandAllChildren();
		}
		
		super.show();
	}
	
	/**
	 * Reads the theme's expandableListViewStyle resource id, then the groupIndicator drawable
	 * inside that style; getResourceId(0, 0) yields 0 when the theme sets no style, and both
	 * arrays are recycled once the drawable is read.
	 */
	private void storeDefaultGroupIndicator() {
		TypedArray styledAttributes = mContext.getTheme().obtainStyledAttributes(new int[]{android.R.attr.expandableListViewStyle});
		
		TypedArray groupIndicatorAttribute = mContext.getTheme().obtainStyledAttributes(styledAttributes.getResourceId(0 , 0) , new int[]{android.R.attr.groupIndicator});
		
		mDefaultGroupIndicator = groupIndicatorAttribute.getDrawable(0);
		
		styledAttributes.recycle();
		groupIndicatorAttribute.recycle();
	}
	
	public void setDialogResult(DialogResult dialogResult) {
	    this.mDialogResult = dialogResult;
	}
	
	public void expandAllChildren() {
		for (int i = 0; i < mAdapter.getGroupCount(); i++)
			elvSubject.expandGroup(i);
	}
	
	public void collapseAllChildren() {
		for (int i = 0; i < mAdapter.getGroupCount(); i++)
			elvSubject.collapseGroup(i);
	}

	/**
	 * Receives the picked subject, the picked Categorie, or null for "nothing".
	 */
	public interface DialogResult{
		public void finish(Object result);
	}
}
