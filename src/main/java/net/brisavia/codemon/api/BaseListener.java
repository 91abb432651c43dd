/*
 * Error callback shared by the API listener interfaces; it receives a message string.
 */
package net.brisavia.codemon.api;

public interface BaseListener {

    void onError(String message);
}
