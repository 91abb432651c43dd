/*
 * Builds the list of messages in a response. Each message element becomes a PlattySoftMessageImpl
 * whose fields are read once in its constructor, and getResult returns the live list in document
 * order.
 */
package net.brisavia.codemon.api.remote.handlers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brisavia.codemon.game.Message;
import net.brisavia.codemon.game.MessageImpl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MessagesXmlHandler extends ApiXmlHandler<List<Message>> {
	
	public static final String SENDER_USERNAME = "sender";
	public static final String SENDER_USERID = "senderId";
	public static final String MESSAGE_ID = "id";
	public static final String CONTENT = "content";
	public static final String TIMESTAMP = "timestamp";
	/**
	 * Declared as Object, but equals on localName still compares text because String.equals takes
	 * any Object.
	 */
	private static final Object MESSAGE_TAG = "message";
	public static final String IS_READ = "isRead";
	
	private List<Message> mResutlList;
	
	public MessagesXmlHandler() {
		mResutlList = new ArrayList<Message>();
	}

	@Override
	public List<Message> getResult() {
		return mResutlList;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if (localName.equals(MESSAGE_TAG)) {
			mResutlList.add(new PlattySoftMessageImpl(attributes));
		}
	}
	
	public static class PlattySoftMessageImpl extends MessageImpl {

		private boolean mUnread;
		private String mSender;
		private String mId;
		private String mContent;
		private Date mTimestamp;
		private long mSenderId;

		/**
		 * senderId, timestamp and isRead must be present and numeric or parsing throws; sender, id
		 * and content may be null.
		 */
		public PlattySoftMessageImpl(Attributes attributes) {
			mSender = attributes.getValue(SENDER_USERNAME);
			mSenderId = Long.parseLong(attributes.getValue(SENDER_USERID));
			mId = attributes.getValue(MESSAGE_ID);
			mContent = attributes.getValue(CONTENT);
			String tmp = attributes.getValue(TIMESTAMP);
			// timestamp is taken as milliseconds since the epoch, the unit the Date(long)
			// constructor expects.
			mTimestamp = new Date(Long.parseLong(tmp));
			// An isRead value of 0 means unread, and any other number, such as 1 or 2, counts as
			// read.
			mUnread = Integer.parseInt(attributes.getValue(IS_READ)) == 0;
		}

		@Override
		public boolean isUnread() {
			return mUnread;
		}
		
		@Override
		public String getSender() {
			return mSender;
		}

		@Override
		public long getSenderId() {
			return mSenderId;
		}

		@Override
		public String getContent() {
			return mContent;
		}

		@Override
		public String getId() {
			return mId;
		}
		
		@Override
		public Date getTimestamp() {
			return mTimestamp;
		}
	}
}
