/*
 * Wraps a list for chained filtering. Each filter call builds a new list of the matching items in
 * their original order and does not modify the list it reads. firstOrNull returns the first
 * remaining item, or null when nothing matched.
 */
package util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class StreamFilter<T>
{
	private final List<T> items;

	private StreamFilter(List<T> items)
	{
		this.items = items;
	}

	public static <T> StreamFilter<T> of(List<T> items)
	{
		return new StreamFilter<>(items);
	}

	public StreamFilter<T> filter(Predicate<T> predicate)
	{
		List<T> kept = new ArrayList<>();
		for (T item : items)
		{
			if (predicate.test(item))
			{
				kept.add(item);
			}
		}
		return new StreamFilter<>(kept);
	}

	public T firstOrNull()
	{
		return items.isEmpty() ? null : items.get(0);
	}
}
