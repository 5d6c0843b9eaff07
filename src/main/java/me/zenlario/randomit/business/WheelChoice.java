/*
 * Gives each selectable item an id, display text and enabled flag.
 */
package me.zenlario.randomit.business;

public interface WheelChoice {
    public int getId();

    public String getChoice();

    public boolean isEnabled();
}
