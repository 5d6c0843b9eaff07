/*
 * Named group of members, with helpers that render member names either as one comma-separated line
 * or as two bulleted columns.
 */
package me.zenlario.randomit.business;

import java.util.ArrayList;

public class Groupe {
    private int id;
    private String nom;
    private ArrayList<Membre> membres;

    public Groupe(int id, String nom) {
        this.id = id;
        this.nom = nom;
        // Starts empty, but setMembres can replace it with null, which both helpers check for.
        membres = new ArrayList<Membre>();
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

    public ArrayList<Membre> getMembres() {
        return membres;
    }

    public void setMembres(ArrayList<Membre> membres) {
        this.membres = membres;
    }

    public String getMembersString() {
        StringBuilder sb = new StringBuilder();
        if (membres != null) {
            // For example, members A, B, C give "A, B, C"; a null or empty list gives "".
            if (membres.size() >= 1) {
                sb.append(membres.get(0).getNom());
            }
            for (int i = 1; i < membres.size(); ++i) {
                sb.append(", " + membres.get(i).getNom());
            }
        }

        return sb.toString();
    }

    public String[] getDualMembersArray() {

        String[] tabs = new String[2];
        if (membres != null) {

            // Even indexes fill the first column and odd indexes the second, each as "• name\n",
            // so A, B, C give "• A\n• C\n" and "• B\n". With null members both entries stay null.
            tabs[1] = tabs[0] = "";
            for (int i = 0; i < membres.size(); i += 2) {

                tabs[0] = tabs[0] + "\u2022 " + membres.get(i).getNom() + "\n";
            }
            for (int i = 1; i < membres.size(); i += 2) {

                tabs[1] = tabs[1] + "\u2022 " + membres.get(i).getNom() + "\n";
            }
        }

        return tabs;
    }
}
