/*
 * Plain value holder for one gpsinfo row: the database id and six strings that mirror the table's
 * text columns. GPSInfoService builds it from cursor rows with the seven-argument constructor and
 * reads its getters when inserting. Every field can be changed through its setter.
 */
package com.normelor.android.iohawk.sports;

public class GPSInfo {
	/**
	 * Database key. It stays null for objects built by the six-argument or empty constructor until
	 * setId is called.
	 */
	private Integer gpsinfoid;
	private String location;
	private String timeInterval;
	private String distance;
	private String time;
	private String topspeed;
	private String avgspeed;
	
	/**
	 * For records not yet stored. The id is left null because insert does not write it and the
	 * table numbers rows itself.
	 */
	public GPSInfo(String location, String timeInterval, String distance,String time,String topspeed,String avgspeed) {
		super();
		this.location = location;
		this.timeInterval = timeInterval;
		this.distance = distance;
		this.time = time;
		this.topspeed = topspeed;
		this.avgspeed = avgspeed;
		
	}

	public GPSInfo(){

	}

	/**
	 * For rows read back from the table, with the id taken from the gpsinfoid column.
	 */
	public GPSInfo(Integer gpsinfoid, String location, String timeInterval, String distance, String time, String topspeed,String avgspeed){

		this.gpsinfoid = gpsinfoid;
		this.location = location;
		this.timeInterval = timeInterval;
		this.distance = distance;
		this.time = time;
		this.topspeed = topspeed;
		this.avgspeed = avgspeed;

	}

	public Integer getId() {
		return gpsinfoid;
	}

	public void setId(Integer gpsinfoid) {
		this.gpsinfoid = gpsinfoid;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(String timeInterval) {
		this.timeInterval = timeInterval;
	}
	
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getTopspeed() {
		return topspeed;
	}
	public String getAvgspeed() {
		return avgspeed;
	}
	
	public void setTopspeed(String topspeed) {
		this.topspeed = topspeed;
	}
	
	public void setAvgspeed(String avgspeed) {
		this.avgspeed = avgspeed;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Null fields print as the text null.
	 */
	@Override
	public String toString() {
		return "GPSInfo [gpsinfoid=" + gpsinfoid + ", location=" + location + ", timeInterval=" + timeInterval
				+ ", distance=" + distance + ", time=" + time + ", topspeed=" + topspeed + ", avgspeed=" + avgspeed + "]";
	}
}
