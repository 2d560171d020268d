/*
 * Captures a snapshot of the running app and device: API and app versions, a timestamp with its
 * UTC offset, language, region, OS version, device model and OS name. The context-taking
 * constructor fills it from the current environment. loadFrom, onNode and visit map each field to
 * a short XML attribute, and the parcel methods copy the fields in a fixed order. In XML the
 * timestamp is text in a UTC pattern and the offset is text from DateTimeUtil; the static helpers
 * for both are public, and ContactInfo uses the offset ones.
 */
package api.loader;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.article.AndroidAppUtils;
import app.article.CountryCode;
import app.article.LanguageCode;
import app.article.ParcelUtils;
import app.article.XmlStreamParser;
import app.article.XmlUtils;
import app.core.events.ParcelableItem;
import app.util.DateTimeUtil;
import app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Информация об устройстве и клиенте.
 */
public final class DeviceInfo
  extends XmlItem
  implements ParcelableItem
{
  public static final Parcelable.Creator<DeviceInfo> CREATOR = new ParcelableItem.ParcelableItemCreator<DeviceInfo>()
  {
    @Override
    protected final DeviceInfo newInstance()
    {
      return new DeviceInfo();
    }

    @SuppressWarnings("ReturnOfInnerClass")
    @Override
    public final DeviceInfo[] newArray(int size)
    {
      return new DeviceInfo[size];
    }
  };

  @SuppressWarnings("NullableProblems")
  private String apiVersion;
  @SuppressWarnings("NullableProblems")
  private String appVersion;
  @SuppressWarnings("NullableProblems")
  private Date   timestamp;
  private int timeZoneOffset;
  @SuppressWarnings("NullableProblems")
  private String language;
  @SuppressWarnings("NullableProblems")
  private String region;
  @SuppressWarnings("NullableProblems")
  private String osVersion;
  @SuppressWarnings("NullableProblems")
  private String deviceName;
  @SuppressWarnings("NullableProblems")
  private String osName;

  /**
   * Empty instance used by the parcel creator, with every field null or 0.
   */
  DeviceInfo()
  {
    apiVersion = null;
    appVersion = null;
    timestamp = null;
    timeZoneOffset = 0;
    language = null;
    region = null;
    osVersion = null;
    deviceName = null;
    osName = null;
  }

  /**
   * Snapshot of the current environment. timestamp and timeZoneOffset come from the same Date, so
   * the offset matches the recorded moment. An empty or null apiVersion becomes Unknown, and
   * osName is always Android.
   */
  DeviceInfo(Context context, String apiVersion)
  {
    this.apiVersion = (StringUtils.isNotEmpty(apiVersion) ? apiVersion : "Unknown") + "";
    appVersion = AndroidAppUtils.getAppVersion(context);
    timeZoneOffset = DateTimeUtil.getDateZoneOffset(timestamp = new Date(), false);
    language = LanguageCode.currentLanguage();
    region = CountryCode.defaultCountry();
    osVersion = AndroidAppUtils.getAndroidVersion();
    deviceName = AndroidAppUtils.getDeviceModel();
    osName = "Android";
  }

  /**
   * Returns a new formatter on each call because SimpleDateFormat keeps mutable state and is not
   * thread-safe. The English locale and UTC zone make the text independent of device settings: a
   * moment at 13:05:09 UTC always formats with 13:05:09 as its time part, whatever zone the device
   * uses.
   */
  public static final SimpleDateFormat dateFormat()
  {
    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    format.setTimeZone(DateTimeUtil.getUtcZone());
    return format;
  }

  private static final Date parseDate(String s)
  {
    return DateTimeUtil.parseDateWithFormat(dateFormat(), s);
  }

  /**
   * Whatever formatOrDefault cannot format is returned as null.
   */
  private static final String formatDate(Date date)
  {
    return DateTimeUtil.formatOrDefault(dateFormat(), date, null);
  }

  /**
   * Public so ContactInfo reads and writes its tzo attribute in the same form as this class.
   */
  public static final int parseOffset(CharSequence s)
  {
    return DateTimeUtil.parseOffset(s);
  }

  public static final String formatOffset(int offset)
  {
    return DateTimeUtil.formatOffset(offset);
  }

  /**
   * Overwrites every field from the node's attributes; ts is parsed with the UTC pattern from
   * dateFormat and tzo through parseOffset.
   */
  @SuppressWarnings("HardcodedFileSeparator")
  @Override
  protected final void loadFrom(Node node)
  {
    apiVersion = XmlUtils.getStringAttr(node, "v");
    appVersion = XmlUtils.getStringAttr(node, "version");
    timestamp = parseDate(XmlUtils.getStringAttr(node, "ts"));
    timeZoneOffset = parseOffset(XmlUtils.getStringAttr(node, "tzo"));
    language = XmlUtils.getStringAttr(node, "lng");
    region = XmlUtils.getStringAttr(node, "reg");
    osVersion = XmlUtils.getStringAttr(node, "osv");
    deviceName = XmlUtils.getStringAttr(node, "dn");
    osName = XmlUtils.getStringAttr(node, "os");
  }

  @SuppressWarnings("HardcodedFileSeparator")
  @Override
  public final void visit(Document doc, Node node)
  {
    XmlUtils.setStringAttr(doc, node, "v", apiVersion);
    XmlUtils.setStringAttr(doc, node, "version", appVersion);
    XmlUtils.setStringAttr(doc, node, "ts", formatDate(timestamp));
    XmlUtils.setStringAttr(doc, node, "tzo", formatOffset(timeZoneOffset));
    XmlUtils.setStringAttr(doc, node, "lng", language);
    XmlUtils.setStringAttr(doc, node, "reg", region);
    XmlUtils.setStringAttr(doc, node, "osv", osVersion);
    XmlUtils.setStringAttr(doc, node, "dn", deviceName);
    XmlUtils.setStringAttr(doc, node, "os", osName);
  }

  @Override
  public final void clear()
  {
    apiVersion = null;
    appVersion = null;
    timestamp = null;
    timeZoneOffset = 0;
    language = null;
    region = null;
    osVersion = null;
    deviceName = null;
    osName = null;
  }

  @Override
  public final int describeContents()
  {
    return 0;
  }

  /**
   * Uses the same attribute names as visit. Each recognized attribute returns true, while unknown
   * names and events that are not attributes return false so the caller can handle them.
   */
  @SuppressWarnings("HardcodedFileSeparator")
  @Override
  public final boolean onNode(XmlStreamParser streamParser, int event)
  {
    if (streamParser.isAttributeAt(event))
    {
      if (streamParser.attributeNameIs("v"))
        apiVersion = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("version"))
        appVersion = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("ts"))
        timestamp = parseDate(streamParser.attributes().toString());
      else
      if (streamParser.attributeNameIs("tzo"))
        timeZoneOffset = parseOffset(streamParser.attributes().toString());
      else
      if (streamParser.attributeNameIs("lng"))
        language = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("reg"))
        region = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("osv"))
        osVersion = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("dn"))
        deviceName = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("os"))
        osName = streamParser.attributes().toString();
      else
        return false;
      return true;
    }
    return false;
  }

  /**
   * Must mirror writeToParcel field for field; the Date goes through ParcelUtils.readDate.
   */
  @Override
  public final void readFromParcel(Parcel parcel)
  {
    apiVersion = ParcelUtils.readStringValue(parcel);
    appVersion = ParcelUtils.readStringValue(parcel);
    timestamp = ParcelUtils.readDate(parcel);
    timeZoneOffset = ParcelUtils.readIntValue(parcel);
    language = ParcelUtils.readStringValue(parcel);
    region = ParcelUtils.readStringValue(parcel);
    osVersion = ParcelUtils.readStringValue(parcel);
    deviceName = ParcelUtils.readStringValue(parcel);
    osName = ParcelUtils.readStringValue(parcel);
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    ParcelUtils.writeStringValue(parcel, apiVersion);
    ParcelUtils.writeStringValue(parcel, appVersion);
    ParcelUtils.writeDate(parcel, timestamp);
    ParcelUtils.writeIntValue(parcel, timeZoneOffset);
    ParcelUtils.writeStringValue(parcel, language);
    ParcelUtils.writeStringValue(parcel, region);
    ParcelUtils.writeStringValue(parcel, osVersion);
    ParcelUtils.writeStringValue(parcel, deviceName);
    ParcelUtils.writeStringValue(parcel, osName);
  }
}
