/*
 * Activity codes and display labels; the integer code is what TUGooglePlayActivityDetectionResults
 * sends as the activity extra.
 */
package com.pritavex.utilities.googleplayservices;

public enum TUGooglePlayActivityENUM
{
	UNKNOWN				(0, "Unknown"),
	STILL				(1, "Still"),
	WALKING				(2, "Walking"),
	RUNNING				(3, "Running"),
	IN_VEHICLE			(4, "In Vehicle"),
	ON_BICYCLE			(5, "On Bicycle"),
	ON_FOOT				(6, "On Foot"),
	TILTING				(7, "Tilting");
	 
	int activity = 0;
	String name = "";
	
	TUGooglePlayActivityENUM(int activity, String name)
	{
		this.activity = activity;
		this.name = name;
	}
	
	/**
	 * The static form of getTheActivity; a null argument throws NullPointerException.
	 */
	public static int getTheActivity(TUGooglePlayActivityENUM activity)
	{
		return activity.activity;
	}
	
	public int getTheActivity()
	{
		return activity;
	}
	
	public String getTheName()
	{
		return name;
	}
}
