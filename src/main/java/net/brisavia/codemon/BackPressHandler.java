/*
 * Declares a single back-press callback that returns a boolean.
 */
package net.brisavia.codemon;

public interface BackPressHandler {
	
	boolean onBackPressed();
}
