/*
 * Reads and writes the app's SQLite tables for categories, groups with their members, subjects
 * with their choices, per-subject disabled choices and members, and draw history. The constructor
 * only builds the Database helper, so open() or openExistingDatabase() must set the shared handle
 * bdd before any other method runs. Insert methods share one pattern: with update false they
 * insert and copy the new row id back into the passed object, and with update true they rewrite
 * the row chosen by that object's id. Group and subject saves also save their child members or
 * choices, and the select methods rebuild objects from cursor columns by position.
 */
package me.zenlario.randomit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import me.zenlario.randomit.business.Categorie;
import me.zenlario.randomit.business.Choix;
import me.zenlario.randomit.business.Groupe;
import me.zenlario.randomit.business.Historique;
import me.zenlario.randomit.business.Membre;
import me.zenlario.randomit.business.Sujet;
import me.zenlario.randomit.util.StringDate;

public class Passerelle {

	private static final int DB_VERSION = 1;
	
	/**
	 * The same name goes to the helper and to deleteDatabase, so both act on one file.
	 */
	private static final String DB_NAME = "RandomIt.db";
    
    /**
     * Null until open() or openExistingDatabase() runs; every query method dereferences it.
     */
    private SQLiteDatabase bdd;
    
    private Database base;
    
    /**
     * No connection is opened here, which makes building a Passerelle cheap; open() does the real
     * work.
     */
    public Passerelle(Context context){
        base = new Database(context, DB_NAME, null, DB_VERSION);
    }

    public void open(){
        bdd = base.getWritableDatabase();
    }

    public void close(){
        // Closes whichever handle bdd holds, including one handed in through openExistingDatabase.
        bdd.close();
    }

    public SQLiteDatabase getBDD(){
        return bdd;
    }
    
    /**
     * Static, so the file can be removed without an instance or an open handle.
     */
    public static void deleteDatabase(Context context){
    	context.deleteDatabase(DB_NAME);
    }
    
    /**
     * Adopts an already open handle and bypasses base, so open() is not needed after this call.
     */
    public void openExistingDatabase(SQLiteDatabase bdd){
    	this.bdd = bdd;
    }
    
    
    
    
    
    /**
     * On insert the result is the new row id, or -1 if SQLiteDatabase.insert fails, and that value
     * is cast to int and stored on c. On update the result is the count of changed rows, so
     * callers must read the return value according to the flag.
     */
    public long insertCategorie(Categorie c, boolean update){
    	
    	ContentValues ligne = new ContentValues();
        ligne.put(Database.COL_CATEGORIE_NOM, c.getNom());
    	long insert;
    	if(update == false){
    		insert = bdd.insert("CATEGORIE", null, ligne);
    		c.setId((int)insert);
    	}
    	else
    		insert = bdd.update("CATEGORIE", ligne, Database.COL_CATEGORIE_ID + " = " + c.getId(), null);
		
    	return insert;
    }
    
    public int deleteCategorie(Categorie c){
    	// The id is concatenated into the WHERE clause, and the result is the number of deleted
    	// rows, 0 if the id is unknown.
    	return bdd.delete("CATEGORIE", Database.COL_CATEGORIE_ID + " = " + c.getId(), null);
    }
    
    public Categorie selectCategorie(int id){
    	
    	Categorie categorie = null;
    	
    	String[] cols = {Database.COL_CATEGORIE_ID, Database.COL_CATEGORIE_NOM};
    	Cursor c = bdd.query("CATEGORIE", cols, Database.COL_CATEGORIE_ID + " = " + id, null, null, null, null);
    	
    	// On an empty cursor moveToFirst leaves it after the last row, so the method returns null
    	// when no category has this id.
    	c.moveToFirst();
    	if(!c.isAfterLast()){
    		categorie = new Categorie(c.getInt(0), c.getString(1));
    	}
    	c.close();
    	
    	return categorie;
    }
    
