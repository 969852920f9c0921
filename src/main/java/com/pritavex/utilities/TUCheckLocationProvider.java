/*
 * Reads the allowed location providers from secure settings and, when the network provider is off,
 * shows an alert offering to open the location source settings screen. It needs an Activity
 * because it both builds the dialog and starts the settings activity from it.
 */
package com.pritavex.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.provider.Settings.Secure;

/** A class that checks Android location provider settings
  */
public class TUCheckLocationProvider {
	/**
	 * With providers "gps,network" neither branch matches and no dialog appears; "gps" alone gives
	 * the GPS-only warning; a string naming neither gives the no-services warning.
	 */
	public static void warn(final Activity context) {

    	String locationProviders =
    			Secure.getString(context.getContentResolver(), Secure.LOCATION_PROVIDERS_ALLOWED);
    			if (locationProviders.contains(LocationManager.GPS_PROVIDER) & !locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
    		    	// Ask the user if they want to launch the settings dialog
    		    	// If they click yes, launch it.
    		    	AlertDialog.Builder dialog = new AlertDialog.Builder(context)
    		        .setMessage("Only GPS Enabled")
    		        .setPositiveButton("Enable Location Services", new DialogInterface.OnClickListener() {
    		            public void onClick(DialogInterface d, int id) {
    		            	// Opens the system location source settings screen from the given
    		            	// activity.
    		            	context.startActivity(new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    		            }
    		        })
    		        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
    		            public void onClick(DialogInterface dialog, int id) {
    		                // Cancel closes the dialog without opening settings.
    		                dialog.cancel();
    		            }
    		        });

    		    	// Builds and shows in one step; the method returns without waiting for the
    		    	// user's choice.
    		    	dialog.create().show();

    			}
    			else if (!(locationProviders.contains(LocationManager.GPS_PROVIDER) | locationProviders.contains(LocationManager.NETWORK_PROVIDER))) {
    				// Ask the user if they want to launch the settings dialog
    				// If they click yes, launch it.
    				AlertDialog.Builder dialog = new AlertDialog.Builder(context)
    					.setMessage("No Location Services Enabled")
    					.setPositiveButton("Enable Location Services", new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface d, int id) {
    							// Same settings screen as the GPS-only branch.
    							context.startActivity(new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    						}
    					})
    						.setNegativeButton("Close", new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int id) {
    								dialog.cancel();
    							}
    						});

    					dialog.create().show();
    			}
	 }
}
