/*
 * Places a picture inside a report element's inner rectangle and draws it once. The picture comes
 * from a bitmap given to the constructor, or from a file, a path string or a raw resource carried
 * over by copies. layout turns the bitmap size, scale and scaleType into drawSize and grows the
 * element's rectangle by its height. computeOrigin then aligns that size within the inner
 * rectangle, and draw decodes or reuses the picture at that size. layout must run before draw,
 * since computeOrigin and draw both read drawSize.
 */
package app.report.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import app.article.BitmapUtils;
import app.article.FileUtils;
import app.article.ParserDebug;
import app.report.style.PictureStretch;
import app.report.style.TextAlign;
import app.report.style.VerticalAlign;
import app.util.MathUtils;

import java.io.File;

public final class ImageElement extends TextElement
{
	private static final String logTag="d";
	/**
	 * draw checks sources in this order: file, text, resourceId, bitmap; only the first one set is
	 * drawn.
	 */
	private File file=null;
	/**
	 * Path handed to ReportWriter.drawImage; it is cleared after one draw.
	 */
	private String text=null;
	private Bitmap bitmap=null;
	private int resourceId=0;
	/**
	 * When true, draw recycles bitmap after drawing it.
	 */
	private boolean recycle=false;
	private PictureStretch scaleType=null;
	/**
	 * Pixel size of the constructor's bitmap; layout yields a non-zero drawSize only when both
	 * parts are positive.
	 */
	private final Point bitmapSize=new Point(0,0);
	private boolean smooth=false;
	/**
	 * Size the picture is drawn at; layout sets it, and computeOrigin and draw read it.
	 */
	private PointF drawSize=null;
	/**
	 * Per-axis factors applied to bitmapSize; the setters replace the object rather than change
	 * it.
	 */
	private PointF scale=null;
	private boolean drawBackground=false;


	/**
	 * psCenter, or the centre alignment for that axis, centres the picture on that axis. Otherwise
	 * taRightJustify or vaBottom pushes it against the right or bottom edge, and anything else
	 * against the left or top. Centred and far-edge positions are rounded to whole units. Example:
	 * inner left 10, width 100 and drawSize.x 40, centred, gives 10+(100-40)/2=40.
	 */
	private final PointF computeOrigin()
	{
		PointF result=new PointF(0f,0f);
		final RectF rect=this.getInnerRect();
		if ((this.scaleType!=PictureStretch.psCenter)
			&&(this.format!=TextAlign.taCenter))
		{
			if (this.format==TextAlign.taRightJustify)
				result.x=Math.round(rect.right-this.drawSize.x);
			else
				result.x=rect.left;
		}
		else
			result.x=Math.round(rect.left+(rect.width()-this.drawSize.x)/2);
		if ((this.scaleType!=PictureStretch.psCenter)
			&&(this.verticalAlign!=VerticalAlign.vaCenter))
		{
			if (this.verticalAlign==VerticalAlign.vaBottom)
				result.y=Math.round(rect.bottom-this.drawSize.y);
			else
				result.y=rect.top;
		}
		else
			result.y=Math.round(rect.top+(rect.height()-this.drawSize.y)/2);
		return result;
	}

	/**
	 * Returns source itself unless drawBackground is set and source is non-null. In that case it
	 * returns a new bitmap of the same size and config, filled with a solid colour, with source
	 * drawn at its top-left.
	 */
	private final Bitmap applyBackground(Bitmap source)
	{
		if (source!=null)
		{
			if (this.drawBackground)
			{
				Bitmap result=Bitmap.createBitmap(source.getWidth(),source.getHeight(),source.getConfig());
				final Canvas canvas=new Canvas(result);
				canvas.drawColor(this.getZIndex());
				canvas.drawBitmap(source,0f,0f,null);
				return result;
			}
		}
		return source;
	}

	/**
	 * Sets accum to desiredHeight and the width that keeps the aspect ratio; e.g. 200x100 to
	 * height 50 gives 100x50. The sizes arrive by value, so callers may pass drawSize's own fields
	 * with drawSize as accum.
	 */
	private final static void scaleWidthToHeight(float width, float height, float desiredHeight, PointF accum)
	{
		accum.x=width*MathUtils.safeDivideFloat(desiredHeight,height);
		accum.y=desiredHeight;
	}

