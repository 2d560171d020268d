/*
 * Callback handed a list of Address objects together with an initiating Thread.
 */
package de.zentedor.tools.ui.fragment;

public interface AddressListener
{
	void onAddresses(Thread initiator, java.util.List <android.location.Address> addresses);
}
