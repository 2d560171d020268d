package de.zentedor.dehoust.app.pipes;

import app.util.Polygon;

import de.zentedor.dehoust.app.base.Pipe;
import de.zentedor.dehoust.app.pipe.PipeType;

/** Rectangular shape whose size comes from its style. */
final class BoxShape extends Pipe {

    /** Create the shape.	<br>
     *  The location is set later. <br>
     *  @param pipeStyle Dimensions for width/height and offsets */
    BoxShape(PipeType pipeStyle) {
        super(pipeStyle);
    }

    protected final PipeType getStyle() {
        return this.pipeSpec;
    }

    protected final Polygon getPath() {
        return shapes;
    }

    /** Generate the rectangle; a negative length takes the width of the style.	 */
    private void drawBox(float centerX, float centerY, float aLength, boolean horizontal)
    {
        // The given length is stored even when it is negative, so the default box leaves length at
        // -1.
        float w = this.length = aLength;
        if (aLength < 0) {
            w = this.getStyle().getWidth();
        }
        float h = this.getStyle().getHeight();
        // Use the left border as reference
        float left = centerX + (this.getStyle().getOffsetX() * (horizontal ? -1 : 1))/2 - w/2;
        float top = centerY + (this.getStyle().getOffsetY() * (horizontal ? -1 : 1))/2 - h/2;

        float right = left + w;
        float bottom = top + h;

        // Replaces any earlier outline with four corners, starting top-left and going right, down,
        // then left.
        shapes.clear();
        shapes.add(left, top);
        shapes.add(right, top);
        shapes.add(right, bottom);
        shapes.add(left, bottom);
    }

    protected final void drawDefaultBox(float centerX, float centerY, boolean horizontal) {
        this.drawBox(centerX, centerY, -1, horizontal);
    }
}
