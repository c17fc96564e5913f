/*
 * Builds an FLAbuseReport Parse object that links a reported treasure to the reporting user.
 */
package com.pritaro.model;

import com.parse.ParseObject;
import com.parse.ParseUser;

public class FLAbuseReporter {

	private ParseObject mParseOject = new ParseObject("FLAbuseReport");
	
	public FLAbuseReporter() {
		
	}
	/**
	 * Sets the reporter to whoever is signed in at construction; setReporter can replace it.
	 */
	public FLAbuseReporter(Treasure _treasure) {
		this();
		mParseOject.put("reporter", ParseUser.getCurrentUser());
		setTreasure(_treasure);
	}
	
	public void setReporter(ParseUser _user) {
		mParseOject.put("reporter", _user);
	}
	
	public void setTreasure(Treasure _treasure) {
		mParseOject.put("treasure", _treasure.getParseObject());
	}
	
	/**
	 * Returns at once, and the save result is not observed.
	 */
	public void saveReport() {
		mParseOject.saveInBackground();
	}
}
