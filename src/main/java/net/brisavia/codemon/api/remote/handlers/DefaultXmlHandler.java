/*
 * Parses only for ApiXmlHandler's side effects; getResult always returns null.
 */
package net.brisavia.codemon.api.remote.handlers;

public class DefaultXmlHandler extends ApiXmlHandler<Void> {

	@Override
	public Void getResult() {
		return null;
	}

}
