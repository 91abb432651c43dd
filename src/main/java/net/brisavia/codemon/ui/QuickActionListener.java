package net.brisavia.codemon.ui;

/**
 * Callback that receives the ActionItem that was selected.
 */
public interface QuickActionListener {

	void onQuickActionSelected(ActionItem item);
	
}
