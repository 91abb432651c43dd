/*
 * Builds a codemon from SAX attributes: the base class reads the global id under the id key, then
 * current_life sets the current life.
 */
package net.brisavia.codemon.api.remote.items;

import android.content.Context;

import org.xml.sax.Attributes;

public class SyncCodemon extends BaseRemoteCodemon
{
	private static final long serialVersionUID = 1L;
	private final static String GLOBAL_ID = "id";

	public SyncCodemon(Context c, Attributes attr)
	{
		super(c, attr, GLOBAL_ID);

		mCurrentLife = Integer.parseInt(attr.getValue("current_life"));
	}
}
