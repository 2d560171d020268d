/*
 * Text element that shows the current page number between a prefix and a suffix, rebuilt on every
 * layout.
 */
package app.report.element;

import android.graphics.Point;
import android.graphics.PointF;

import app.article.ParserDebug;
import app.util.ArrayUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class TextElement2 extends LinesText
{
	private static final String logTag="e";
	private String prefix=null;
	private String suffix=null;

	/**
	 * Lines given here become the prefix, joined with CRLF; when asIs is false, the list is copied
	 * first. At layout they pass back through StringUtils.splitLines.
	 */
	@Override
	public final void setLines(List<String> source, boolean asIs)
	{
		List<String> temp=(asIs)?source:new ArrayList<String>();
		if (!asIs)
			temp.addAll(source);
		this.setPrefix(StringUtils.joinCollection(temp,"\r\n"));
	}

	protected TextElement2()
	{
		super();
	}

	private TextElement2(TextElement2 source)
	{
		super(source);
		if (source!=null)
		{
			this.prefix=source.prefix;
			this.suffix=source.suffix;
		}
	}

	@Override
	protected final TextElement2 copy()
	{
		ParserDebug.logVerbose(logTag,"Clone element");
		return new TextElement2(this);
	}

	/**
	 * Builds on the no-argument constructor, then sets both parts.
	 */
	protected TextElement2(String prefix, String suffix)
	{
		this();
		this.setPrefix(prefix);
		this.setSuffix(suffix);
	}

	public final void setPrefix(String value)
	{
		this.prefix=value;
	}

	public final void setSuffix(String value)
	{
		this.suffix=value;
	}

	@Override
	protected final void layout(float width, float height, PointF minSize, TextContainer externalDocument, boolean computeHeight, boolean computeWidth, Point bandSize, String section, Thread cancellation, int pageNumber, boolean updateInnerWidth)
	{
		// text is "prefix <page number> suffix", page numbers shown 1-based
		super.setLines(ArrayUtils.toList(StringUtils.splitLines(StringUtils.joinWithDelimiter(" ",this.prefix,""+(pageNumber+1),this.suffix))),true);
		// The base layout runs after the lines are replaced, so it measures the text for this
		// page's number.
		super.layout(width,height,minSize,externalDocument,computeHeight,computeWidth,bandSize,section,cancellation,pageNumber,updateInnerWidth);
	}
}