    public ArrayList<Categorie> selectAllCategorie(){
    	
    	ArrayList<Categorie> list = new ArrayList<Categorie>();
    	
    	String[] colonnes = new String[] {Database.COL_CATEGORIE_ID, Database.COL_CATEGORIE_NOM};
    	// The last argument is the ORDER BY clause, so categories come back sorted by name.
    	Cursor c = bdd.query("CATEGORIE", colonnes, null, null, null, null, Database.COL_CATEGORIE_NOM);
    	
    	c.moveToFirst();
    	while(!c.isAfterLast()){
    		list.add(new Categorie(c.getInt(0), c.getString(1)));
    		c.moveToNext();
    	}
    	c.close();
    	
    	return list;
    }
    
    
    
    
    
    /**
     * The group is inserted first so its new id exists before the members are written with it as
     * their group id.
     */
    public long insertGroupe(Groupe g, boolean update){
    	
    	long insert;
    	ContentValues ligne = new ContentValues();
        ligne.put(Database.COL_GROUPE_NOM, g.getNom());
    	if(update == false){
    		insert = bdd.insert("GROUPE", null, ligne);
    		// Must run before the loop below, which passes g.getId() to every member.
    		g.setId((int)insert);

            for(int i = 0; i < g.getMembres().size(); ++i){
                insertMembre(g.getMembres().get(i), g.getId(), false);
            }
    	}
        else{
            // Members with an id above 0 are updated and the rest are inserted: a member with id 5
            // is rewritten, and one with id 0 gets a new row and id. Rows whose members are no
            // longer in the list are not touched here.
            for(int i = 0; i < g.getMembres().size(); ++i){
                insertMembre(g.getMembres().get(i), g.getId(), g.getMembres().get(i).getId() > 0);
            }

            // On this path the return value is the number of GROUPE rows updated, not an id.
            insert = bdd.update("GROUPE", ligne, Database.COL_GROUPE_ID + " = " + g.getId(), null);
        }
		
    	return insert;
    }
    
    public long deleteGroupe(int id){
    	return bdd.delete("GROUPE", Database.COL_GROUPE_ID + " = " + id, null);
    }
    
    public Groupe selectGroupe(int id){
    	
    	Groupe groupe = null;
    	
    	String[] cols = {Database.COL_GROUPE_ID, Database.COL_GROUPE_NOM};
    	Cursor c = bdd.query("GROUPE", cols, Database.COL_GROUPE_ID + " = " + id, null, null, null, null);
    	
    	c.moveToFirst();
    	if(!c.isAfterLast()){
    		groupe = new Groupe(c.getInt(0), c.getString(1));
    	}
    	c.close();
    	
    	// Members are fetched only after the group cursor is closed, and only when the group was
    	// found.
    	if(groupe != null){
    		groupe.setMembres(selectAllMembreGroupe(groupe.getId()));
    	}
    	
    	return groupe;
    }
    
    public ArrayList<Groupe> selectAllGroupe(){
    	
    	ArrayList<Groupe> list = new ArrayList<Groupe>();
    	
    	String[] colonnes = new String[] {Database.COL_GROUPE_ID, Database.COL_GROUPE_NOM};
    	Cursor c = bdd.query("GROUPE", colonnes, null, null, null, null, Database.COL_GROUPE_NOM);
    	
    	c.moveToFirst();
    	while(!c.isAfterLast()){
    		list.add(new Groupe(c.getInt(0), c.getString(1)));
    		c.moveToNext();
    	}
    	c.close();
    	
    	// Runs one extra member query per group, so a list of n groups costs n + 1 queries.
    	for(int i = 0; i < list.size(); ++i){
    		list.get(i).setMembres(selectAllMembreGroupe(list.get(i).getId()));
    	}
    	
    	
    	return list;
    }
    
    
    
    
    
    /**
     * The group id is written on update too, so an update can move a member to another group.
     */
    public long insertMembre(Membre m, int idGroupe, boolean update){
    	
    	long insert;
    	ContentValues ligne = new ContentValues();
        ligne.put(Database.COL_MEMBRE_NOM, m.getNom());
        ligne.put(Database.COL_MEMBRE_ID_GROUPE, idGroupe);
    	if(update == false){
    		insert = bdd.insert("MEMBRE", null, ligne);
    		// A failed insert stores -1 as the member id.
    		m.setId((int)insert);
    	}
        else
            insert = bdd.update("MEMBRE", ligne, Database.COL_MEMBRE_ID + " = " + m.getId(), null);
		
    	return insert;
    }
    
