package me.zenlario.randomit.business;

/**
 * A category of subjects. Id 0 is the "not classed" entry that CategorieSujets.divideList adds.
 */
public class Categorie {
    /**
     * Id 0 is the "not classed" entry, which is no stored category; isDefault() tests for it.
     */
    private int id;
    private String nom;

    public Categorie(int id, String nom) {
        this.id = id;
        this.nom = nom;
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

    /**
     * True for the "not classed" entry, which is no stored category.
     */
    public boolean isDefault() {
        return id == 0;
    }
}
