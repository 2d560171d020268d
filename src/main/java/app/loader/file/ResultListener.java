/*
 * Callback taking a result object and whether loading succeeded.
 */
package app.loader.file;

public interface ResultListener {

    public void onResult(Object result, boolean success);

}
