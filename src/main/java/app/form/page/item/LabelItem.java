/*
 * Label item holding the trimmed text content of a label element, with an optional reference key
 * taken from guid.
 */
package app.form.page.item;

import app.article.XmlUtils;
import app.form.page.Questionnaire;
import app.project.xml.CaseInsensitiveKey;
import app.res.ControlTypes;
import app.util.StringUtils;

import org.w3c.dom.Node;

public class LabelItem extends FormItem
{
	private String	text;


	private final void setText(String text)
	{
		this.text = text;
	}


	@Override
	public int getItemType()
	{
		return ControlTypes.TYPE_LABEL;
	}


	@Override
	public int getItemStyle()
	{
		return ControlTypes.STYLE_LABEL;
	}


	public LabelItem(Questionnaire survey)
	{
		super(survey);
	}


	@Override
	public final void parseItem(Node node)
	{
		super.parseItem(node);

		if (node.getNodeName().equalsIgnoreCase("label"))
		{
			this.setText(StringUtils.trimBoth(XmlUtils.getTextContent(node, null)));
			// The key is set only when a guid attribute exists, so labels without one keep a null
			// reference, whereas ButtonItem always builds a key.
			if (XmlUtils.getStringAttr(node, "guid") != null)
				this.setRef(new CaseInsensitiveKey(XmlUtils.getStringAttr(node, "guid")));
		}
	}

	public final String getText()
	{
		return text;
	}
}
