/*
 * Serializable record of a theme's id, its name and whether it is owned; the purchase dialog reads
 * lists of these back by key.
 */
package app.core;

import java.io.Serializable;

public final class ThemeItem implements Serializable
{
    private int id;
    public String themeName;
    public boolean owned;

    public ThemeItem(final int id, final String themeName, final boolean owned) {
        this.id = id;
        this.themeName = themeName;
        this.owned = owned;
    }
}
