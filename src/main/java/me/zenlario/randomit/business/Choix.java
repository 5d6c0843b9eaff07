/*
 * Describes one choice of a subject: a name, an optional extra string tagged by a TYPE_* code, and
 * links to a following subject or category. Those links are held both as ids and as resolved
 * objects. As a WheelChoice it offers its name as display text and an enabled flag that starts
 * true and is set only through setEnabled.
 */
package me.zenlario.randomit.business;

public class Choix implements WheelChoice {

    /**
     * Codes naming what a choice leads to; nothing in this class reads them.
     */
    public static final int NEXT_SUJET = 1;
    public static final int NEXT_CATEGORIE = 2;
    /**
     * Values for typeMore, telling how the more string is to be read.
     */
    public static final int TYPE_LINK = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_COORD = 3;
    public static final int TYPE_AMAZON = 4;
    public static final int TYPE_FACEBOOK = 5;
    public static final int TYPE_MARKET = 6;
    private boolean enabled = true;
    private int id;
    private String nom;
    private String more;
    private int typeMore;
    private int idSujetSuivant;
    private int idCategorieSuivante;
    /**
     * Resolved objects for the two follow-up ids; their setters are independent, so nothing here
     * keeps an object and its id in step.
     */
    private Sujet sujetSuivant;
    private Categorie categorieSuivante;

    public Choix(int id, String nom, String more, int typeMore,
            int idSujetSuivant, int idCategorieSuivante) {
        super();
        this.id = id;
        this.nom = nom;
        this.more = more;
        this.typeMore = typeMore;
        this.idSujetSuivant = idSujetSuivant;
        this.idCategorieSuivante = idCategorieSuivante;
    }

    public Choix(int id, String nom, String more, int typeMore) {
        // The shorter constructors pass 0 for each id and type they omit; the no-argument one uses
        // an empty name and a null extra.
        this(id, nom, more, typeMore, 0, 0);
    }

    public Choix(int id, String nom) {
        this(id, nom, null, 0, 0, 0);
    }

    public Choix() {
        this(0, "", null, 0, 0, 0);
    }

    @Override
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

    public boolean hasMore() {
        // True for any non-null value, including an empty string.
        if (more == null)
            return false;
        else
            return true;
    }

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public int getTypeMore() {
        return typeMore;
    }

    public void setTypeMore(int typeMore) {
        this.typeMore = typeMore;
    }

    public int getIdSujetSuivant() {
        return idSujetSuivant;
    }

    public void setIdSujetSuivant(int idSujetSuivant) {
        this.idSujetSuivant = idSujetSuivant;
    }

    public int getIdCategorieSuivante() {
        return idCategorieSuivante;
    }

    public void setIdCategorieSuivante(int idCategorieSuivante) {
        this.idCategorieSuivante = idCategorieSuivante;
    }

    public Sujet getSujetSuivant() {
        return sujetSuivant;
    }

    public void setSujetSuivant(Sujet sujetSuivant) {
        this.sujetSuivant = sujetSuivant;
    }

    public Categorie getCategorieSuivante() {
        return categorieSuivante;
    }

    public void setCategorieSuivante(Categorie categorieSuivante) {
        this.categorieSuivante = categorieSuivante;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        // Leaves out more, typeMore, enabled and the linked objects.
        return "Choix [id=" + id + ", nom=" + nom + ", idSujetSuivant="
                + idSujetSuivant + ", idCategorieSuivante="
                + idCategorieSuivante + "]";
    }

    @Override
    public String getChoice() {
        // The text shown for the choice is simply its name.
        return getNom();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
