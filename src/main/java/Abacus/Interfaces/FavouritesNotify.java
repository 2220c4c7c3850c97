/*
 * Receives favourites text to parse and store, returning whether that succeeded.
 */
package Abacus.Interfaces;

public interface FavouritesNotify {
	public boolean parseAndSaveFavourites(String favouritestext);
}
