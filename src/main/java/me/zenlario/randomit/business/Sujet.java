/*
 * Holds a subject's settings (group, deactivation and history flags, creator, category and group
 * ids, favorite mark) plus its list of Choix. The list is created lazily and stays null until
 * addChoix or setChoix is called. The shorter constructors fill in fixed defaults for the fields
 * they omit.
 */
package me.zenlario.randomit.business;

import java.util.ArrayList;

public class Sujet {
    private int id;
    private String nom;
    private boolean avecGroupe;
    private boolean avecDesactivation;
    private boolean avecHistorique;
    private String createur;
    private int idCategorie;
    private int idGroupe;
    private boolean favori;
    /**
     * Null until the first addChoix or setChoix, so callers of getChoix must allow for null.
     */
    private ArrayList<Choix> choix;

    public Sujet(int id, String nom, boolean avecGroupe,
            boolean avecDesactivation, boolean avecHistorique, String createur,
            int idCategorie, int idGroupe, boolean favori) {
        super();
        this.id = id;
        this.nom = nom;
        this.avecGroupe = avecGroupe;
        this.avecDesactivation = avecDesactivation;
        this.avecHistorique = avecHistorique;
        this.createur = createur;
        this.idCategorie = idCategorie;
        this.idGroupe = idGroupe;
        this.favori = favori;
    }

    public Sujet(int id, String nom, boolean avecGroupe, String createur,
            int idCategorie) {
        // Defaults: deactivation off, history on, group id 0 and not a favorite.
        this(id, nom, avecGroupe, false, true, createur, idCategorie, 0, false);
    }

    public Sujet(int id, String nom) {
        // Unlike the five-argument constructor, this one turns avecGroupe on. Creator is null and
        // category is 0, which divideList places under "not classed".
        this(id, nom, true, false, true, null, 0, 0, false);
    }

    public Sujet(int id) {
        // Empty name, otherwise the same defaults as the two-argument constructor.
        this(id, "");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public boolean isAvecGroupe() {
        return avecGroupe;
    }

    public void setAvecGroupe(boolean avecGroupe) {
        this.avecGroupe = avecGroupe;
    }

    public boolean isAvecDesactivation() {
        return avecDesactivation;
    }

    public void setAvecDesactivation(boolean avecDesactivation) {
        this.avecDesactivation = avecDesactivation;
    }

    public boolean isAvecHistorique() {
        return avecHistorique;
    }

    public void setAvecHistorique(boolean avecHistorique) {
        this.avecHistorique = avecHistorique;
    }

    public String getCreateur() {
        return createur;
    }

    public void setCreateur(String createur) {
        this.createur = createur;
    }

    public int getIdCategorie() {
        return idCategorie;
    }

    public int getIdGroupe() {
        return idGroupe;
    }

    public void setIdGroupe(int idGroupe) {
        this.idGroupe = idGroupe;
    }

    public void setIdCategorie(int idCategorie) {
        this.idCategorie = idCategorie;
    }

    public boolean isFavori() {
        return favori;
    }

    public void setFavori(boolean favori) {
        this.favori = favori;
    }

    public ArrayList<Choix> getChoix() {
        return choix;
    }

    public void setChoix(ArrayList<Choix> choix) {
        this.choix = choix;
    }

    public void addChoix(Choix unChoix) {
        // Creates the list on first use, so choices can be added one at a time without calling
        // setChoix.
        if (choix == null)
            choix = new ArrayList<Choix>();
        choix.add(unChoix);
    }

    @Override
    public String toString() {
        // Prints each choice through Choix.toString; favori is not included.
        return "Sujet [id=" + id + ", nom=" + nom + ", avecGroupe="
                + avecGroupe + ", avecDesactivation=" + avecDesactivation
                + ", avecHistorique=" + avecHistorique + ", createur="
                + createur + ", idCategorie=" + idCategorie + ", idGroupe="
                + idGroupe + ", choix=" + choix + "]";
    }
}
