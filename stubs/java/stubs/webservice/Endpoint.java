/*
 * Stand-in for the maker's JSON web service (v2021 API): one endpoint of it.
 * Not part of the app: the tests and the README's run command start it on loopback.
 */
package stubs.webservice;

import org.json.JSONObject;

public interface Endpoint {
	/** Computes the answer to one request from its JSON body and the data files. */
	Object answer(JSONObject request, DataFiles data) throws Exception;
}
