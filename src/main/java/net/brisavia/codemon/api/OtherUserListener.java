/*
 * Callback that receives another player's User record, or an error message.
 */
package net.brisavia.codemon.api;

import net.brisavia.codemon.game.User;

public interface OtherUserListener extends BaseListener {

    void onUserInfoRetrieved(User user);
}
