/*
 * Runs a reverse geocode of one location on its own thread and hands the address list to an
 * AddressListener. The constructor registers the thread with InterruptRegistry, run() geocodes
 * through AddressXml.geocode and calls the listener only if not interrupted, and the overridden
 * interrupt() removes the registration.
 */
package app.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import app.util.InterruptRegistry;
import app.util.ListenerThread;

import de.zentedor.tools.ui.fragment.AddressListener;

import java.util.ArrayList;
import java.util.List;

public final class AddressLookupTask extends ListenerThread {
	private final int maxResults;
	private final AddressListener callback;
	private final Context context;
	private final Location location;

	public AddressLookupTask(Context context, Location location, int maxResults, AddressListener callback) {
		this.context = context;
		this.location = location;
		this.maxResults = maxResults;
		this.callback = callback;
		InterruptRegistry.register(this, context);
	}

	@Override
	public final void interrupt() {
		super.interrupt();
		InterruptRegistry.unregisterThread(this);
	}

	@Override
	public final void run() {
		super.run();
		List<Address> addresses = null;
		if (!this.isInterrupted()) {
			addresses = AddressXml.geocode(this.context, this.location, this.maxResults);
		} else {
			addresses = new ArrayList<>();
		}
		if (this.callback != null && !this.isInterrupted()) {
			this.callback.onAddresses(this, addresses);
		}

		// Ending with interrupt() removes the registry entry added in the constructor, so a
		// finished task does not stay registered.
		interrupt();
	}
}
