/*
 * Holds request codes as ResourceRef wrappers around integer resources: one for a permission
 * request and four for numbered variants, so the actual numbers are set in resources, not in code.
 */
package de.zentedor.dehoust.app.request2;

import app.article.ResourceRef;

import de.zentedor.dehoust.app.R;

public final class RequestCodes {
	public static final ResourceRef permissionRequest = new ResourceRef(R.integer.app_int_request_id_dehoust_permission);
	public static final ResourceRef variant1Request = new ResourceRef(R.integer.app_int_request_id_dehoust_variant_1);
	public static final ResourceRef variant2Request = new ResourceRef(R.integer.app_int_request_id_dehoust_variant_2);
	public static final ResourceRef variant3Request = new ResourceRef(R.integer.app_int_request_id_dehoust_variant_3);
	public static final ResourceRef variant4Request = new ResourceRef(R.integer.app_int_request_id_dehoust_variant_4);
}
