/*
 * Plain mutable holder for one list row: package name, title, label, icon and a selection flag.
 */
package app.core;

import android.graphics.drawable.Drawable;

/**
 * Simple data POJO.
 */
public final class ListItem {
  public String packageName;
  public String title;
  public String label;
  public Drawable icon;
  public boolean selected;

  public ListItem() {
  }
}
