/*
 * Holds an optional integer request id. It is written as an "id" attribute when XML is built, read
 * back from an "id" attribute during stream parsing, and carried through a Parcel. Zero means
 * unset: visit then writes nothing, and clear returns the id to zero.
 */
package api.loader;

import android.os.Parcel;
import android.os.Parcelable;

import app.article.ParcelUtils;
import app.article.XmlStreamParser;
import app.article.XmlUtils;
import app.core.events.ParcelableItem;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class RequestId extends XmlItem implements ParcelableItem {

	public final static Parcelable.Creator<RequestId> CREATOR = new ParcelableItem.ParcelableItemCreator<RequestId>() {
		
		@Override
		protected RequestId newInstance() {
			return new RequestId();
		}
		
		@Override
		public RequestId[] newArray(int size) {
			return new RequestId[size];
		}
	}; 
	
	private int id;
	
	RequestId() {
		id = 0;
	}

	@Override
	protected void loadFrom(Node data) {
	}

	@Override
	public void visit(Document doc, Node parent) {
		if (id != 0) {
			XmlUtils.setIntAttr(doc, parent, "id", id); //$NON-NLS-1$
		}
	}

	@Override
	public void clear() {
		this.id = 0;
	}

	@Override
	public boolean onNode(XmlStreamParser parser, int nodeType) {
		boolean result = false;
		if (parser.isAttributeAt(nodeType)) {
			if (parser.attributeNameIs("id")) { //$NON-NLS-1$
				this.id = parser.attributes().intValue();
				result = true;
			}
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void readFromParcel(Parcel source) {
		// Must stay symmetric with writeToParcel, since both use the same ParcelUtils int format.
		this.id = ParcelUtils.readIntValue(source);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeIntValue(dest, id);
	}

	
	
}
