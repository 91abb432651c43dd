/*
 * Receives notice that an overlay was dismissed and accepts a BackPressHandler.
 */
package net.brisavia.codemon.ui;

import net.brisavia.codemon.BackPressHandler;

public interface MyOverlayDismissListener {

	void onDismissed();
	
	void setOnBackPressHandler(BackPressHandler backPressHandler);
	
}
