/*
 * Orders ListItem objects alphabetically by their title field, using case-sensitive
 * String.compareTo; both arguments must be ListItem instances or the cast throws.
 */
package app.core;

import java.util.Comparator;

public final class AppTitleComparator implements Comparator
{
	private AppListHelpers.AppInfoLoader sortKeySource;
	
	public AppTitleComparator(AppListHelpers.AppInfoLoader source)
	{
		this.sortKeySource = source;
	}

	  @Override
	  public final int compare(Object d1, Object d2)
	  {
		ListItem item1 = (ListItem) d1;
		ListItem item2 = (ListItem) d2;
		return item1.title.compareTo(item2.title);
	  }
}
