/*
 * Serializable bean holding one reading: device id, area code, event time and the "elec" value,
 * all strings that default to empty rather than null, filled by HplcEleServiceImpl and serialized
 * to JSON.
 */
package com.grid.datacenter.model;

import java.io.Serializable;

public class Electric implements Serializable {
	private String id = "";
	private String areaCod = "";
	private String eventTime = "";
	private String elec = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAreaCod() {
		return areaCod;
	}

	public void setAreaCod(String areaCod) {
		this.areaCod = areaCod;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public String getElec() {
		return elec;
	}

	public void setElec(String elec) {
		this.elec = elec;
	}

}
