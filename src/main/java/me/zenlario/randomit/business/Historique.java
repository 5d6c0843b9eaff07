package me.zenlario.randomit.business;

import java.util.Date;

/**
 * One result of a subject's spin, with the date it was drawn.
 */
public class Historique {
    private int idSujet;
    private String nom;
    /**
     * Shown under the result by HistoryAdapter, in the device's date and time format.
     */
    private Date date;

    public Historique(int idSujet, String nom, Date date) {
        this.idSujet = idSujet;
        this.nom = nom;
        this.date = date;
    }

    public String getNom() {
        return nom;
    }

    public Date getDate() {
        return date;
    }
}
