/*
 * Lazily creates one PlattySoftComposedApi on the first request and returns that same instance to
 * every later caller.
 */
package net.brisavia.codemon.api;

import net.brisavia.codemon.api.remote.PlattySoftComposedApi;

public final class ApiFactory {

    private static CodeMonRemoteApi sInstance;

    private ApiFactory() {
    }

    public static CodeMonRemoteApi getInstance() {
        if (sInstance == null) {
            sInstance = new PlattySoftComposedApi();
        }
        return sInstance;
    }
}