    public long deleteMembre(int id){
    	return bdd.delete("MEMBRE", Database.COL_MEMBRE_ID + " = " + id, null);
    }
    
    public ArrayList<Membre> selectAllMembreGroupe(int idGroupe){
    	
    	ArrayList<Membre> list = new ArrayList<Membre>();
    	
    	String[] colonnes = new String[] {Database.COL_MEMBRE_ID, Database.COL_MEMBRE_NOM};
    	// Only id and name are read, ordered by name; a group with no members gives an empty list.
    	Cursor c = bdd.query("MEMBRE", colonnes, Database.COL_MEMBRE_ID_GROUPE + " = " + idGroupe, null, null, null, Database.COL_MEMBRE_NOM);
    	
    	c.moveToFirst();
    	while(!c.isAfterLast()){
    		list.add(new Membre(c.getInt(0), c.getString(1)));
    		c.moveToNext();
    	}
    	c.close();
    	
    	return list;
    }
    
    
    
    
    
    /**
     * With insertId true the caller's id is written explicitly instead of letting SQLite assign
     * one. With update false that id is still overwritten by the insert's returned row id.
     */
    public long insertSujet(Sujet s, boolean update, boolean insertId){
    	
    	
    	ContentValues ligne = new ContentValues();
        if(insertId == true)
            ligne.put(Database.COL_SUJET_ID, s.getId());
        ligne.put(Database.COL_SUJET_NOM, s.getNom());
        ligne.put(Database.COL_SUJET_AVECGROUPE, s.isAvecGroupe());
        ligne.put(Database.COL_SUJET_AVECDESACTIVATION, s.isAvecDesactivation());
        ligne.put(Database.COL_SUJET_AVECHISTORIQUE, s.isAvecHistorique());
        ligne.put(Database.COL_SUJET_CREATEUR, s.getCreateur());
        ligne.put(Database.COL_SUJET_FAVORI, s.isFavori());
        // A category id of 0 or below is stored as NULL. selectSujet reads it back with getInt,
        // which yields 0 for NULL on Android.
        ligne.put(Database.COL_SUJET_ID_CATEGORIE, s.getIdCategorie() > 0 ? s.getIdCategorie() : null);
        // The group id is kept only for group-based subjects. With avecGroupe false and idGroupe
        // 3, NULL is stored.
        ligne.put(Database.COL_SUJET_ID_GROUPE, s.isAvecGroupe() && s.getIdGroupe() > 0 ? s.getIdGroupe() : null);
    	
    	long insert;
    	if(update == false){
    		insert = bdd.insert("SUJET", null, ligne);
    		s.setId((int)insert);
    		
    		// Choices are saved only for subjects without a group, and on insert a null choice
    		// list is skipped.
    		if(s.isAvecGroupe() == false && s.getChoix() != null){
    			for(int i = 0; i < s.getChoix().size(); ++i){
    				insertChoix(s.getChoix().get(i), s.getId(), false);
    			}
    		}
    	}
    	else{
            // The update path iterates getChoix() directly, so a subject without a group needs a
            // non-null list here. Choices with an id above 0 are updated and the others inserted.
            if(s.isAvecGroupe() == false){
                for(int i = 0; i < s.getChoix().size(); ++i){
                    insertChoix(s.getChoix().get(i), s.getId(), s.getChoix().get(i).getId() > 0);
                }
            }

			insert = bdd.update("SUJET", ligne, Database.COL_SUJET_ID + " = " + s.getId(), null);
		}
    	
    	return insert;
    }

    /**
     * Writes only the favourite flag, leaving every other column of the subject unchanged.
     */
    public long updateSubjectFavorite(Sujet s, boolean favorite){

        ContentValues ligne = new ContentValues();
        ligne.put(Database.COL_SUJET_FAVORI, favorite);
        return bdd.update("SUJET", ligne, Database.COL_SUJET_ID + " = " + s.getId(), null);
    }

