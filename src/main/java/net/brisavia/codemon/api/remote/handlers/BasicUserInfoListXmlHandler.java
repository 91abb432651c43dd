package net.brisavia.codemon.api.remote.handlers;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.codemon.game.BasicUserInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * One BasicUserInfo per element named by the tag given, e.g. "friend" or "foe", in document order.
 */
public class BasicUserInfoListXmlHandler extends ApiXmlHandler<List<BasicUserInfo>> {

	private String mTag;
	private List<BasicUserInfo> mList = new ArrayList<BasicUserInfo>();

	public BasicUserInfoListXmlHandler(String tag) {
		mTag = tag;
	}

	@Override
	public List<BasicUserInfo> getResult() {
		return mList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals(mTag)) {
			mList.add(new BasicUserInfo(attributes));
		}
	}
}
