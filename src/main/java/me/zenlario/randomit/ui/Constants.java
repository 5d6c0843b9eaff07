/*
 * Shared keys and codes: tutorial page codes, SharedPreferences keys and intent bundle keys.
 */
package me.zenlario.randomit.ui;

public class Constants {

	public final static String TAG = "ma.myperf.musculation.log";
	public final static int TUTORIAL_MAIN = 1;
	public final static int TUTORIAL_SUBJECT_SELECT = 2;
	public final static int TUTORIAL_SUBJECT_RECORD = 3;
	/**
	 * Guide pages are numbered from 100, apart from the screen tutorials 1 to 3.
	 */
	public final static int TUTORIAL_GUIDE_1 = 100;
	public final static int TUTORIAL_GUIDE_2 = 101;
	public final static int TUTORIAL_GUIDE_3 = 102;

	// preferences
	// last selected subject
	public static final String PREF_SUBJECT_SELECTED = "selected_subject";
	// subject in the setup
	public final static String PREF_SETUP_SIZE = "setup_size";
	/**
	 * Used as a prefix, with the index appended: with a size of 2, the keys read are "setup_id_0"
	 * and "setup_id_1".
	 */
	public final static String PREF_SETUP_ID = "setup_id_";

	// data bundles
	public final static String BUNDLE_PARAMETER = "parameter";
	public final static String BUNDLE_RESULT = "result";
	public final static String BUNDLE_MORE = "more";
	public final static String BUNDLE_MORE_TYPE = "more_type";
	public final static String BUNDLE_GO_NEXT = "go_next";
	public final static String BUNDLE_NEXT = "next";
	public final static String BUNDLE_GUIDE_PAGE = "guide_page";
	public final static String BUNDLE_FAVORITE = "favorite";
	public final static String BUNDLE_GROUP = "group";
}
