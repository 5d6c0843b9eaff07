/*
 * Wraps an Intent and reads and writes its extras: static helpers handle single values, and
 * instance methods use the wrapped Intent. A subject is flattened into plain extras, with its
 * choices in six parallel arrays holding one index per choice, and getSujetFromIntent rebuilds it
 * from them. A category travels as its id and name. Reads of absent keys fall back to 0, false or
 * null, so a screen opened without data sees a new subject or the id-0 category.
 */
package me.zenlario.randomit.util;

import android.content.Intent;

import java.util.ArrayList;

import me.zenlario.randomit.business.Categorie;
import me.zenlario.randomit.business.Choix;
import me.zenlario.randomit.business.Sujet;

/**
 * Passes data between screens as extras of one Intent. Everything is written into the wrapped
 * Intent itself, so data put after setResult still reaches the caller.
 */
public class DataBundle {

    /**
     * Keys of a subject's own fields. Only createBundleSujet and getSujetFromIntent use them, so
     * both must change together.
     */
    private static final String SUJET_ID = "sujet_id";
    private static final String SUJET_NOM = "sujet_nom";
    private static final String SUJET_AVECGROUPE = "sujet_avec_groupe";
    private static final String SUJET_AVECDESACTIVATION = "sujet_avec_desactivation";
    private static final String SUJET_AVECHISTORIQUE = "sujet_avec_historique";
    private static final String SUJET_CREATEUR = "sujet_createur";
    private static final String SUJET_ID_CATEGORIE = "sujet_id_categorie";
    private static final String SUJET_ID_GROUPE = "sujet_id_groupe";
    private static final String SUJET_FAVORI = "sujet_favori";
    // the subject's choices, as parallel arrays
    private static final String CHOIX_ID = "choix_id";
    private static final String CHOIX_NOM = "choix_nom";
    private static final String CHOIX_MORE = "choix_more";
    private static final String CHOIX_TYPEMORE = "choix_type_more";
    private static final String CHOIX_ID_SUJETSUIVANT = "choix_id_sujet_suivant";
    private static final String CHOIX_ID_CATEGORIESUIVANTE = "choix_id_categorie_suivante";
    private static final String CATEGORIE_ID = "categorie_id";
    private static final String CATEGORIE_NOM = "categorie_nom";

    /**
     * All instance reads and writes go to this Intent itself.
     */
    private Intent mIntent;

    public DataBundle(Intent intent) {
        mIntent = intent;
    }

    /**
     * The static forms work on any Intent, such as one about to be started, without wrapping it.
     */
    public static void putData(Intent intent, String key, int value) {
        intent.putExtra(key, value);
    }

    public static void putData(Intent intent, String key, boolean value) {
        intent.putExtra(key, value);
    }

    public static void putData(Intent intent, String key, String value) {
        intent.putExtra(key, value);
    }

    /**
     * 0 when the key was not put.
     */
    public static int getIntData(Intent intent, String key) {
        return intent.getIntExtra(key, 0);
    }

    /**
     * False when the key was not put.
     */
    public static boolean getBooleanData(Intent intent, String key) {
        return intent.getBooleanExtra(key, false);
    }

    public void putData(String key, int value) {
        putData(mIntent, key, value);
    }

    public void putData(String key, boolean value) {
        putData(mIntent, key, value);
    }

    public String getStringData(String key) {
        // Null when the key was not put.
        return mIntent.getStringExtra(key);
    }

    public int getIntData(String key) {
        return getIntData(mIntent, key);
    }

    public boolean getBooleanData(String key) {
        return getBooleanData(mIntent, key);
    }

