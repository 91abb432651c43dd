/*
 * Remote messaging operations: send by username or by user id, list, delete, and count unread
 * messages. MessageListener receives the send, list and delete results.
 */
package net.brisavia.codemon.api;

import java.util.List;

import net.brisavia.codemon.game.Message;

public interface MessagingApi {
	public interface MessageListener extends BaseListener {
		void onMessageSent();
		void onMyMessagesRetrieved(List<Message> messages);
		void onMessageDeleted(String messageId);
	}
	
	/**
	 * Kept apart from MessageListener so that a caller wanting only the unread count, as the push
	 * receiver does, implements one callback.
	 */
	public interface MessageCountListener extends BaseListener {
		void onUnreadMessagesCount(int count);
	}
	
	void sendMessage(String username, String message, MessageListener listener);
	void sendMessage(long userId, String message, MessageListener listener);
	void getMyMessages(MessageListener listener);
	void deleteMessage(String id, MessageListener listener);
	void getUnreadMessagesCount(MessageCountListener listener);
}