    public long updateSujetOptions(Sujet s, Boolean historique, Boolean desactiver){

        ContentValues ligne = new ContentValues();
        // A null argument leaves that column out of the update, so its stored value stays as it
        // is.
        if(historique != null){
            ligne.put(Database.COL_SUJET_AVECHISTORIQUE, historique);
        }
        if(desactiver != null){
            ligne.put(Database.COL_SUJET_AVECDESACTIVATION, desactiver);
        }
        return bdd.update("SUJET", ligne, Database.COL_SUJET_ID + " = " + s.getId(), null);
    }
    
    public long deleteSujet(int id){
    	return bdd.delete("SUJET", Database.COL_SUJET_ID + " = " + id, null);
    }
    
    /**
     * With chargerChoix false the choices are not queried and the subject keeps whatever its
     * constructor sets.
     */
    public Sujet selectSujet(int id, boolean chargerChoix){
    	
    	Sujet sujet = null;
    	
    	String[] cols = {Database.COL_SUJET_ID, Database.COL_SUJET_NOM, Database.COL_SUJET_AVECGROUPE, Database.COL_SUJET_AVECDESACTIVATION, Database.COL_SUJET_AVECHISTORIQUE, Database.COL_SUJET_CREATEUR, Database.COL_SUJET_ID_CATEGORIE, Database.COL_SUJET_ID_GROUPE, Database.COL_SUJET_FAVORI};
    	Cursor c = bdd.query("SUJET", cols, Database.COL_SUJET_ID + " = " + id, null, null, null, null);
    	
    	c.moveToFirst();
    	if(!c.isAfterLast()){
    		// Indexes 0 to 8 follow the cols array order. Flags are stored as integers and read
    		// back as true when nonzero.
    		sujet = new Sujet(c.getInt(0), c.getString(1), c.getInt(2) != 0, c.getInt(3) != 0, c.getInt(4) != 0, c.getString(5), c.getInt(6), c.getInt(7), c.getInt(8) != 0);
    	}
    	c.close();
    	
    	if(sujet != null && chargerChoix == true){
    		sujet.setChoix(selectAllChoix(sujet.getId()));
    	}
    	
    	return sujet;
    }
    
    /**
     * The list is sorted by name and no choices are loaded, so each subject needs selectSujet or
     * selectAllChoix for those.
     */
    public ArrayList<Sujet> selectAllSujet(){
    	
    	ArrayList<Sujet> list = new ArrayList<Sujet>();
    	
    	String[] colonnes = new String[] {Database.COL_SUJET_ID, Database.COL_SUJET_NOM, Database.COL_SUJET_AVECGROUPE, Database.COL_SUJET_AVECDESACTIVATION, Database.COL_SUJET_AVECHISTORIQUE, Database.COL_SUJET_CREATEUR, Database.COL_SUJET_ID_CATEGORIE, Database.COL_SUJET_ID_GROUPE, Database.COL_SUJET_FAVORI};
    	Cursor c = bdd.query("SUJET", colonnes, null, null, null, null, Database.COL_SUJET_NOM);
    	
    	c.moveToFirst();
    	while(!c.isAfterLast()){
            list.add(new Sujet(c.getInt(0), c.getString(1), c.getInt(2) != 0, c.getInt(3) != 0, c.getInt(4) != 0, c.getString(5), c.getInt(6), c.getInt(7), c.getInt(8) != 0));
    		c.moveToNext();
    	}
    	c.close();
    	
    	return list;
    }

    public int selectRandomSubjectId(){

        // 1 is returned when SUJET is empty, so the caller gets an id even without rows.
        int id = 1;
        // ORDER BY RANDOM() LIMIT 1 lets SQLite pick one random row.
        Cursor c = bdd.rawQuery("SELECT " + Database.COL_SUJET_ID + " FROM SUJET ORDER BY RANDOM() LIMIT 1", null);
        c.moveToFirst();
        if(!c.isAfterLast()){
            id = c.getInt(0);
        }
        c.close();
    	return id;
    }
    
    
    
