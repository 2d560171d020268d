/*
 * Converts between the Android Geocoder and the app's address records. geocode turns a location
 * into a list of Address objects, while toXml and parseAddress write and read one
 * ContactList.Address2 as attributes of a single "node" element under the document root. The two
 * XML methods share the short attribute names, so renaming one requires the same change in the
 * other.
 */
package app.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import app.article.ContactList;
import app.article.LocationUtils;
import app.article.ParserDebug;
import app.article.XmlUtils;
import app.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class AddressXml {
	public static final List<Address> geocode(Context context, Location loc, int maxResults) {
		List<Address> addresses = null;

		Geocoder geo = new Geocoder(context, Locale.getDefault());
		try {
			addresses = geo.getFromLocation(loc.getLatitude(), loc.getLongitude(), maxResults);
		} catch (IOException e) {
			ParserDebug.logInfo(LocationUtils.class, e);
		}
		// Callers get an empty list rather than null when the geocoder throws IOException or
		// returns null.
		if (addresses == null) {
			return new ArrayList<>();
		}
		return addresses;
	}

	public static final String toXml(ContactList.Address2 address) {
		XmlUtils.XmlDocumentNode documentNode = XmlUtils.createDocument();
		Document document = documentNode.getDocument();
		Node mainNode = XmlUtils.createElement(document, documentNode.getRootNode(), "node");

		// A null address still produces a document, holding a node element with no attributes.
		if (address != null) {
			XmlUtils.setStringAttr(document, mainNode, "s", address.getStreet());
			XmlUtils.setStringAttr(document, mainNode, "s2", address.getStreet2());
			XmlUtils.setStringAttr(document, mainNode, "s3", address.getStreet3());
			XmlUtils.setStringAttr(document, mainNode, "z", address.getZip());
			XmlUtils.setStringAttr(document, mainNode, "c", address.getCity());
			XmlUtils.setStringAttr(document, mainNode, "st", address.getState());
			XmlUtils.setStringAttr(document, mainNode, "cty", address.getCountry());
			XmlUtils.setStringAttr(document, mainNode, "cd", address.getCode());
		}

		return XmlUtils.nodeToString(document, false);
	}

	public static final ContactList.Address2 parseAddress(String xml) {
		Document documentNode = XmlUtils.parseXmlString(xml);
		Node root = XmlUtils.getRootNode(documentNode);
		Node node = XmlUtils.findChildNode(root, "node");

		ContactList.Address2 address = null;
		if (node != null) {
			// Each attribute is read with a null fallback, and every value is passed through
			// StringUtils.nullToEmpty below.
			String street = XmlUtils.readAttrOr(node, "s", null);
			String street2 = XmlUtils.readAttrOr(node, "s2", null);
			String street3 = XmlUtils.readAttrOr(node, "s3", null);
			String zip = XmlUtils.readAttrOr(node, "z", null);
			String city = XmlUtils.readAttrOr(node, "c", null);
			String state = XmlUtils.readAttrOr(node, "st", null);
			String country = XmlUtils.readAttrOr(node, "cty", null);
			String code = XmlUtils.readAttrOr(node, "cd", null);
			// The constructor order is not the attribute order: state and code come before country
			// and city, so keep this sequence when adding or moving fields.
			address = new ContactList.Address2(
					StringUtils.nullToEmpty(street),
					StringUtils.nullToEmpty(street2),
					StringUtils.nullToEmpty(street3),
					StringUtils.nullToEmpty(zip),
					StringUtils.nullToEmpty(state),
					StringUtils.nullToEmpty(code),
					StringUtils.nullToEmpty(country),
					StringUtils.nullToEmpty(city));
		}

		// Null when the root has no child element named node.
		return address;
	}
}
