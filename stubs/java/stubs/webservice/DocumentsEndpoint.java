/*
 * Stand-in for the maker's JSON web service: the endpoint V1/GetDocuments (documents of one type
 * "ty": 1 price lists and Datanorm, 3 videos, 4 gauge tables). Reads
 * stubs/data/webservice/catalogue/documents.json and answers the folder asked for ("g") among the
 * entries of that type, like BrochuresEndpoint.
 */
package stubs.webservice;

import org.json.JSONObject;

public final class DocumentsEndpoint implements Endpoint {
	@Override
	public Object answer(final JSONObject request, final DataFiles data) throws Exception {
		return BrochuresEndpoint.folder(request, data.object("catalogue/documents.json").getJSONArray("entries"), request.optInt("ty", 0));
	}
}