    public long insertChoix(Choix c, int idSujet, boolean update){
    	
    	long insert;
    	ContentValues ligne = new ContentValues();
        ligne.put(Database.COL_CHOIX_ID_SUJET, idSujet);
        ligne.put(Database.COL_CHOIX_NOM, c.getNom());
        ligne.put(Database.COL_CHOIX_MORE, c.getMore());
        ligne.put(Database.COL_CHOIX_TYPEMORE, c.getTypeMore());
        // A next-subject or next-category id of 0 means none and is stored as NULL; selectAllChoix
        // reads NULL back as 0.
        ligne.put(Database.COL_CHOIX_ID_SUJETSUIVANT, c.getIdSujetSuivant() == 0 ? null : c.getIdSujetSuivant());
        ligne.put(Database.COL_CHOIX_ID_CATEGORIESUIVANTE, c.getIdCategorieSuivante() == 0 ? null : c.getIdCategorieSuivante());
    	if(update == false){
    		insert = bdd.insert("CHOIX", null, ligne);
    		// A failed insert stores -1 as the choice id.
    		c.setId((int)insert);
    	}
        else
            insert = bdd.update("CHOIX", ligne, Database.COL_CHOIX_ID + " = " + c.getId(), null);
		
    	return insert;
    }
    
    public long deleteChoix(int id){
    	return bdd.delete("CHOIX", Database.COL_CHOIX_ID + " = " + id, null);
    }
    
    public long deleteChoixSujet(int idSujet){
    	// Deletes every choice of the subject by its subject id and does not touch CHOIX_DESACTIF.
    	return bdd.delete("CHOIX", Database.COL_CHOIX_ID_SUJET + " = " + idSujet, null);
    }
    
    public ArrayList<Choix> selectAllChoix(int idSujet){
    	
    	ArrayList<Choix> list = new ArrayList<Choix>();
    	
    	String[] cols = new String[] {Database.COL_CHOIX_ID, Database.COL_CHOIX_NOM, Database.COL_CHOIX_MORE, Database.COL_CHOIX_TYPEMORE, Database.COL_CHOIX_ID_SUJETSUIVANT, Database.COL_CHOIX_ID_CATEGORIESUIVANTE};
    	// Choices are ordered by name, and the Choix constructor receives the columns in cols
    	// order.
    	Cursor c = bdd.query("CHOIX", cols, Database.COL_CHOIX_ID_SUJET + " = " + idSujet, null, null, null, Database.COL_CHOIX_NOM);
    	
    	c.moveToFirst();
    	while(!c.isAfterLast()){
    		list.add(new Choix(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4), c.getInt(5)));
    		c.moveToNext();
    	}
    	c.close();
    	
