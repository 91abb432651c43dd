/*
 * Message contract: sender, content, timestamp and read state, plus asynchronous deletion that
 * reports the deleted message or an error string through DeleteListener.
 */
package net.brisavia.codemon.game;

import java.util.Date;

public interface Message {

    long getSenderId();
    String getId();
    String getContent();
    String getSender();
    Date getTimestamp();
    boolean isUnread();

    interface DeleteListener {
        void onMessageDeleted(Message message);
        void onError(String error);
    }
    void delete(DeleteListener listener);
}