	/**
	 * Mirror of scaleWidthToHeight: 200x100 to width 100 gives 100x50.
	 */
	private final static void scaleHeightToWidth(float width, float height, float desiredWidth, PointF accum)
	{
		accum.y=height*MathUtils.safeDivideFloat(desiredWidth,width);
		accum.x=desiredWidth;
	}

	@Override
	protected final ImageElement copy()
	{
		ParserDebug.logVerbose(logTag,"Clone element");
		return new ImageElement(this);
	}

	/**
	 * Uses the same factor on both axes, so layout keeps the aspect ratio.
	 */
	public final void setProportionalScale(float value)
	{
		this.scale=new PointF(value,value);
		this.setScaleType(PictureStretch.psScaleProportional);
	}

	/**
	 * x and y are target sizes, turned into factors of bitmapSize: a 200x100 bitmap with target
	 * 100,100 gets scale 0.5,1.
	 */
	public final void setStretchScale(float x, float y)
	{
		this.scale=new PointF(MathUtils.safeDivideFloat(x,this.bitmapSize.x),MathUtils.safeDivideFloat(y,this.bitmapSize.y));
		this.setScaleType(PictureStretch.psStretch);
	}

	/**
	 * A null point gives a zero target and hence zero factors.
	 */
	public final void setStretchPoint(Point value)
	{
		this.setStretchScale(value!=null?value.x:0f,value!=null?value.y:0f);
	}

	public final void setScaleType(PictureStretch value)
	{
		this.scaleType=value;
	}

	/**
	 * With recycle set, the bitmap is handed to this element, which recycles it after drawing it.
	 */
	protected ImageElement(Bitmap source, boolean recycle)
	{
		this.bitmap=source;
		this.recycle=recycle;
		if (source!=null)
			this.bitmapSize.set(source.getWidth(),source.getHeight());
	}

	/**
	 * drawSize is copied because layout changes it in place, while scale is shared because it is
	 * only ever replaced.
	 */
	private ImageElement(ImageElement source)
	{
		super(source);
		if (source!=null)
		{
			this.file=source.file;
			this.text=source.text;
			this.resourceId=source.resourceId;
			if (source.bitmap!=null)
			{
				this.bitmap=source.bitmap;
				// ownership of the bitmap (and the duty to recycle it) moves to the copy
				if (source.recycle)
				{
					this.recycle=true;
					source.recycle=false;
				}
			}
			else
				this.bitmap=null;
			this.scaleType=source.scaleType;
			this.bitmapSize.set(source.bitmapSize.x,source.bitmapSize.y);
			this.smooth=source.smooth;
			this.drawSize=(source.drawSize!=null)?new PointF(source.drawSize.x,source.drawSize.y):null;
			this.scale=source.scale;
			this.drawBackground=source.drawBackground;
		}
	}

	/**
	 * The picture is drawn only if canProceed allows it, while super.draw always runs. Decoded
	 * file and resource bitmaps are requested at drawSize rounded up, e.g. 40.2 becomes 41, and
	 * are recycled right after drawing. psStretch is passed because layout has already fitted the
	 * size.
	 */
	@Override
	protected final void draw(Context context, ReportWriter canvas, TextContainer text, Thread thread)
	{
		if (canProceed(canvas,thread))
		{
			PointF origin=this.computeOrigin();
			PointF size=this.drawSize;
			Bitmap image;
			if (this.file!=null)
			{
				int width=(int)Math.round(Math.ceil(size.x));
				int height=(int)Math.round(Math.ceil(size.y));
				image=BitmapUtils.decodeFileScaled(this.file,width,height);
				canvas.drawBitmap(this.applyBackground(image),origin,size,TextElement.getDefaultSection(),PictureStretch.psStretch,this.smooth);
				BitmapUtils.recycleBitmap(image);
			}
			else if (this.text!=null)
			{
				canvas.drawImage(this.text,origin,size,TextElement.getDefaultSection(),PictureStretch.psStretch,this.smooth);
				// Clearing text, like bitmap below, makes these sources draw only once; later draw
				// calls and needsLayout no longer see them.
				this.text=null;
			}
			else if (this.resourceId!=0)
			{
				int width=(int)Math.round(Math.ceil(size.x));
				int height=(int)Math.round(Math.ceil(size.y));
				image=BitmapUtils.decodeStreamScaled(FileUtils.openRawStream(context,this.resourceId),width,height);
				canvas.drawBitmap(this.applyBackground(image),origin,size,TextElement.getDefaultSection(),PictureStretch.psStretch,this.smooth);
				BitmapUtils.recycleBitmap(image);
			}
			else if (this.bitmap!=null)
			{
				canvas.drawBitmap(this.applyBackground(this.bitmap),origin,size,TextElement.getDefaultSection(),PictureStretch.psStretch,this.smooth);
				// Recycled only when this element owns the bitmap; the reference is dropped either
				// way.
				if (this.recycle)
					BitmapUtils.recycleBitmap(this.bitmap);
				this.bitmap=null;
			}
		}
		super.draw(context,canvas,text,thread);
	}

