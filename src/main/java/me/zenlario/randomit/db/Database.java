/*
 * Defines the application's SQLite schema and seeds it when the database is first created. Each
 * table is described by static arrays of column definitions, foreign keys and, for the two link
 * tables, a composite primary key. onCreate hands these arrays to QueryHelper so that referenced
 * tables are created first, then calls insertExternData. The seed step parses a category file and
 * a subject file from raw resources, inserts them through Passerelle inside one transaction, and
 * records the ids of flagged subjects in the default shared preferences. onOpen turns on foreign
 * key enforcement for writable connections so that the cascade and set-null rules declared here
 * take effect.
 */
package me.zenlario.randomit.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import me.zenlario.randomit.R;
import me.zenlario.randomit.business.Categorie;
import me.zenlario.randomit.business.Choix;
import me.zenlario.randomit.business.Sujet;

/**
 * Gere la creation de la base de donnee de l'application.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * Kept from the constructor so that insertExternData can open raw resources and
     * readAllSubjects can reach the default shared preferences.
     */
    private Context mContext;

    // Table CATEGORIE
        public static final String TABLE_CATEGORIE  = "CATEGORIE";
        public static String COL_CATEGORIE_ID       = "idCategorie";
        public static String COL_CATEGORIE_NOM      = "nomCategorie";

        /**
         * Each row is a column name followed by its SQL type and constraints. The arrays copy the
         * name fields' values when the class initializes, so reassigning a public name field
         * afterwards does not change the schema that onCreate builds.
         */
        private static final String[][] COLS_CATEGORIE = {
                {COL_CATEGORIE_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"},
                {COL_CATEGORIE_NOM, "TEXT NOT NULL"}
        };


    // Table GROUPE
        public static final String TABLE_GROUPE     = "GROUPE";
        public static String COL_GROUPE_ID          = "idGroupe";
        public static String COL_GROUPE_NOM         = "nomGroupe";

        private static final String[][] COLS_GROUPE = {
                {COL_GROUPE_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"},
                {COL_GROUPE_NOM, "TEXT NOT NULL"},
        };


    // Table MEMBRE
        public static final String TABLE_MEMBRE     = "MEMBRE";
        public static String COL_MEMBRE_ID          = "idMembre";
        public static String COL_MEMBRE_NOM         = "nomMembre";
        /**
         * A foreign key column reuses the name of the key it points to, so MEMBRE's group column
         * is also named idGroupe.
         */
        public static String COL_MEMBRE_ID_GROUPE   = COL_GROUPE_ID;

        private static final String[][] COLS_MEMBRE = {
                {COL_MEMBRE_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"},
                {COL_MEMBRE_NOM, "TEXT NOT NULL"},
                {COL_MEMBRE_ID_GROUPE, "INTEGER NOT NULL"}
        };

        /**
         * Each row reads local column, referenced table, referenced column, delete action. Once
         * foreign keys are on (see onOpen), deleting a group deletes its members.
         */
        private static final String[][] FOREIGN_KEY_MEMBRE = {
                {COL_MEMBRE_ID_GROUPE, TABLE_GROUPE, COL_GROUPE_ID, "ON DELETE CASCADE"},
        };


    // Table SUJET
        public static final String TABLE_SUJET      = "SUJET";
        public static String COL_SUJET_ID           = "idSujet";
        public static String COL_SUJET_NOM          = "nomSujet";
        public static String COL_SUJET_AVECGROUPE   = "avecGroupe";
        public static String COL_SUJET_AVECDESACTIVATION = "avecDesactivation";
        public static String COL_SUJET_AVECHISTORIQUE = "avecHistorique";
        public static String COL_SUJET_CREATEUR     = "createur";
        public static String COL_SUJET_FAVORI       = "favori";
        public static String COL_SUJET_ID_CATEGORIE = COL_CATEGORIE_ID;
        public static String COL_SUJET_ID_GROUPE    = COL_GROUPE_ID;

        /**
         * Only avecHistorique has a default (1). The last four columns may be null, which the
         * set-null rules below need in order to clear a link.
         */
        private static final String[][] COLS_SUJET = {
                {COL_SUJET_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"},
                {COL_SUJET_NOM, "TEXT NOT NULL"},
                {COL_SUJET_AVECGROUPE, "INTEGER NOT NULL"},
                {COL_SUJET_AVECDESACTIVATION, "INTEGER NOT NULL"},
                {COL_SUJET_AVECHISTORIQUE, "INTEGER DEFAULT 1 NOT NULL"},
                {COL_SUJET_CREATEUR, "TEXT"},
                {COL_SUJET_FAVORI, "INTEGER"},
                {COL_SUJET_ID_CATEGORIE, "INTEGER"},
                {COL_SUJET_ID_GROUPE, "INTEGER"},
        };

        /**
         * Deleting a category or a group leaves its subjects in place and only clears their link.
         */
        private static final String[][] FOREIGN_KEY_SUJET = {
                {COL_SUJET_ID_CATEGORIE, TABLE_CATEGORIE, COL_CATEGORIE_ID, "ON DELETE SET NULL"},
                {COL_SUJET_ID_GROUPE, TABLE_GROUPE, COL_GROUPE_ID, "ON DELETE SET NULL"},
        };

    // Table CHOIX
        public static final String TABLE_CHOIX      = "CHOIX";
        public static String COL_CHOIX_ID           = "idChoix";
        public static String COL_CHOIX_ID_SUJET     = COL_SUJET_ID;
        public static String COL_CHOIX_NOM          = "nomChoix";
        public static String COL_CHOIX_MORE         = "more";
        public static String COL_CHOIX_TYPEMORE   = "typeMore";
        public static String COL_CHOIX_ID_SUJETSUIVANT = "idSujetSuivant";
        public static String COL_CHOIX_ID_CATEGORIESUIVANTE = "idCategorieSuivante";

        /**
         * A choice belongs to exactly one subject through idSujet and may also point at a second
         * subject and at a category through the two nullable columns.
         */
        private static final String[][] COLS_CHOIX = {
                {COL_CHOIX_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"},
                {COL_CHOIX_ID_SUJET, "INTEGER NOT NULL"},
                {COL_CHOIX_NOM, "TEXT NOT NULL"},
                {COL_CHOIX_MORE, "TEXT"},
                {COL_CHOIX_TYPEMORE, "INTEGER"},
                {COL_CHOIX_ID_SUJETSUIVANT, "INTEGER"},
                {COL_CHOIX_ID_CATEGORIESUIVANTE, "INTEGER"},
        };

        /**
         * Deleting the owning subject deletes its choices. Deleting the subject or category that a
         * choice points onward to only nulls that link.
         */
        private static final String[][] FOREIGN_KEY_CHOIX = {
                {COL_CHOIX_ID_SUJET, TABLE_SUJET, COL_SUJET_ID, "ON DELETE CASCADE"},
                {COL_CHOIX_ID_SUJETSUIVANT, TABLE_SUJET, COL_SUJET_ID, "ON DELETE SET NULL"},
                {COL_CHOIX_ID_CATEGORIESUIVANTE, TABLE_CATEGORIE, COL_CATEGORIE_ID, "ON DELETE SET NULL"},
        };

    // Table CHOIXDESACTIF
        public static final String TABLE_CHOIXDESACTIF = "CHOIX_DESACTIF";
        public static String COL_CHOIXDESACTIF_ID_SUJET = COL_SUJET_ID;
        public static String COL_CHOIXDESACTIF_ID_CHOIX = COL_CHOIX_ID;

        private static final String[][] COLS_CHOIXDESACTIF = {
                {COL_CHOIXDESACTIF_ID_SUJET, "INTEGER NOT NULL"},
                {COL_CHOIXDESACTIF_ID_CHOIX, "INTEGER NOT NULL"},
        };

        private static final String[][] FOREIGN_KEY_CHOIXDESACTIF = {
                {COL_CHOIXDESACTIF_ID_SUJET, TABLE_SUJET, COL_SUJET_ID, "ON DELETE CASCADE"},
                {COL_CHOIXDESACTIF_ID_CHOIX, TABLE_CHOIX, COL_CHOIX_ID, "ON DELETE CASCADE"},
        };

        /**
         * The composite key over subject and choice lets a choice be listed at most once per
         * subject.
         */
        private static final String[] PRIMARY_KEY_CHOIXDESACTIF = {
                COL_CHOIXDESACTIF_ID_SUJET, COL_CHOIXDESACTIF_ID_CHOIX
        };

    // Table MEMBREDESACTIF
        public static final String TABLE_MEMBREDESACTIF = "MEMBRE_DESACTIF";
        public static String COL_MEMBREDESACTIF_ID_SUJET = COL_SUJET_ID;
        public static String COL_MEMBREDESACTIF_ID_MEMBRE = COL_MEMBRE_ID;
        public static String COL_MEMBREDESACTIF_ID_GROUPE = COL_GROUPE_ID;
        private static final String[][] COLS_MEMBREDESACTIF = {
                {COL_MEMBREDESACTIF_ID_SUJET, "INTEGER NOT NULL"},
                {COL_MEMBREDESACTIF_ID_MEMBRE, "INTEGER NOT NULL"},
                {COL_MEMBREDESACTIF_ID_GROUPE, "INTEGER NOT NULL"}
        };

        private static final String[][] FOREIGN_KEY_MEMBREDESACTIF = {
                {COL_MEMBREDESACTIF_ID_SUJET, TABLE_SUJET, COL_SUJET_ID, "ON DELETE CASCADE"},
                {COL_MEMBREDESACTIF_ID_MEMBRE, TABLE_MEMBRE, COL_MEMBRE_ID, "ON DELETE CASCADE"},
                {COL_MEMBREDESACTIF_ID_GROUPE, TABLE_GROUPE, COL_GROUPE_ID, "ON DELETE CASCADE"}
        };

        /**
         * The key spans subject, member and group, so each such triple appears at most once.
         */
        private static final String[] PRIMARY_KEY_MEMBREDESACTIF = {
                COL_MEMBREDESACTIF_ID_SUJET, COL_MEMBREDESACTIF_ID_MEMBRE, COL_MEMBREDESACTIF_ID_GROUPE
        };


    // Table HISTORIQUE
        public static final String TABLE_HISTORIQUE = "HISTORIQUE";
        public static String COL_HISTORIQUE_ID_SUJET = COL_SUJET_ID;
        public static String COL_HISTORIQUE_DATE = "dateResultat";
        public static String COL_HISTORIQUE_NOM = "nomResultat";

        private static final String[][] COLS_HISTORIQUE = {
                {COL_HISTORIQUE_ID_SUJET, "INTEGER NOT NULL"},
                {COL_HISTORIQUE_DATE, "TEXT NOT NULL"},
                {COL_HISTORIQUE_NOM, "TEXT NOT NULL"},
        };

        /**
         * History rows have no key of their own and are deleted along with their subject.
         */
        private static final String[][] FOREIGN_KEY_HISTORIQUE = {
                {COL_HISTORIQUE_ID_SUJET, TABLE_SUJET, COL_SUJET_ID, "ON DELETE CASCADE"},
        };

    /**
     * Name, factory and version go straight to SQLiteOpenHelper, which calls onCreate when no
     * database of that name exists yet.
     */
    public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created so that every referenced table comes before the tables pointing to
        // it: categories and groups first, then members, subjects and choices, and the link and
        // history tables last.
        QueryHelper q = new QueryHelper(db);
        q.createTable(TABLE_CATEGORIE, COLS_CATEGORIE);
        q.createTable(TABLE_GROUPE, COLS_GROUPE);
        q.createTable(TABLE_MEMBRE, COLS_MEMBRE, FOREIGN_KEY_MEMBRE);
        q.createTable(TABLE_SUJET, COLS_SUJET, FOREIGN_KEY_SUJET);
        q.createTable(TABLE_CHOIX, COLS_CHOIX, FOREIGN_KEY_CHOIX);
        q.createTable(TABLE_CHOIXDESACTIF, COLS_CHOIXDESACTIF, FOREIGN_KEY_CHOIXDESACTIF, PRIMARY_KEY_CHOIXDESACTIF);
        q.createTable(TABLE_MEMBREDESACTIF, COLS_MEMBREDESACTIF, FOREIGN_KEY_MEMBREDESACTIF, PRIMARY_KEY_MEMBREDESACTIF);
        q.createTable(TABLE_HISTORIQUE, COLS_HISTORIQUE, FOREIGN_KEY_HISTORIQUE);

        // Because seeding runs from onCreate, the default data is inserted only when the database
        // file is first created.
        insertExternData(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Activate foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Insert les categories par defaut et les sujets fournis avec l'application
     * @param db base ouverte dans laquelle inserer les donnees
     */
    public void insertExternData(SQLiteDatabase db) {
        // Raw resource ids for the category and subject files, picked from the default locale's
        // language code.
        int idFileCategory, idFileSubject;
        if (Locale.getDefault().getLanguage().equals("fr")) {
            idFileCategory = R.raw.categories;
            idFileSubject = R.raw.subjects;
        } else if (Locale.getDefault().getLanguage().equals("es")) {
            idFileCategory = R.raw.categories;
            idFileSubject = R.raw.subjects;
        } else {
            idFileCategory = R.raw.categories;
            idFileSubject = R.raw.subjects;
        }

        // All default data is inserted in one transaction. Any exception is logged and leaves it
        // unmarked as successful, so endTransaction rolls back every insert, and with them the
        // database creation that this nested transaction runs inside.
        db.beginTransaction();
        try {
            // The gateway is handed the db that onCreate is building, which is the handle this
            // transaction is open on.
            Passerelle passerelle = new Passerelle(mContext);
            passerelle.openExistingDatabase(db);
            // Categories are inserted before subjects, since subject rows may reference category
            // rows.
            ArrayList<Categorie> categorie = readAllCategories(mContext.getResources().openRawResource(idFileCategory));
            for (Categorie c : categorie) passerelle.insertCategorie(c, false);
            ArrayList<Sujet> sujets = readAllSubjects(mContext.getResources().openRawResource(idFileSubject));
            for (Sujet s : sujets) passerelle.insertSujet(s, false, true);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("Database", "The default data could not be imported", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads one category per line as id;name. Any line that fails to parse, such as a text header,
     * a non-numeric id or a line without ';', is dropped by the empty catch. Example: "3;Food"
     * gives Categorie(3, "Food"), and an empty file gives an empty list.
     */
    private ArrayList<Categorie> readAllCategories(InputStream file) throws IOException {
        ArrayList<Categorie> all = new ArrayList<>();
        // The file is decoded as ISO-8859-1, so it must be saved in that charset for accented
        // names to read correctly.
        BufferedReader br = new BufferedReader(new InputStreamReader(file, "ISO-8859-1"));

        String line;
        String[] data;
        while ((line = br.readLine()) != null) {
            // The limit of -1 keeps trailing empty fields, so "3;" yields two elements and a
            // category with an empty name, not an index error.
            data = line.split(";", -1);
            try {
                all.add(new Categorie(Integer.parseInt(data[0]), data[1]));
            } catch (Exception e) {
            }
        }
        br.close();
        return all;
    }

    /**
     * Parses a subject file in which each subject line, marked by a non-empty first field, is
     * followed by its choice lines starting with ';'. It returns the subjects with their choices
     * attached. As a side effect, it stores in the default preferences the getId() of every
     * subject whose sixth field is 1.
     */
    private ArrayList<Sujet> readAllSubjects(InputStream file) throws IOException {
        ArrayList<Sujet> all = new ArrayList<>();
        ArrayList<Integer> toParameter = new ArrayList<>();
        BufferedReader br = new BufferedReader(new InputStreamReader(file, "ISO-8859-1"));

        // skip the header line
        br.readLine();
        String line;
        String[] data;
        while ((line = br.readLine()) != null) { //subject
            Sujet subject = null;
            data = line.split(";", -1);
            // Lines with an empty first field, such as a blank line or a stray choice line outside
            // any subject, are skipped here.
            if (data[0].length() > 0) {
                int indexChoix = 1;
                // Only IOException is caught. A subject line with a non-numeric field or fewer
                // than six fields therefore throws out of this method, and insertExternData rolls
                // back all default data without the preferences below being written.
                try {
                    // Field 1 is passed first, field 2 as the name, field 3 as a flag where any
                    // non-zero value means true, and field 0 last, with a fixed creator. Example:
                    // "2;7;Dinner;1;0;1" builds Sujet(7, "Dinner", true, "Createur", 2), which is
                    // not a favorite and whose getId() is queued for the setup preferences.
                    subject = new Sujet(Integer.parseInt(data[1]), data[2], (Integer.parseInt(data[3]) == 0 ? false : true), "Createur", Integer.parseInt(data[0]));
                    // inSetup
                    if (Integer.parseInt(data[5]) == 1) toParameter.add(subject.getId());
                    if (Integer.parseInt(data[4]) == 1) subject.setFavori(true);
                    // The read-ahead limit covers a whole line, so reset() can rewind over the
                    // line that ends the choice loop, even at the end of the file where the reader
                    // refills its buffer. This lets that line, which is the next subject's header,
                    // be read again by the outer loop.
                    br.mark(8192);
                    // lines starting with ';' are the choices of the current subject; a blank line
                    // ends them like a subject line and is skipped by the outer loop
                    while ((line = br.readLine()) != null && line.startsWith(";")) { //choice
                        data = line.split(";", -1);
                        try {
                            // Choice lines start with ';', so data[1] is empty, data[2] is the
                            // name and data[3] is "more". The constructor receives a fixed TYPE_TEXT and
                            // then data[5] and data[4] swapped relative to their column order.
                            // Choice ids are numbered from 1 within each subject.
                            subject.addChoix(new Choix(indexChoix, data[2], data[3], Choix.TYPE_TEXT, Integer.parseInt(data[5]), Integer.parseInt(data[4])));
                            // The counter only advances after a successful add, so a malformed
                            // choice line is dropped without leaving a gap. Three good lines
                            // around one bad line still get ids 1, 2 and 3.
                            ++indexChoix;
                        } catch (Exception e) {
                        }
                        // Re-marking after each consumed choice line moves the rewind point
                        // forward, so reset() returns to just after the last choice and not to the
                        // subject line.
                        br.mark(8192);
                    }
                    // At the end of the file the rewind does no harm, because the outer loop reads
                    // null again and stops.
                    br.reset();
                    if (subject != null) all.add(subject);
                } catch (IOException ioe) {
                }
            }
        }

        br.close();
        // Flagged ids are stored as setup_size plus setup_id_0 up to setup_id_(n-1). With flagged
        // ids 4 and 9 this writes setup_size=2, setup_id_0=4 and setup_id_1=9. commit() writes
        // synchronously and does not depend on the database transaction.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putInt("setup_size", toParameter.size());
        for (int i = 0; i < toParameter.size(); ++i) {
            editor.putInt("setup_id_" + i, toParameter.get(i));
        }
        editor.commit();
        return all;
    }
}
