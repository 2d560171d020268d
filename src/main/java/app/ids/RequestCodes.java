/*
 * Gathers the request codes that the subpage screens start activities with and match results
 * against. Each ResourceRef wraps an id from RequestIds and yields the actual int through
 * getValue(context), so codes are compared only after that lookup.
 */
package app.ids;

import app.article.ResourceRef;
import app.res.ids.RequestIds;

public final class RequestCodes
{
	public static final ResourceRef gpsSettingsRequest = new ResourceRef(RequestIds.gpsSettingsId);
	public static final ResourceRef locationRequest    = new ResourceRef(RequestIds.locationId);
	public static final ResourceRef scanRequest        = new ResourceRef(RequestIds.scanId);
	public static final ResourceRef gpsDialogRequest   = new ResourceRef(RequestIds.gpsDialogId);
	public static final ResourceRef subpageRequest     = new ResourceRef(RequestIds.subpageId);
	public static final ResourceRef questionnaireRequest = new ResourceRef(RequestIds.questionnaireId);
	public static final ResourceRef wheelRequest = new ResourceRef(RequestIds.wheelId);
}
