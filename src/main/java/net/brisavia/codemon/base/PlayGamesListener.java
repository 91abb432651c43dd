/*
 * Callback pair a listener implements to learn whether sign-in failed or succeeded.
 */
package net.brisavia.codemon.base;

public interface PlayGamesListener {
    void onSignInFailed();
    void onSignInSucceeded();
}
