/*
 * Holds a message for the user, made of a headline, body text and an integer type, loaded from XML
 * or parcels and shown as a short toast. getText merges the headline and body into the displayed
 * string. showOn and showOnActivity show it only when that string is non-null. type is carried
 * through XML and parcels but plays no part in display.
 */
package api.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import app.article.ParcelUtils;
import app.article.XmlStreamParser;
import app.article.XmlUtils;
import app.core.events.ParcelableItem;
import app.util.StringUtils;

import de.zentedor.tools.ui.ViewUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Сообщение пользователю.
 */
final class Notice
  extends XmlItem
  implements ParcelableItem
{
  @SuppressWarnings("TypeMayBeWeakened")
  public static final Parcelable.Creator<Notice> CREATOR = new ParcelableItem.ParcelableItemCreator<Notice>()
  {
    @Override
    protected final Notice newInstance()
    {
      return new Notice();
    }

    @SuppressWarnings("ReturnOfInnerClass")
    @Override
    public final Notice[] newArray(int size)
    {
      return new Notice[size];
    }
  };

  @SuppressWarnings("NullableProblems")
  private String headline;
  @SuppressWarnings("NullableProblems")
  private String text;
  private int type;

  Notice()
  {
    headline = null;
    text = null;
    type = 0;
  }

  /**
   * The body text lives in attribute v, and a missing typ falls back to 0.
   */
  @SuppressWarnings("HardcodedFileSeparator")
  @Override
  protected final void loadFrom(Node node)
  {
    headline = XmlUtils.getStringAttr(node, "hl");
    text = XmlUtils.getStringAttr(node, "v");
    type = XmlUtils.getIntAttrWithDefault(node, "typ", 0);
  }

  @SuppressWarnings("HardcodedFileSeparator")
  @Override
  public final void visit(Document document, Node node)
  {
    XmlUtils.setStringAttr(document, node, "hl", headline);
    XmlUtils.setStringAttr(document, node, "v", text);
    XmlUtils.setIntAttr(document, node, "typ", type);
  }

  @Override
  public final void clear()
  {
    headline = null;
    text = null;
    type = 0;
  }

  /**
   * Null only when the headline and text are both empty; otherwise they are joined with a CR LF
   * delimiter, headline first.
   */
  @SuppressWarnings("HardcodedFileSeparator")
  final String getText()
  {
    return StringUtils.bothEmpty(headline, text) ? null :
      StringUtils.joinWithDelimiter("\r\n", headline, text);
  }

  @Override
  public final int describeContents()
  {
    return 0;
  }

  /**
   * typ is read with intValue. Other attribute names, and events that are not attributes, return
   * false.
   */
  @SuppressWarnings("HardcodedFileSeparator")
  @Override
  public final boolean onNode(XmlStreamParser streamParser, int event)
  {
    if (streamParser.isAttributeAt(event))
    {
      if (streamParser.attributeNameIs("hl"))
        headline = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("v"))
        text = streamParser.attributes().toString();
      else
      if (streamParser.attributeNameIs("typ"))
        type = streamParser.attributes().intValue();
      else
        return false;
      return true;
    }
    return false;
  }

  /**
   * Shows nothing and returns false when getText is null. The result tells the caller whether a
   * toast was requested.
   */
  final boolean showOnActivity(Activity activity)
  {
    final String text = getText();
    if (text != null)
    {
      ViewUtils.showToastText(activity, text, Toast.LENGTH_SHORT);
      return true;
    }
    return false;
  }

  /**
   * A context that is not an Activity is passed on as null.
   */
  final boolean showOn(Context context)
  {
    return showOnActivity((context instanceof Activity) ? (Activity)context : null);
  }

  @Override
  public final void readFromParcel(Parcel parcel)
  {
    headline = ParcelUtils.readStringValue(parcel);
    text = ParcelUtils.readStringValue(parcel);
    type = ParcelUtils.readIntValue(parcel);
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    ParcelUtils.writeStringValue(parcel, headline);
    ParcelUtils.writeStringValue(parcel, text);
    ParcelUtils.writeIntValue(parcel, type);
  }
}
