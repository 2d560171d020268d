/*
 * Keeps the replacement-part form data, seven text fields and a list of photo URIs, in an XML
 * document handled by DocumentFile. The constructor loads the document once. It reads each field
 * from a short attribute on the root node, and each photo from a p child inside a pl node. visit
 * writes the same attributes and nodes back. The attribute names in the constructor and in visit
 * must stay identical, or saved values will not be found on the next load.
 */
package de.zentedor.dehoust.app.replacement.base;

import android.content.Context;
import android.net.Uri;

import app.article.DocumentFile;
import app.article.XmlUtils;
import app.util.StringUtils;

import de.zentedor.dehoust.app.R;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class ReplacementBase extends DocumentFile {

  protected String
    phone, serialNumber,
    buildYear, fault,
    type, customerName,
    remarks;

   /**
    * Photo URIs in saved order. Each is parsed from a p node's ph attribute and written back with
    * toString, so the stored text round-trips through parseAndroidUri.
    */
   protected final List<Uri> photos = new ArrayList<>();

  protected ReplacementBase(Context context) {
    super(context, R.string.config_dehoust_string_replacementservice_storage_path,
                   R.string.config_dehoust_string_replacementservice_storage_filename,
                   R.integer.config_dehoust_int_replacementservice_storage_type);

    final Document doc = load(context);
    final Node root = XmlUtils.getRootNode(doc);

    this.customerName = XmlUtils.getStringAttr(root, "nm"); // Kundenname
    this.remarks = XmlUtils.getStringAttr(root, "bm");      // Bemerkungen
    this.buildYear = XmlUtils.getStringAttr(root, "bj");    // Baujahr
    this.serialNumber = XmlUtils.getStringAttr(root, "sn"); // Seriennummer
    this.type = XmlUtils.getStringAttr(root, "tb");         // Typenbezeichnung
    this.fault = XmlUtils.getStringAttr(root, "st");        // Störung
    this.phone = XmlUtils.getStringAttr(root, "nr");        // Telefonnummer

    final Node pl = XmlUtils.findChildNode(root, "pl"); // Foto-Liste
    for (Node it : XmlUtils.findChildrenByName(pl, "p")) {
      String sph = XmlUtils.getStringAttr(it, "ph"); // URI zum Foto

      photos.add(StringUtils.parseAndroidUri(sph));
    }

  }

  @Override 
  public void visit(Document doc, Node root) {

    XmlUtils.setStringAttr(doc, root, "nr", phone);
    XmlUtils.setStringAttr(doc, root, "bm", remarks);
    XmlUtils.setStringAttr(doc, root, "nm", customerName);

    XmlUtils.setStringAttr(doc, root, "bj", buildYear);
    XmlUtils.setStringAttr(doc, root, "sn", serialNumber);
    XmlUtils.setStringAttr(doc, root, "st", fault);
    XmlUtils.setStringAttr(doc, root, "tb", type);

    final Node pl = XmlUtils.createElement(doc, root, "pl"); // Photo-Liste

    for (Uri it : photos) {
      Node p = XmlUtils.createElement(doc, pl, "p"); // Photo
      XmlUtils.setStringAttr(doc, p, "ph", it.toString()); // URL
    }

  }

}
