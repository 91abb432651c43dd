/*
 * Sends the player's messaging requests to server endpoints through `runInTask` from
 * `BaseApiImpl`. Each method passes an endpoint path, the listener and an anonymous `ApiCall`; the
 * `ApiCall` fills the request parameters, may supply an XML handler to parse the response, and
 * reports the outcome to the listener. Both send overloads use the same "message/send" endpoint
 * and differ only in the recipient parameter key. The unread count is also written to the default
 * shared preferences before the listener hears of it.
 */
package net.brisavia.codemon.api.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import net.brisavia.codemon.api.MessagingApi;
import net.brisavia.codemon.api.remote.handlers.ApiXmlHandler;
import net.brisavia.codemon.api.remote.handlers.MessagesUnreadXmlHandler;
import net.brisavia.codemon.api.remote.handlers.MessagesXmlHandler;
import net.brisavia.codemon.game.Message;

import org.apache.http.NameValuePair;

public class MessagingApiImpl extends BaseApiImpl implements MessagingApi {


	/**
	 * Request parameter keys the server reads; the two recipient keys let it tell a username from
	 * a numeric id.
	 */
	protected static final String MESSAGE_CONTENT = "message_body";
	protected static final String MESSAGE_RCP = "message_rcpt";
	protected static final String MESSAGE_ID = "message_id";
	protected static final String MESSAGE_RCPT_ID = "message_rcpt_id";

	/**
	 * Used only to open the default shared preferences for the unread count.
	 */
	private Context mContext;

	public MessagingApiImpl(Context c, PlattySoftComposedApi parent) {
		super(parent);
		this.mContext = c;
	}

	@Override
	public void sendMessage(final String rcptUsername, final String content, final MessageListener listener) {
		runInTask("message/send", listener, new ApiCall<Void>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				// Recipient by username goes under `message_rcpt`; the overload below sends
				// `message_rcpt_id` instead.
				addValues(nameValuePairs, MESSAGE_RCP, rcptUsername);
				addValues(nameValuePairs, MESSAGE_CONTENT, content);
				
			}

			@Override
			public void notifyListener(Void result) {
				listener.onMessageSent();
			}

		});
	}
	
	@Override
	public void sendMessage(final long rcptUserId, final String content, final MessageListener listener) {
		runInTask("message/send",	listener, new ApiCall<Void>() {	
			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				// The numeric id is sent as its decimal text, for example 42 becomes "42".
				addValues(nameValuePairs, MESSAGE_RCPT_ID, String.valueOf(rcptUserId));
				addValues(nameValuePairs, MESSAGE_CONTENT, content);
			}	
			@Override
			public void notifyListener(Void result) {
				listener.onMessageSent();
			}	
		});
	}

	@Override
	public void deleteMessage(final String msgId, final MessageListener listener) {
		runInTask("message/delete", listener, new ApiCall<String>() {
			
			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, MESSAGE_ID, msgId);
			}

			@Override
			public void notifyListener(String result) {
				// Reports the id the caller passed, not the parsed result, which this call
				// ignores.
				listener.onMessageDeleted(msgId);
			}

		});
	}

	@Override
	public void getMyMessages(final MessageListener listener) {
		runInTask("message/get", listener, new ApiCall<List<Message>>() {

			public ApiXmlHandler<List<Message>> getXmlHandler() {
				// Parses the response into the list of messages handed to `onMyMessagesRetrieved`.
				return new MessagesXmlHandler();
			}

			@Override
			public void notifyListener(List<Message> result) {
				listener.onMyMessagesRetrieved(result);
			}

		});
	}

	@Override
	public void getUnreadMessagesCount(final MessageCountListener listener) {
		runInTask("message/unread", listener, new ApiCall<Integer>() {

			public ApiXmlHandler<Integer> getXmlHandler() {
				return new MessagesUnreadXmlHandler();
			}

			@Override
			protected void preProcessResultInBackground(Integer count) {
				// Store the unread count in the default preferences
				SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
				// Other code can read the last count under this exact key without a new request,
				// so the key string must match wherever it is read.
				e.putInt("pref.num.unread.inboc.int", count);
				// `commit` writes synchronously, so the value is stored before the listener is
				// notified.
				e.commit();
			}

			@Override
			public void notifyListener(Integer count) {
				listener.onUnreadMessagesCount(count);
			}

		});
	}
}
