package stubs.geo;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's geocoder backend (a network service on a phone), which Robolectric does not
 * provide: its own shadow answers every Geocoder instance with an empty list unless the test reaches that
 * very instance. Register it with {@code @Config(shadows = ShadowGeocoderData.class)}. Reverse lookups are
 * answered from stubs/data/geo/addresses.txt (lines "latitude;longitude;street;postal code;city"): the
 * entries nearest to the requested position, at most maxResults of them.
 */
@Implements(Geocoder.class)
public class ShadowGeocoderData {
	static final String DATA = "stubs/data/geo/addresses.txt";

	@Implementation
	protected List<Address> getFromLocation(final double latitude, final double longitude, final int maxResults) throws IOException {
		final List<String[]> rows = new ArrayList<>();
		for (final String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split(";"));
			}
		}
		rows.sort(Comparator.comparingDouble(r -> distance(latitude, longitude, Double.parseDouble(r[0]), Double.parseDouble(r[1]))));
		final List<Address> result = new ArrayList<>();
		for (int i = 0; i < rows.size() && i < maxResults; i++) {
			final String[] r = rows.get(i);
			final Address a = new Address(Locale.getDefault());
			a.setLatitude(Double.parseDouble(r[0]));
			a.setLongitude(Double.parseDouble(r[1]));
			a.setAddressLine(0, r[2]);
			a.setThoroughfare(r[2]);
			a.setPostalCode(r[3]);
			a.setLocality(r[4]);
			result.add(a);
		}
		return result;
	}

	private static double distance(final double lat1, final double lon1, final double lat2, final double lon2) {
		final double dLat = lat1 - lat2;
		final double dLon = (lon1 - lon2) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		return dLat * dLat + dLon * dLon;
	}
}
