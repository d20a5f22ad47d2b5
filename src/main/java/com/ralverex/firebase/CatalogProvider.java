/*
 * Lazily creates one shared FirestoreCatalog, and its interface exposes two indexed string lists
 * plus load and refresh.
 */
package com.ralverex.firebase;

public class CatalogProvider {
	private static Catalog instance;

	public static Catalog getInstance() {
		if (instance == null) {
			instance = new FirestoreCatalog();
		}
		return instance;
	}

	public interface Catalog {
		String getName(int i);

		int getNameCount();

		int getEntryCount();

		String getEntry(int i);

		void load(String userKey);

		void refresh();
	}
}
