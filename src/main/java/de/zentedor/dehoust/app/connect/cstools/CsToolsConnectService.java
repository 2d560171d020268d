/*
 * Configures a web service request. The constructor gives the base class a key and IV taken from
 * cipher parameters that are shared and built once. A fetch method must run before getNodeName is
 * useful: it sets serviceUrl from the resource base URL, the resource path and the method name,
 * and that URL is returned as the node name. When written, the request carries the project group
 * only if getService has created it.
 */
package de.zentedor.dehoust.app.connect.cstools;

import android.content.Context;

import app.article.XmlStreamParser;
import app.crypto.stream.CipherBuilder;
import app.util.StringUtils;
import api.loader.UserNodeConfig;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.connect.PrsRecordGroup;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class CsToolsConnectService extends UserNodeConfig {
	private PrsRecordGroup service;
	private String serviceUrl;

	/**
	 * getConnectStringSettings is static, so it can be called in the super() arguments before the
	 * instance exists.
	 */
	public CsToolsConnectService(final Context context) {
		super(
				context,
				"sc",
				"1.0",
				getConnectStringSettings().getKey(context),
				getConnectStringSettings().getIv(context),
				R.string.config_cs_tools_connect_string_api_name
				);
	}

	/**
	 * Created on first use and then shared by every instance: CBC mode, 256-bit key size and PKCS7
	 * padding, with the two string resource ids passed along.
	 */
	private static CipherBuilder.CipherParams connectStringSettings;
	
	public final static CipherBuilder.CipherParams getConnectStringSettings() {
		if (connectStringSettings == null) {
			connectStringSettings = new CipherBuilder.CipherParams(
				CipherBuilder.CipherMode.cmCBC, 
				CipherBuilder.KeySize.ks256, 
				CipherBuilder.PaddingMode.pmPKCS7, 
				"CRYPT_PASSWORD_PLACEHOLDER", 
				"CRYPT_VECTOR_PLACEHOLDER", 
				R.string.cs_tools_connect_string_csapi_crypt_password, 
				R.string.cs_tools_connect_string_csapi_crypt_vector 
			);
		}
		return connectStringSettings;
	}

	@Override
	protected final String getNodeName() {
		return serviceUrl;
	}
	
	private final void buildUrl(final Context context, final String methodName) {
		final String baseUrl = StringUtils.getResourceString(context, R.string.connect_webservice_url);
		// An empty base URL resource makes serviceUrl null, so getNodeName returns null. Otherwise
		// the URL is base + path + method name, for example base + path + "GetProjects".
		serviceUrl = StringUtils.isNotEmpty(baseUrl) ? 
				baseUrl + StringUtils.getResourceString(context, R.string.connect_webservice_path) + methodName : null;
	}

	@Override
	protected boolean parseOther(XmlStreamParser reader) {
		return false;
	}

	@Override
	protected final void writeExtra(Document xml, Node tag) {
		// The group exists only after getService has been called, so nothing extra is written
		// before that.
		if (service != null) {
			service.visit(xml, tag);
		}
	}
	
	@Override
	protected void onClearExtra() {
		
	}

	public final PrsRecordGroup getService() {
		if (service == null) {
			service = new PrsRecordGroup();
		}
		return service;
	}
	
	public void fetchDevices(final Context context) {
		buildUrl(context, "GetDevices");
	}
	
	public final void fetchUserData(final Context context) {
		buildUrl(context, "GetUserData");
	}

	public final void fetchProjects(final Context context) {
		buildUrl(context, "GetProjects");
	}


}
