/*
 * Package-private class with no members or behaviour.
 */
package de.zentedor.tools.ui;

class EmptyHolder {
}
