/*
 * Wraps a Parse object of class FLAppSetting and reads the help URL and the free in-app flag from
 * it. The no-argument constructor makes a new unsaved object, whose getId stays null until it is
 * saved.
 */
package com.pritaro.model;

import com.parse.ParseObject;

public class AppSetting {

	private ParseObject parseObject = null;
	
	public AppSetting(ParseObject parseObject) {
		this.parseObject = parseObject;
	}
	
	public AppSetting() {
		this.parseObject = new ParseObject("FLAppSetting");
	}
	
	public String getId() {
		return parseObject.getObjectId();
	}
	
	public ParseObject getParseObject() {
		return parseObject;
	}

	public String getHelpURL() {
		return this.parseObject.getString("helpURL");
	}
	
	public Boolean getFreeInApp() {
		return this.parseObject.getBoolean("freeInApp");
	}
}
