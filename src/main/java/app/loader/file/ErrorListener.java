package app.loader.file;

/**
 * Bei einem Fehler wird das <strong>Fehlerobjekt</strong> und die angeforderte <strong>Url</strong> zur&uuml;ckgegeben.
 * <br>
 * <br><b>Name</b>: {@link ErrorListener}
 * <br>
 * <br> Wird vom {@link ContentLoader} benutzt.
 *
 * 
 */
public interface ErrorListener<E> {
	
	/**
	 * Receives the failing loader, the cause and the requested url.
	 */
	void onError(final ContentLoader<E> sender, Exception error, String url);
}