    /**
     * Puts the subject with its choices and their links; the choices must not be null.
     */
    public void createBundleSujet(Sujet s) {
        mIntent.putExtra(SUJET_ID, s.getId());
        mIntent.putExtra(SUJET_NOM, s.getNom());
        mIntent.putExtra(SUJET_AVECGROUPE, s.isAvecGroupe());
        mIntent.putExtra(SUJET_AVECDESACTIVATION, s.isAvecDesactivation());
        mIntent.putExtra(SUJET_AVECHISTORIQUE, s.isAvecHistorique());
        mIntent.putExtra(SUJET_CREATEUR, s.getCreateur());
        mIntent.putExtra(SUJET_ID_CATEGORIE, s.getIdCategorie());
        mIntent.putExtra(SUJET_ID_GROUPE, s.getIdGroupe());
        mIntent.putExtra(SUJET_FAVORI, s.isFavori());

        // Each array has one slot per choice: a subject with 3 choices gives six arrays of length
        // 3, and one with none gives six empty arrays.
        int size = s.getChoix().size();
        int[] ids = new int[size], typesMore = new int[size], idsSujet = new int[size], idsCategorie = new int[size];
        String[] noms = new String[size], mores = new String[size];
        for (int i = 0; i < size; ++i) {
            Choix c = s.getChoix().get(i);
            ids[i] = c.getId();
            noms[i] = c.getNom();
            // A null extra text stays null in its slot.
            mores[i] = c.getMore();
            typesMore[i] = c.getTypeMore();
            idsSujet[i] = c.getIdSujetSuivant();
            idsCategorie[i] = c.getIdCategorieSuivante();
        }
        mIntent.putExtra(CHOIX_ID, ids);
        mIntent.putExtra(CHOIX_NOM, noms);
        mIntent.putExtra(CHOIX_MORE, mores);
        mIntent.putExtra(CHOIX_TYPEMORE, typesMore);
        mIntent.putExtra(CHOIX_ID_SUJETSUIVANT, idsSujet);
        mIntent.putExtra(CHOIX_ID_CATEGORIESUIVANTE, idsCategorie);
    }

    /**
     * A null category, as for a subject with none, puts nothing.
     */
    public void createBundleCategorie(Categorie c) {
        if (c != null) {
            mIntent.putExtra(CATEGORIE_ID, c.getId());
            mIntent.putExtra(CATEGORIE_NOM, c.getNom());
        }
    }

    /**
     * The subject put by createBundleSujet, or a new one with id 0 and no choices when none was
     * put. The choices are never null.
     */
    public Sujet getSujetFromIntent() {
        // SUJET_ID alone marks a stored subject, since createBundleSujet always writes it.
        if (!mIntent.hasExtra(SUJET_ID)) {
            Sujet sujet = new Sujet(0);
            // An empty list, so callers can loop over the choices without a null check.
            sujet.setChoix(new ArrayList<Choix>());
            return sujet;
        }
        // Arguments follow the Sujet constructor's order; an absent string reads as null and other
        // absent fields as 0 or false.
        Sujet sujet = new Sujet(getIntData(SUJET_ID), getStringData(SUJET_NOM),
                getBooleanData(SUJET_AVECGROUPE), getBooleanData(SUJET_AVECDESACTIVATION),
                getBooleanData(SUJET_AVECHISTORIQUE), getStringData(SUJET_CREATEUR),
                getIntData(SUJET_ID_CATEGORIE), getIntData(SUJET_ID_GROUPE), getBooleanData(SUJET_FAVORI));

        int[] ids = mIntent.getIntArrayExtra(CHOIX_ID);
        String[] noms = mIntent.getStringArrayExtra(CHOIX_NOM);
        String[] mores = mIntent.getStringArrayExtra(CHOIX_MORE);
        int[] typesMore = mIntent.getIntArrayExtra(CHOIX_TYPEMORE);
        int[] idsSujet = mIntent.getIntArrayExtra(CHOIX_ID_SUJETSUIVANT);
        int[] idsCategorie = mIntent.getIntArrayExtra(CHOIX_ID_CATEGORIESUIVANTE);
        ArrayList<Choix> choix = new ArrayList<Choix>();
        // The loop runs over ids.length, so every array must have the same length, as
        // createBundleSujet writes them; choice i is rebuilt from slot i of each array.
        for (int i = 0; i < ids.length; ++i) {
            choix.add(new Choix(ids[i], noms[i], mores[i], typesMore[i], idsSujet[i], idsCategorie[i]));
        }
        sujet.setChoix(choix);
        return sujet;
    }

    /**
     * The category put by createBundleCategorie; id 0 and no name when none was put.
     */
    public Categorie getCategorieFromIntent() {
        // With nothing put, the id is 0, so isDefault is true, and the name is null.
        return new Categorie(getIntData(CATEGORIE_ID), getStringData(CATEGORIE_NOM));
    }
}
