/*
 * Holds a list of stations under the "dcs" and "dco" element names and creates an empty Station
 * for each entry. Stations whose first device is a graywater system are dropped.
 */
package de.zentedor.dehoust.app.connect;

import api.loader.XmlList;
import de.zentedor.dehoust.app.connect.types.DkvType;
import de.zentedor.dehoust.app.question.Device;
import de.zentedor.dehoust.app.question.Station;

public final class DcsRecordGroup extends XmlList<Station> {
	
	public DcsRecordGroup()	{
		super("dcs", "dco");
	}

	@Override
	protected final boolean accept(Station item) {
		boolean result = true;
		Device device = item.getFirstDevice();
		// A station with no device is kept if the base check accepts it.
		if (device != null) {
			result = device.getPumpType() != DkvType.DCDKVGraywaterSystem;
		}
		return result && super.accept(item);
	}

	@Override
	protected Station newItem() {
		return new Station();
	}
}