    	return list;
    }
    
    
    
    
    /**
     * A choice is disabled by adding a (subject, choice) row. No existence check is made, so a
     * repeated call adds another row if the schema allows it.
     */
    public long insertDisabledChoice(int idSujet, int idChoix){
        
        ContentValues ligne = new ContentValues();
        ligne.put(Database.COL_CHOIXDESACTIF_ID_SUJET, idSujet);
        ligne.put(Database.COL_CHOIXDESACTIF_ID_CHOIX, idChoix);
        return bdd.insert("CHOIX_DESACTIF", null, ligne);
    }
    
    /**
     * Member disabling is scoped by subject and group, so a member can be disabled for one subject
     * and enabled for another.
     */
    public long insertDisabledMember(int idSujet, int idGroupe, int idMembre){
        
        ContentValues ligne = new ContentValues();
        ligne.put(Database.COL_MEMBREDESACTIF_ID_SUJET, idSujet);
        ligne.put(Database.COL_MEMBREDESACTIF_ID_GROUPE, idGroupe);
        ligne.put(Database.COL_MEMBREDESACTIF_ID_MEMBRE, idMembre);
        return bdd.insert("MEMBRE_DESACTIF", null, ligne);
    }
    
    public long deleteDisabledChoice(int idSujet, int idChoix){
    	// Removes every row matching the pair, so duplicate rows all go at once.
    	return bdd.delete("CHOIX_DESACTIF", Database.COL_CHOIXDESACTIF_ID_SUJET + " = " + idSujet + " AND " + Database.COL_CHOIXDESACTIF_ID_CHOIX + " = " + idChoix, null);
    }
    
    public long deleteAllDisabledChoices(int idSujet){
    	return bdd.delete("CHOIX_DESACTIF", Database.COL_CHOIXDESACTIF_ID_SUJET + " = " + idSujet, null);
    }
    
    public long deleteDisabledMember(int idSujet, int idGroupe, int idMembre){
        return bdd.delete("MEMBRE_DESACTIF", Database.COL_MEMBREDESACTIF_ID_SUJET + " = " + idSujet + " AND " + Database.COL_MEMBREDESACTIF_ID_GROUPE + " = " + idGroupe + " AND " + Database.COL_MEMBREDESACTIF_ID_MEMBRE + " = " + idMembre, null);
    }
    
    public long deleteAllDisabledMembers(int idSujet, int idGroupe){
        return bdd.delete("MEMBRE_DESACTIF", Database.COL_MEMBREDESACTIF_ID_SUJET + " = " + idSujet + " AND " + Database.COL_MEMBREDESACTIF_ID_GROUPE + " = " + idGroupe, null);
    }

    /**
     * Runs one query per choice and sets each choice in the list in place: enabled exactly when no
     * disable row exists for this subject and choice.
     */
    public void selectAndModifyListEnable(int idSujet, ArrayList<Choix> listChoix){

        for(int i = 0; i < listChoix.size(); ++i){
            Cursor c = bdd.query("CHOIX_DESACTIF", new String[]{Database.COL_CHOIXDESACTIF_ID_CHOIX}, Database.COL_CHOIXDESACTIF_ID_SUJET + " = " + idSujet + " AND " + Database.COL_CHOIXDESACTIF_ID_CHOIX + " = " + listChoix.get(i).getId(), null, null, null, null);
            listChoix.get(i).setEnabled(c.getCount() <= 0);
            c.close();
        }
    }

    /**
     * Works like the choice overload, but a disable row counts only when subject, member and group
     * all match.
     */
    public void selectAndModifyListEnable(int idSujet, int idGroupe, ArrayList<Membre> listMembres){

        for(int i = 0; i < listMembres.size(); ++i){
            Cursor c = bdd.query("MEMBRE_DESACTIF", new String[]{Database.COL_MEMBREDESACTIF_ID_MEMBRE}, Database.COL_MEMBREDESACTIF_ID_SUJET + " = " + idSujet + " AND " + Database.COL_MEMBREDESACTIF_ID_MEMBRE + " = " + listMembres.get(i).getId() + " AND " + Database.COL_MEMBREDESACTIF_ID_GROUPE + " = " + idGroupe, null, null, null, null);
            listMembres.get(i).setEnabled(c.getCount() <= 0);
            c.close();
        }
    }

    public int selectNumberOfEnabledChoice(int idSujet){

        // Counts the subject's choices whose id is not among those disabled for the same subject.
        // With 5 choices and 2 disabled rows it returns 3.
        String requete = "SELECT COUNT(c." + Database.COL_CHOIX_ID + ") FROM CHOIX c WHERE c." + Database.COL_CHOIX_ID + " NOT IN (SELECT r." + Database.COL_CHOIXDESACTIF_ID_CHOIX + " FROM CHOIX_DESACTIF r WHERE " + Database.COL_CHOIXDESACTIF_ID_SUJET + " = " + idSujet + ") AND c." + Database.COL_CHOIX_ID_SUJET + " = " + idSujet;
        Cursor c = bdd.rawQuery(requete, null);
        c.moveToFirst();
        // COUNT always yields one row, so moveToFirst and getInt(0) need no empty check.
        int nombreChoix = c.getInt(0);
        c.close();

        return nombreChoix;
    }

    public int selectNumberOfEnabledChoice(int idSujet, int idGroupe){

        // Counts the group's members minus those disabled for this subject and group. With 4
        // members and 1 matching disable row it returns 3.
        String requete = "SELECT COUNT(m." + Database.COL_MEMBRE_ID + ") FROM MEMBRE m WHERE m." + Database.COL_MEMBRE_ID + " NOT IN (SELECT r." + Database.COL_MEMBREDESACTIF_ID_MEMBRE + " FROM MEMBRE_DESACTIF r WHERE " + Database.COL_MEMBREDESACTIF_ID_SUJET + " = " + idSujet + " AND " + Database.COL_MEMBREDESACTIF_ID_GROUPE + " = " + idGroupe + ") AND m." + Database.COL_MEMBRE_ID_GROUPE + " = " + idGroupe;
        Cursor c = bdd.rawQuery(requete, null);
        c.moveToFirst();
        int nombreChoix = c.getInt(0);
        c.close();

        return nombreChoix;
    }
    
    
    
    
    public long insertHistorique(int idSujet, Date date, String nom){
    	
    	ContentValues ligne = new ContentValues();
        ligne.put(Database.COL_HISTORIQUE_ID_SUJET, idSujet);
        // Dates are stored as text via StringDate. Sorting and the cut-off in deleteHistorique
        // compare that text, so its text order decides which entries count as oldest.
        ligne.put(Database.COL_HISTORIQUE_DATE, StringDate.dateToString(date));
        ligne.put(Database.COL_HISTORIQUE_NOM, nom);
    	return bdd.insert("HISTORIQUE", null, ligne);
    }
    
    public long deleteHistorique(int idSujet, int nombreAGarder){

    	String date = null;
    	// A value of 0 or below skips the lookup, leaves date null, and deletes all history of the
    	// subject.
    	if(nombreAGarder > 0){
    		// Takes the date at zero-based position nombreAGarder - 1 in ascending order;
    		// nombreAGarder 3 gives OFFSET 2 and so the third-oldest date.
    		String requete = "SELECT " + Database.COL_HISTORIQUE_DATE + " FROM HISTORIQUE WHERE " + Database.COL_HISTORIQUE_ID_SUJET + " = " + idSujet + " ORDER BY " + Database.COL_HISTORIQUE_DATE + " LIMIT 1 OFFSET " + (nombreAGarder - 1);
    		Cursor c = bdd.rawQuery(requete, null);
    		// With fewer rows than nombreAGarder there is no cut-off and nothing to delete.
    		if(!c.moveToFirst()){
    			c.close();
    			return 0;
    		}
    		date = c.getString(0);
    		c.close();
    	}
    	
    	// Deletes rows whose date is equal to or later than the cut-off, so several entries
    	// sharing the cut-off date are all deleted together.
    	return (date == null ?  bdd.delete("HISTORIQUE", Database.COL_HISTORIQUE_ID_SUJET + " = " + idSujet, null) : bdd.delete("HISTORIQUE", Database.COL_HISTORIQUE_ID_SUJET + " = " + idSujet + " AND " + Database.COL_HISTORIQUE_DATE + " >= '" + date + "'", null));
    }
    
    public ArrayList<Historique> selectAllHistorique(int idSujet){
    	
    	ArrayList<Historique> list = new ArrayList<Historique>();
    	
    	String[] cols = new String[] {Database.COL_HISTORIQUE_ID_SUJET, Database.COL_HISTORIQUE_NOM, Database.COL_HISTORIQUE_DATE};
    	// Entries are returned oldest first by the stored date text, and each string is parsed
    	// back to a Date.
    	Cursor c = bdd.query("HISTORIQUE", cols, Database.COL_HISTORIQUE_ID_SUJET + " = " + idSujet, null, null, null, Database.COL_HISTORIQUE_DATE);
    	
    	c.moveToFirst();
    	while(!c.isAfterLast()){
    		list.add(new Historique(c.getInt(0), c.getString(1), StringDate.stringToDate(c.getString(2))));
    		c.moveToNext();
    	}
    	c.close();
    	
    	return list;
    }

    public int selectNumberOfHistory(int idSujet){

        // Counts the history rows of one subject; a subject without history gives 0.
        String requete = "SELECT COUNT(" + Database.COL_HISTORIQUE_ID_SUJET + ") FROM HISTORIQUE WHERE " + Database.COL_HISTORIQUE_ID_SUJET + " = " + idSujet;
        Cursor c = bdd.rawQuery(requete, null);
        c.moveToFirst();
        int nombreChoix = c.getInt(0);
        c.close();

        return nombreChoix;
    }
}
