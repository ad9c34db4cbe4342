/*
 * Callback that receives two loaded string lists: all items and the main items.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public interface ListCallback
{
    void onItemsLoaded(final List<String> allItems, final ArrayList<String> mainItems);
}
