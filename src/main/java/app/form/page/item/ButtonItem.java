/*
 * A form button whose text is the URL-decoded content of a button element and whose reference key
 * comes from its guid attribute. FormItem.parseItem reads indent and conditions first. The key is
 * built even when guid is absent.
 */
package app.form.page.item;

import app.article.XmlUtils;
import app.form.page.Questionnaire;
import app.project.xml.CaseInsensitiveKey;
import app.res.ControlTypes;
import app.util.StringUtils;

import org.w3c.dom.Node;

public class ButtonItem extends FormItem
{
	private String	text;


	private final void setText(String text)
	{
		this.text = text;
	}


	@Override
	public int getItemType()
	{
		return ControlTypes.TYPE_BUTTON;
	}


	@Override
	public int getItemStyle()
	{
		return ControlTypes.STYLE_BUTTON;
	}


	public ButtonItem(Questionnaire survey)
	{
		super(survey);
	}


	@Override
	public final void parseItem(Node node)
	{
		super.parseItem(node);

		if (node.getNodeName().equalsIgnoreCase("button"))
		{
			this.setText(StringUtils.urlDecode(XmlUtils.getTextContent(node, null)));
			this.setRef(new CaseInsensitiveKey(XmlUtils.getStringAttr(node, "guid")));
		}
	}


	public final String getText()
	{
		return text;
	}
}
