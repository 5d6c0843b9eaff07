package me.zenlario.randomit.business;

/**
 * A member of a group; members go on the wheel when a subject uses a group.
 */
public class Membre implements WheelChoice {
    /**
     * New members start enabled; isEnabled() reports it to the wheel until setEnabled(false).
     */
    private boolean enabled = true;
    private int id;
    private String nom;

    public Membre(int id, String nom) {
        this.id = id;
        this.nom = nom;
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

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The wheel shows the member's name.
     */
    @Override
    public String getChoice() {
        return getNom();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
