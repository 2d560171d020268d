/*
 * Supplies a Rect through getAdapterChildPadding; implementers decide its values.
 */
package de.zentedor.tools.ui.fragment;

public interface AdapterPaddingProvider
{
	android.graphics.Rect getAdapterChildPadding();
}
