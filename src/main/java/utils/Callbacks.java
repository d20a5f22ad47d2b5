/*
 * Groups two generic callback interfaces: one that takes a single value and one that takes two.
 */
package utils;

public class Callbacks
{
	public interface Setter<T>
	{
		void apply(T value);
	}

	public interface ResultCallback<A, B>
	{
		void apply(A first, B second);
	}
}
