// Stand-in for the Baidu map search server's data: the places of /places.json (class path), shared by the search and location stand-ins.
package com.baidu.mapapi.search.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.baidu.mapapi.model.LatLng;

public class PlaceTable {

	private static List<PoiInfo> sPlaces;

	/** All places, in file order (read once). */
	public static synchronized List<PoiInfo> all() {
		if (sPlaces == null) {
			sPlaces = new ArrayList<PoiInfo>();
			try {
				InputStream in = PlaceTable.class.getResourceAsStream("/places.json");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				JSONArray array = new JSONArray(out.toString("UTF-8"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					PoiInfo info = new PoiInfo();
					info.name = o.getString("name");
					info.address = o.getString("address");
					info.city = o.getString("city");
					info.location = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
					sPlaces.add(info);
				}
			} catch (Exception e) {
				throw new RuntimeException("places.json", e);
			}
		}
		return sPlaces;
	}

	/** All places, nearest to the point first. */
	public static List<PoiInfo> nearest(final LatLng point) {
		List<PoiInfo> list = new ArrayList<PoiInfo>(all());
		Collections.sort(list, new Comparator<PoiInfo>() {
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(distance(point, a.location), distance(point, b.location));
			}
		});
		return list;
	}

	/** Equirectangular distance in metres. */
	public static double distance(LatLng p, LatLng q) {
		double x = Math.toRadians(q.longitude - p.longitude)
				* Math.cos(Math.toRadians((p.latitude + q.latitude) / 2));
		double y = Math.toRadians(q.latitude - p.latitude);
		return Math.sqrt(x * x + y * y) * 6371000;
	}
}
