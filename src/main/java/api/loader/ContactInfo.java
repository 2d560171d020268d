/*
 * Holds a client's contact details: name, address, phone numbers, website, mail flag, time-zone
 * offset, language and region, plus two optional enum values. loadFrom reads the same fields from
 * a DOM node, and onNode reads them attribute by attribute from a streaming parser. visit writes
 * them back under the same attribute names, so the three methods must be kept in step. The two
 * enum fields travel only through parcels; loadFrom, onNode and visit leave them untouched.
 */
package api.loader;

import android.os.Parcel;
import android.os.Parcelable;

import app.article.CountryCode;
import app.article.LanguageCode;
import app.article.ParcelUtils;
import app.article.XmlStreamParser;
import app.article.XmlUtils;
import app.core.events.ParcelableItem;
import app.util.DateTimeUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Информация клиента
 */
public final class ContactInfo
  extends XmlItem
  implements ParcelableItem
{
  @SuppressWarnings("TypeMayBeWeakened")
  public static final Parcelable.Creator<ContactInfo> CREATOR = new ParcelableItem.ParcelableItemCreator<ContactInfo>()
  {
    @Override
    protected final ContactInfo newInstance()
    {
      return new ContactInfo();
    }

    @SuppressWarnings("ReturnOfInnerClass")
    @Override
    public final ContactInfo[] newArray(int size)
    {
      return new ContactInfo[size];
    }
  };

  @SuppressWarnings("NullableProblems")
  private String comment;
  /**
   * Written as attribute fm; a missing attribute loads as false.
   */
  private boolean mailable;
  @SuppressWarnings("NullableProblems")
  private String firstName;
  @SuppressWarnings("NullableProblems")
  private String lastName;
  @SuppressWarnings("NullableProblems")
  private String address;
  @SuppressWarnings("NullableProblems")
  private String postalCode;
  @SuppressWarnings("NullableProblems")
  private String state;
  @SuppressWarnings("NullableProblems")
  private String phone;
  @SuppressWarnings("NullableProblems")
  private String fax;
  @SuppressWarnings("NullableProblems")
  private String cellPhone;
  @SuppressWarnings("NullableProblems")
  private String website;
  /**
   * Offset from UTC, in whatever form DeviceInfo.parseOffset and formatOffset use. It starts at
   * the device's current offset, but clear sets it to 0.
   */
  private int timeZone;
  @SuppressWarnings("NullableProblems")
  private String language;
  @SuppressWarnings("NullableProblems")
  private String region;
  /**
   * Parcel-only fields: no XML attribute is read or written for salutation or occupation.
   */
  @SuppressWarnings("NullableProblems")
  private LanguageCode salutation;
  @SuppressWarnings("NullableProblems")
  private CountryCode occupation;

  /**
   * Every field starts empty except timeZone, which takes the device's current offset so a new
   * contact defaults to the local zone.
   */
  ContactInfo()
  {
    comment = null;
    mailable = false;
    firstName = null;
    lastName = null;
    address = null;
    postalCode = null;
    state = null;
    phone = null;
    fax = null;
    cellPhone = null;
    website = null;
    timeZone = DateTimeUtil.getCurrentOffset(false);
    language = null;
    region = null;
    salutation = null;
    occupation = null;
  }

  /**
   * Replaces every XML-backed field, so an attribute absent from node overwrites the earlier value
   * with whatever getStringAttr returns for it; fm defaults to false. salutation and occupation
   * are kept as they were.
   */
  @Override
  protected final void loadFrom(Node node)
  {
    comment = XmlUtils.getStringAttr(node, "com");
    mailable = XmlUtils.getBoolAttrWithDefault(node, "fm", false);
    firstName = XmlUtils.getStringAttr(node, "fna");
    lastName = XmlUtils.getStringAttr(node, "sna");
    address = XmlUtils.getStringAttr(node, "adr");
    postalCode = XmlUtils.getStringAttr(node, "zip");
    state = XmlUtils.getStringAttr(node, "rsd");
    phone = XmlUtils.getStringAttr(node, "pho");
    fax = XmlUtils.getStringAttr(node, "fax");
    cellPhone = XmlUtils.getStringAttr(node, "cph");
    website = XmlUtils.getStringAttr(node, "url");
    timeZone = DeviceInfo.parseOffset(XmlUtils.getStringAttr(node, "tzo"));
    language = XmlUtils.getStringAttr(node, "lng");
    region = XmlUtils.getStringAttr(node, "reg");
  }

  @SuppressWarnings("HardcodedFileSeparator")
	@Override
  public final void visit(Document document, Node node)
  {
    XmlUtils.setStringAttr(document, node, "com", comment);
    XmlUtils.setBoolAttr(document, node, "fm", mailable);
    XmlUtils.setStringAttr(document, node, "fna", firstName);
    XmlUtils.setStringAttr(document, node, "sna", lastName);
    XmlUtils.setStringAttr(document, node, "adr", address);
    XmlUtils.setStringAttr(document, node, "zip", postalCode);
    XmlUtils.setStringAttr(document, node, "rsd", state);
    XmlUtils.setStringAttr(document, node, "pho", phone);
    XmlUtils.setStringAttr(document, node, "fax", fax);
    XmlUtils.setStringAttr(document, node, "cph", cellPhone);
    XmlUtils.setStringAttr(document, node, "url", website);
    // Uses the same conversion as loadFrom and onNode, so a written value reads back as the
    // same offset.
    XmlUtils.setStringAttr(document, node, "tzo", DeviceInfo.formatOffset(timeZone));
    XmlUtils.setStringAttr(document, node, "lng", language);
    XmlUtils.setStringAttr(document, node, "reg", region);
  }

  /**
   * Unlike the constructor, this resets timeZone to 0 rather than to the current device offset.
   */
  @Override
  public final void clear()
  {
    comment = null;
    mailable = false;
    firstName = null;
    lastName = null;
    address = null;
    postalCode = null;
    state = null;
    phone = null;
    fax = null;
    cellPhone = null;
    website = null;
    timeZone = 0;
    language = null;
    region = null;
    salutation = null;
    occupation = null;
  }

  @Override
  public final int describeContents()
  {
    return 0;
  }

  /**
   * Handles one attribute event at a time. A known name stores its value and returns true. The
   * names bdt, latu, lotu and tz are consumed without being stored. Any other attribute, and any
   * event that is not an attribute, returns false so the caller can deal with it. Values arrive as
   * text; fm is converted with asBoolean and tzo through parseOffset.
   */
  @SuppressWarnings("HardcodedFileSeparator")
  @Override
  public final boolean onNode(XmlStreamParser streamParser, int event)
  {
    if (streamParser.isAttributeAt(event))
    {
      if (streamParser.attributeNameIs("com"))
        comment = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("fm"))
        mailable = streamParser.attributes().asBoolean();
      else
      if (streamParser.attributeNameIs("fna"))
        firstName = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("sna"))
        lastName = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("adr"))
        address = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("zip"))
        postalCode = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("rsd"))
        state = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("pho"))
        phone = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("fax"))
        fax = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("cph"))
        cellPhone = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("url"))
        website = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("tzo"))
        timeZone = DeviceInfo.parseOffset(streamParser.attributes().toString());
      else
      if (streamParser.attributeNameIs("lng"))
        language = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("reg"))
        region = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("bdt") ||
        streamParser.attributeNameIs("latu") ||
        streamParser.attributeNameIs("lotu") ||
        streamParser.attributeNameIs("tz"))
      {
        // known attributes that are accepted but not stored
      }
      else
        return false;
      return true;
    }
    return false;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one order without the
   * other shifts every later value. Each enum is preceded by a flag, and when that flag is false
   * the field keeps its current value rather than being set to null.
   */
  @Override
  public final void readFromParcel(Parcel parcel)
  {
    comment = ParcelUtils.readStringValue(parcel);
    mailable = ParcelUtils.readFlag(parcel);
    firstName = ParcelUtils.readStringValue(parcel);
    lastName = ParcelUtils.readStringValue(parcel);
    address = ParcelUtils.readStringValue(parcel);
    postalCode = ParcelUtils.readStringValue(parcel);
    state = ParcelUtils.readStringValue(parcel);
    phone = ParcelUtils.readStringValue(parcel);
    fax = ParcelUtils.readStringValue(parcel);
    cellPhone = ParcelUtils.readStringValue(parcel);
    website = ParcelUtils.readStringValue(parcel);
    timeZone = ParcelUtils.readIntValue(parcel);
    language = ParcelUtils.readStringValue(parcel);
    region = ParcelUtils.readStringValue(parcel);
    if (ParcelUtils.readFlag(parcel))
      salutation = ParcelUtils.readEnumByOrdinal(parcel, LanguageCode.values());
    if (ParcelUtils.readFlag(parcel))
      occupation = ParcelUtils.readEnumByOrdinal(parcel, CountryCode.values());
  }

  /**
   * Each nullable enum is written as a flag, followed by its ordinal only when it is non-null, so
   * the parcel depends on the declaration order of LanguageCode and CountryCode. Example: a null
   * salutation writes just a false flag, and readFromParcel then reads no ordinal for it.
   */
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    ParcelUtils.writeStringValue(parcel, comment);
    ParcelUtils.writeFlag(parcel, mailable);
    ParcelUtils.writeStringValue(parcel, firstName);
    ParcelUtils.writeStringValue(parcel, lastName);
    ParcelUtils.writeStringValue(parcel, address);
    ParcelUtils.writeStringValue(parcel, postalCode);
    ParcelUtils.writeStringValue(parcel, state);
    ParcelUtils.writeStringValue(parcel, phone);
    ParcelUtils.writeStringValue(parcel, fax);
    ParcelUtils.writeStringValue(parcel, cellPhone);
    ParcelUtils.writeStringValue(parcel, website);
    ParcelUtils.writeIntValue(parcel, timeZone);
    ParcelUtils.writeStringValue(parcel, language);
    ParcelUtils.writeStringValue(parcel, region);
    if (salutation == null)
      ParcelUtils.writeFlag(parcel, false);
    else
    {
      ParcelUtils.writeFlag(parcel, true);
      ParcelUtils.writeEnumOrdinal(parcel, salutation);
    }
    if (occupation == null)
      ParcelUtils.writeFlag(parcel, false);
    else
    {
      ParcelUtils.writeFlag(parcel, true);
      ParcelUtils.writeEnumOrdinal(parcel, occupation);
    }
  }
}
