/*
 * A codemon owned by another player. After the base constructor fills the stats and sets life to
 * the maximum, current_life, owner and ownerId from the element overwrite those values.
 */
package net.brisavia.codemon.api.remote.items;

import android.content.Context;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class RemoteCodemon extends BaseRemoteCodemon implements Serializable {
	private static final long serialVersionUID = 1L;
	static final String ATTR_OWNER = "owner";
	static final String ATTR_OWNER_ID = "ownerId";
	
	public RemoteCodemon(Context c, Attributes attr, String globalIdName) {
		super(c, attr, globalIdName);
		mCurrentLife = Integer.valueOf(attr.getValue("current_life"));
		mOwner = attr.getValue(ATTR_OWNER);
		mOwnerId = Long.parseLong(attr.getValue(ATTR_OWNER_ID));
		
	}

}
