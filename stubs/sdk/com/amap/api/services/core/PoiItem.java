// Stand-in for the AMap search SDK's point of interest (com.amap.api.services.core.PoiItem): the
// title, telephone and distance (metres) that the garage list shows.
package com.amap.api.services.core;

public class PoiItem {
	private final String title;
	private final String tel;
	private final int distance;

	public PoiItem(String title, String tel, int distance) {
		this.title = title;
		this.tel = tel;
		this.distance = distance;
	}

	public String getTitle() {
		return title;
	}

	public String getTel() {
		return tel;
	}

	public int getDistance() {
		return distance;
	}
}
