/*
 * Image item whose path comes from the src attribute of an img element, after the base item has
 * read its indent and conditions.
 */
package app.form.page.item;

import app.article.XmlUtils;
import app.form.page.Questionnaire;
import app.res.ControlTypes;
import app.util.ArrayUtils;
import app.util.StringUtils;

import org.w3c.dom.Node;

public class ImageItem extends FormItem
{
	private String	path;


	private final void setPath(String value)
	{
		this.path = value;
	}


	@Override
	public int getItemType()
	{
		return ControlTypes.TYPE_IMAGE;
	}


	@Override
	public int getItemStyle()
	{
		return ControlTypes.STYLE_IMAGE;
	}


	public ImageItem(Questionnaire survey)
	{
		super(survey);
	}


	@Override
	public final void parseItem(Node node)
	{
		super.parseItem(node);

		if (node.getNodeName().equalsIgnoreCase("img"))
		{
			String srcStr = XmlUtils.getStringAttr(node, "src");
			// The pattern is one backslash escaped for both Java and regex. So src pics\photo.png
			// splits into pics and photo.png, and the path becomes the second part, photo.png.
			String[] parts = StringUtils.splitNullSafe(srcStr, "\\\\");
			this.setPath( ArrayUtils.stringAt(parts, 1) );
		}
	}


	public final String getPath() { return path; }
}
