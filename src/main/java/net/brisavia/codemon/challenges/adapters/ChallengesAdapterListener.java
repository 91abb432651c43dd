/*
 * Callbacks for a locked arena, a tapped player icon, a retrieved list count, and errors.
 */
package net.brisavia.codemon.challenges.adapters;

public interface ChallengesAdapterListener {

    void onArenaLocked();

    void onPlayerIconClicked(int position, String username, long id);

    void onListRetrieved(int count);

    void onError(String string);
}
