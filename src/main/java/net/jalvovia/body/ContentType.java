/*
 * Maps each supported request content type to its MIME string, which toString returns in place of
 * the constant name.
 */
package net.jalvovia.body;

public enum ContentType {
	APPLICATION_X_WWW_FORM_URLENCODED ("application/x-www-form-urlencoded"),
	APPLICATION_XML ("application/xml"),
	TEXT_XML ("text/xml"),
	TEXT_HTML ("text/html");
	
	private final String mimeType;
	
	ContentType (String mimeType) {
		this.mimeType = mimeType;
	}
	
	@Override
	public final String toString () {
		return this.mimeType;
	}
}
