// Plain stand-in for the MapABC map SDK (no registry serves it): an offline reverse geocoder.
// With no map data it names a place by its coordinates: the Address it builds is a
// "StreetAndRoad" premises whose feature name is "lat,lng" (6 decimals).
// Coordinates out of range throw MapAbcException.
package com.mapabc.mapapi.geocoder;

import android.content.Context;
import android.location.Address;

import com.mapabc.mapapi.core.MapAbcException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Geocoder {

	public Geocoder(Context context, String apiKey) {
	}

	public List<Address> getFromLocation(double latitude, double longitude, int maxResults)
			throws MapAbcException {
		if (!(latitude >= -90 && latitude <= 90) || !(longitude >= -180 && longitude <= 180)) {
			throw new MapAbcException("coordinates out of range: " + latitude + "," + longitude);
		}
		List<Address> list = new ArrayList<Address>();
		if (maxResults > 0) {
			String name = String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
			Address address = new Address(Locale.getDefault());
			address.setPremises("StreetAndRoad");
			address.setAdminArea("");
			address.setFeatureName(name);
			list.add(address);
		}
		return list;
	}
}