	/**
	 * True when any source is set. With a scale set, the scaled bitmap must also reach half a unit
	 * on both axes: a 1-pixel width at scale 0.4 gives 0.4 and reports false, as does any source
	 * whose bitmapSize is zero.
	 */
	@Override
	protected final boolean needsLayout()
	{
		boolean result=(this.text!=null)||(this.file!=null)||(this.resourceId!=0)||(this.bitmap!=null);
		if ((result)&&(this.scale!=null))
			result=!((this.bitmapSize.x*this.scale.x<0.5)||(this.bitmapSize.y*this.scale.y<0.5));
		return result;
	}

	/**
	 * Runs the base layout first. It then rebuilds drawSize from bitmapSize within the inner width
	 * and the height less padding, and finally grows rect.bottom by the drawn height.
	 */
	@Override
	protected final void layout(float width, float height, PointF minSize, TextContainer externalDocument, boolean computeHeight, boolean computeWidth, Point bandSize, String section, Thread cancellation, int pageNumber, boolean updateInnerWidth)
	{
		super.layout(width,height,minSize,externalDocument,computeHeight,computeWidth,bandSize,section,cancellation,pageNumber,updateInnerWidth);
		// drawSize is reused across layouts, so it is reset to zero; without a bitmap size it
		// stays zero.
		if (this.drawSize==null)
			this.drawSize=new PointF(0f,0f);
		else
			this.drawSize.set(0f,0f);
		float availableWidth=this.getInnerWidth();
		float availableHeight=this.subtractPadding(height);
		if ((this.bitmapSize.x>0)&&(this.bitmapSize.y>0))
		{
			this.drawSize.set(this.bitmapSize.x,this.bitmapSize.y);
			this.scaleType=PictureStretch.parse(this.scaleType);
			// Stretch with no scale fills the whole available area. With a scale it scales each
			// axis, then shrinks proportionally to fit the width and then the height; e.g. 200x100
			// at scale 2,1 is 400x100 and becomes 300x75 at available width 300.
			if (this.scaleType==PictureStretch.psStretch)
			{
				if (this.scale==null)
					this.drawSize.set(availableWidth,availableHeight);
				else
				{
					this.drawSize.set(this.drawSize.x*this.scale.x,this.drawSize.y*this.scale.y);
					if (this.drawSize.x>availableWidth)
						scaleHeightToWidth(this.drawSize.x,this.drawSize.y,availableWidth,this.drawSize);
					if (this.drawSize.y>availableHeight)
						scaleWidthToHeight(this.drawSize.x,this.drawSize.y,availableHeight,this.drawSize);
				}
			}
			else
			{
				boolean computed = false;
				// Proportional with a scale widens by the factor while keeping the ratio. Without
				// a scale it takes the full available width, so the width check below is skipped.
				if (this.scaleType==PictureStretch.psScaleProportional)
				{
					if (this.scale!=null)
						scaleHeightToWidth(this.drawSize.x,this.drawSize.y,this.drawSize.x*this.scale.x,this.drawSize);
					else
					{
						scaleHeightToWidth(this.drawSize.x,this.drawSize.y,availableWidth,this.drawSize);
						computed = true;
					}
				}
				if (!computed)
				{
					if (this.drawSize.x>availableWidth)
						scaleHeightToWidth(this.drawSize.x,this.drawSize.y,availableWidth,this.drawSize);
				}
				// Height is fitted only for proportional scaling or when computeWidth is set: a
				// 100x50 picture stretched to width 300 is 300x150, and with available height 120
				// it becomes 240x120.
				if ((this.drawSize.y>availableHeight)&&((this.scaleType==PictureStretch.psScaleProportional)||(computeWidth)))
					scaleWidthToHeight(this.drawSize.x,this.drawSize.y,availableHeight,this.drawSize);
			}
		}
		this.rect.bottom+=this.drawSize.y;
		// The inner width then matches the drawn width.
		if (updateInnerWidth)
			this.setInnerWidth(this.drawSize.x);
	}
}
