/*
 * Callbacks for login and logout results and error messages.
 */
package net.brisavia.codemon.api;

public interface UserListener {
    void onError(String message);

    void onLoginCompleted(boolean finished);

    void onLogoutCompleted();
}
