/*
 * Lists the pipe and package drawing pieces. Each piece carries an image resource id, a width and
 * height, an x/y offset and an anchor flag, all read back through final getters. findEnum maps a
 * constant back to one of values().
 */
package de.zentedor.dehoust.app.pipe;

import app.util.EnumUtil;

import de.zentedor.dehoust.app.R;

public enum PipeType {
    /**
     * ptNone has no image, zero size and no offset. Only the two start pieces are anchors. The
     * end, extension and both deflection pieces set offsetX to minus their width, for example
     * ptMainPackageEnd is 125 wide with offsetX -125. The two pipes are 1 unit thick in one
     * direction and have no offset.
     */
    ptNone(0, 0, 0, 0, 0, false),
    ptMainPackageStart(R.raw.png_tankdesign_pipe_hp_start, 250, 250, 0, 0, true),
    ptMainPackageEnd(R.raw.png_tankdesign_pipe_hp_end, 125, 250, -125, 0, false),
    ptMainToDeflectionPackageStart(R.raw.png_tankdesign_pipe_hp_start_up, 400, 250, 100, 0, true),
    ptExtensionPackage(R.raw.png_tankdesign_pipe_ep_middle, 125, 250, -125, 0, false),
    ptDeflectionPackageUp(R.raw.png_tankdesign_pipe_up_up, 250, 250, -250, 0, false),
    ptDeflectionPackageBottom(R.raw.png_tankdesign_pipe_up_bottom, 250, 250, -250, 0, false),
    ptPipeHorizontal(R.raw.png_tankdesign_pipe_rohr_h, 1, 250, 0, 0, false),
    ptPipeVertical(R.raw.png_tankdesign_pipe_rohr_v, 250, 1, 0, 0, false);
    
    private final int height;
    private final boolean isAnchor;
    private final int offsetX;
    private final int offsetY;
    private final int resourceId;
    private final int width;

    /**
     * Arguments follow the order each constant lists them: resource, width, height, offsetX,
     * offsetY, then the anchor flag stored as isAnchor.
     */
    PipeType(int resourceId, int width, int height, int offsetX, int offsetY, boolean anchored) {
        this.resourceId = resourceId;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.isAnchor = anchored;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getOffsetX() {
        return this.offsetX;
    }

    public final int getOffsetY() {
        return this.offsetY;
    }

    public final boolean isAnchor() {
        return this.isAnchor;
    }

    public final int getResourceId() {
        return this.resourceId;
    }

    /**
     * Resolves the given constant through the shared enum lookup in EnumUtil.
     */
    public static final PipeType findEnum(PipeType pipeType) {
        return EnumUtil.findByOrdinalOf(values(), pipeType);
    }
}
