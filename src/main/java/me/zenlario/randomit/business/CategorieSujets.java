/*
 * Groups subjects by category for display. divideList builds one CategorieSujets per category,
 * filling each with the subjects whose category id matches. It then adds a favorites group and a
 * "not classed" group, and either may be dropped again. The static defaultCategoryNumber records
 * how many of those two extra groups survived the latest call, so getDefaultCategoryNumber is only
 * meaningful after divideList.
 */
package me.zenlario.randomit.business;

import android.content.Context;

import java.util.ArrayList;

import me.zenlario.randomit.R;

public class CategorieSujets {
    private Categorie categorie;
    private ArrayList<Sujet> listeSujet;
    /**
     * Shared by all instances and overwritten by every divideList call; it stays 0 until the first
     * call.
     */
    private static int defaultCategoryNumber = 0;

    public CategorieSujets(Categorie categorie, ArrayList<Sujet> listeSujet) {
        super();
        this.categorie = categorie;
        this.listeSujet = listeSujet;
    }

    public CategorieSujets(Categorie categorie) {
        this(categorie, null);
    }

    public Categorie getCategorie() {
        return categorie;
    }

    public void setCategorie(Categorie categorie) {
        this.categorie = categorie;
    }

    public ArrayList<Sujet> getListeSujet() {
        return listeSujet;
    }

    public void setListeSujet(ArrayList<Sujet> listeSujet) {
        this.listeSujet = listeSujet;
    }

    public static ArrayList<CategorieSujets> divideList(Context context,
            ArrayList<Categorie> listeCategorie, ArrayList<Sujet> listeSujet,
            boolean withDefaults) {
        // Add "not classed" item at the beginning
        ArrayList<CategorieSujets> listeCategorieSujets = new ArrayList<CategorieSujets>();
        // This changes the caller's list: the id-0 entry collects subjects with category id 0, and
        // a second call on the same list inserts it again.
        listeCategorie.add(0, new Categorie(0, context
                .getString(R.string.category_notclassed)));


        for (int i = 0; i < listeCategorie.size(); ++i) {
            CategorieSujets catsujet = new CategorieSujets(listeCategorie.get(i));
            ArrayList<Sujet> catSubjects = new ArrayList<Sujet>();
            // listeSujet must not be null; a subject whose category id matches none of the
            // categories ends up in no group except possibly favorites.
            for (int j = 0; j < listeSujet.size(); ++j) {
                if (listeSujet.get(j).getIdCategorie() == listeCategorie.get(i)
                        .getId())
                    catSubjects.add(listeSujet.get(j));
            }
            catsujet.setListeSujet(catSubjects);
            listeCategorieSujets.add(catsujet);
        }
        // Id -2 marks the favorites group, which is inserted at index 1, right after "not
        // classed".
        CategorieSujets cs = new CategorieSujets(new Categorie(-2,
                context.getString(R.string.category_favorite)));
        ArrayList<Sujet> favorites = new ArrayList<Sujet>();
        for (Sujet s : listeSujet)
            if (s.isFavori())
                favorites.add(s);
        cs.setListeSujet(favorites);
        listeCategorieSujets.add(1, cs);
        defaultCategoryNumber = 2;
        // Drop the favorites and "not classed" entries when empty or when defaults are not wanted
        if (listeCategorieSujets.get(1).getListeSujet().size() <= 0
                || !withDefaults) {
            listeCategorieSujets.remove(1);
            defaultCategoryNumber--;
        }
        // Index 1 is checked before index 0 so removing favorites cannot shift "not classed". For
        // example, with withDefaults true, no favorites and two unclassed subjects, favorites is
        // removed and the count ends at 1; with withDefaults false both go and it ends at 0.
        if (listeCategorieSujets.get(0).getListeSujet().size() <= 0
                || !withDefaults) {
            listeCategorieSujets.remove(0);
            defaultCategoryNumber--;
        }

        return listeCategorieSujets;
    }

    public static int getDefaultCategoryNumber() {
        return defaultCategoryNumber;
    }
}
