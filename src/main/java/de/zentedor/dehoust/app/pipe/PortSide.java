/*
 * Lists the sides a port can take: none, left, top, right or bottom.
 */
package de.zentedor.dehoust.app.pipe;

public enum PortSide {
    psNone,
    psLeft,
    psTop,
    psRight,
    psBottom
}
