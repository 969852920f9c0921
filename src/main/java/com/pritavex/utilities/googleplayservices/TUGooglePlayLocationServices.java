package com.pritavex.utilities.googleplayservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TUUtilityFunctions;

/**
 * Uses Google Play services to obtain a location whenever possible.
 */
public class TUGooglePlayLocationServices implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Client used to connect to Google Play Services.
     */
    private static GoogleApiClient googleApiClient = null;
    /**
     * Last known location.
     */
    private static Location lastLocation = null;
	/**
	 * Last known latitude.
	 */
	private static double lastKnownLat = TUException.getDefaultErrorCode();
	/**
	 * Last known longitude.
	 */
	private static double lastKnownLng = TUException.getDefaultErrorCode();
	/**
	 * Last known altitude in meters.
	 */
	private static double lastKnownAltitude = TUException.getDefaultErrorCode();
	
	/**
	 * Last known speed in meters / sec.
	 */
	private static double lastKnownSpeed = TUException.getDefaultErrorCode();
	
	/**
	 * Last known bearing in degrees.
	 */
	private static double lastKnownBearing = TUException.getDefaultErrorCode();
	
	/**
	 * Last known horizontal accuracy in meters.
	 */
	private static double lastKnownHorizontalAccuracy = TUException.getDefaultErrorCode();
	
	/**
	 * Last known vertical accuracy in meters.
	 */
	private static double lastKnownVerticalAccuracy = TUException.getDefaultErrorCode();
    /**
     * Boolean marking whether or not the phone is connecting.
     */
    private static boolean isConnecting = false;
    /**
     * Boolean marking whether or not the phone is connected.
     */
    private static boolean isConnected = false;
    /**
     * Context used to create the TUGooglePlayLocationServices.
     */
    private Context ctx = null;
	/**
	 * Location request for Google Play Services.
	 */
	private LocationRequest mLocationRequest = new LocationRequest();
    /**
     * Boolean marking if the device is requesting location updates.
     */
    private boolean mRequestingLocationUpdates = false;
    /**
     * Last location change
     */
    private long lastLocationChange = 0;
	private final static String TAG = "TUGooglePlayLocationServices"; 

    //Settings
	/**
	 * Update distance.
	 */
	private long updateDistance = 20;
	/**
	 * Update time.
	 */
	private long updateTime = 10000;
	/**
	 * Location request type.
	 */
	private TULocationRequestType requestType = TULocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;

	/**
	 * Enumeration to simplify Google Play Services values.
	 */
	public enum TULocationRequestType {
		/**
		 * Location request priority balanced power and accuracy.
		 */
		PRIORITY_BALANCED_POWER_ACCURACY(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),

		/**
		 * Location request priority high accuracy.
		 */
		PRIORITY_HIGH_ACCURACY(LocationRequest.PRIORITY_HIGH_ACCURACY),

		/**
		 * Location request priority low power.
		 */
		@SuppressWarnings("unused")
		PRIORITY_LOW_POWER(LocationRequest.PRIORITY_LOW_POWER);
		/**
		 * Integer value of the TULocationRequestType.
		 */
		private final int requestPriority;

		/**
		 * Constructor to initialize the TULocationRequestType.
		 * @param priority Integer version of the TULocationRequestType.
		 */
		private TULocationRequestType(int priority) {
			this.requestPriority = priority;
		}

		/**
		 * Returns the TULocationRequestType that corresponds to the priority integer passed in.
		 * @param priority Integer to find a corresponding TULocationRequestType for.
		 * @return Corresponding TULocationRequestType.
		 */
		public static TULocationRequestType getRequestType(int priority) {
			// Each constant's priority maps back to it; any other value falls back to balanced.
			switch (priority) {
				case LocationRequest.PRIORITY_HIGH_ACCURACY:
					return PRIORITY_HIGH_ACCURACY;
                case LocationRequest.PRIORITY_LOW_POWER:
                    return PRIORITY_LOW_POWER;
				case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:
					return PRIORITY_BALANCED_POWER_ACCURACY;
				default:
					return PRIORITY_BALANCED_POWER_ACCURACY;
			}
		}

		/**
		 * Returns the priority of this TULocationRequestType.
		 * @return The priority of this TULocationRequestType.
		 */
		public int getLocationRequestPriority() {
			return this.requestPriority;
		}

		/**
		 * Returns this TULocationRequestType.
		 * @return This TULocationRequestType.
		 */
		public TULocationRequestType getRequestType() {
			// Round-trips through the switch, so this returns this constant only while the switch
			// covers its priority.
			return getRequestType(this.requestPriority);
		}
	};
	
	/**
	 * Creates the locationRequest.
	 */
	private void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		// The fastest interval equals the interval, so updates arrive no more often than
		// updateTime ms. updateDistance in meters is a further minimum movement.
		mLocationRequest.setInterval(updateTime);
		mLocationRequest.setFastestInterval(updateTime);
		mLocationRequest.setSmallestDisplacement(updateDistance);
		mLocationRequest.setPriority(requestType.getLocationRequestPriority());
	}
	
	/**
	 * Returns a string of the latitude, longitude, altitude, horizontal accuracy, and vertical accuracy.
	 * @return latitude, longitude, altitude, horizontal accuracy, and vertical accuracy.
	 */
	public static String getFormatedLastKnownLocationInfo() {
		// Values follow the same order as the broadcast array. Missing values appear as the error
		// or test-not-performed codes.
		return "[" + getLastKnownLatitude() + ","+getLastKnownLongitude() + "," + getLastKnownAltitude() + "," + getLastKnownHorizontalAccuracy() + "," + getLastKnownVerticalAccuracy() + "]";
	}
	
	/**
	 * Returns a string of the speed, bearing
	 * @return speed, bearing
	 */
	public static String getFormatedLastKnownSpeedDirectionInfo() {
		return "[" + getLastKnownSpeed() + "," + getLastKnownBearing() + "]";
	}
	
	/**
	 * Returns the last known altitude. If altitude was not provided this will return the test not performed code.
	 * @return the last known altitude.
	 */
	public static double getLastKnownAltitude() {
		return lastKnownAltitude;
	}
	
	/**
	 * Returns the last known bearing. If bearing was not provided this will return the test not performed code.
	 * @return lastKnownBearing the last known bearing.
	 */
	public static double getLastKnownBearing() {
		return lastKnownBearing;
	}
	
	/**
	 * Returns the last known horizontal accuracy. If horizontal accuracy was not provided this will return the test not performed code.
	 * @return last known horizontal accuracy.
	 */
	public static double getLastKnownHorizontalAccuracy() {
		return lastKnownHorizontalAccuracy;
	}
	
	/**
	 * Returns the last known latitude.
	 * @return the last known latitude.
	 */
	public static double getLastKnownLatitude() {
		return lastKnownLat;
	}
	
	/**
	 * Returns the last known longitude.
	 * @return the last known longitude.
	 */
	public static double getLastKnownLongitude() {
		return lastKnownLng;
	}
	
	/**
	 * Returns the last known speed. If speed was not provided this will return the test not performed code.
	 * @return the last known speed.
	 */
	public static double getLastKnownSpeed() {
		return lastKnownSpeed;
	}	
	
	/**
	 * Returns the last known vertical accuracy.
	 * @return the last known vertical accuracy.
	 */
	@SuppressWarnings("unused")
	public static double getLastKnownVerticalAccuracy() {
		return lastKnownVerticalAccuracy;
	}
	
    /**
     * Returns the connected status.
     * @return connected status.
     */
    public static boolean isConnected() {
        // Falls back to the static flag when the client throws. IncompatibleClassChangeError is
        // what the runtime raises when GoogleApiClient's binary shape (class or interface) differs
        // from what this code was built against.
        try {
            if (googleApiClient == null) {
                return false;
            } else {
            	return googleApiClient.isConnected();
            }
        } catch (Exception e) {
            return isConnected;
        } catch(IncompatibleClassChangeError e) {
        	return isConnected;
        }
    }
    
    /**
     * Returns the connecting status.
     * @return connecting status.
     */
    public static boolean isConnecting() {
        // Uses the same fallback as isConnected(): the static flag answers whenever the client
        // call throws.
        try {
            if (googleApiClient == null) {
                return false;
            } else {
                return googleApiClient.isConnecting();
            }
        } catch (Exception e) {
            return isConnecting;
        } catch (IncompatibleClassChangeError i) {
        	return isConnecting;
        }
    }

	/**
	 * Whether or not the location lies inside the given latitude / longitude bounds.
	 * @param location Location to check.
	 * @param min_latitude min latitude.
	 * @param min_longitude min longitude.
	 * @param max_latitude max latitude.
	 * @param max_longitude max longitude.
	 * @return Whether or not the location lies inside the bounds.
	 */
	public static boolean locationInRange(Location location, double min_latitude, double min_longitude, double max_latitude, double max_longitude) {
		// Bounds are inclusive. There is no wrap at ±180, so a box with min_longitude greater than
		// max_longitude never matches.
		boolean in_range = min_latitude <= location.getLatitude() && location.getLatitude() <= max_latitude;
		in_range &= min_longitude <= location.getLongitude() && location.getLongitude() <= max_longitude;
		return in_range;
	}

    /**
     * Sends the location change broadcast to anyone who is listening.
     */
    private void sendLocationChangeBroadcast() {
        Intent intent = new Intent();
        intent.setAction(com.pritavex.utilities.TUSDKCallbacks.getLocationChangedAction());
        // Receivers read this array by position: latitude, longitude, altitude, horizontal
        // accuracy, vertical accuracy.
        intent.putExtra(com.pritavex.utilities.TUSDKCallbacks.getLocationChangedExtra(), new double[]{
        	getLastKnownLatitude(), getLastKnownLongitude(), getLastKnownAltitude(), getLastKnownHorizontalAccuracy(), getLastKnownVerticalAccuracy()
        });
        // LocalBroadcastManager delivers only to receivers inside this process.
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }
    
    /**
     * Requests location updates.
     */
    private void startLocationUpdates() {
        try {
            if(!isConnected()) {
            	if(!isConnecting()) {
            		// The fields are read here before connectToLocationServicesAndStart runs
            		// stopLocationUpdates(), which clears mRequestingLocationUpdates. The caller's
            		// wish is captured first and then restored from the argument.
            		connectToLocationServicesAndStart(ctx,this.mRequestingLocationUpdates,(int) this.updateDistance, (int) this.updateTime, this.requestType);
            	}
            } else {
            	if (mRequestingLocationUpdates) {
            		// Needs a connected client and the mLocationRequest built in
            		// buildGoogleApiClient. This listener receives the results in
            		// onLocationChanged.
            		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns if the Latitude and Longitude is inside the domain of acceptable values
     * @param latitude the latitude
     * @param longitude the longitude
     * @return true if valid
     */
    public static boolean validLatitudeAndLongitude(double latitude, double longitude) {
        // Bounds are inclusive, so exactly ±90 and ±180 count as valid.
        return -90.0 <= latitude && latitude <= 90.0 && -180.0 <= longitude && longitude <= 180.0;
    }

    /**
     * Returns if the Location is inside the domain of acceptable values
     * @param loc the location
     * @return true if valid
     */
    public static boolean validLocation(Location loc) {
        return validLatitudeAndLongitude(loc.getLatitude(), loc.getLongitude());
    }

    /**
     * Builds the GoogleApiClient.
     */
    protected synchronized void buildGoogleApiClient() {
        try {
        	Log.i(TAG, "Building GoogleApiClient");
        	// Cleared because the static flag is the fallback answer of isConnected(). A new
        	// client must not inherit the old client's state.
        	TUGooglePlayLocationServices.isConnected = false;
            googleApiClient = new GoogleApiClient.Builder(ctx)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            // The request is only rebuilt here. Values from setMinTime, setMinDistance and
            // setLocationRequestType reach Play Services only on the next connect.
            createLocationRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the connection to Google Play Services.
     * @param ctx Application context to use.
     * @param mRequestingUpdates Whether or not to request location updates.
     */
    public void connectToLocationServicesAndStart(Context ctx, boolean mRequestingUpdates, int updateDistance, int updateTime, TULocationRequestType request_type) {
    	// Set before the permission check. Only onConnected or onConnectionFailed clear it, so it
    	// remains true when neither location permission is granted.
    	TUGooglePlayLocationServices.isConnecting = true;
        try {
            this.ctx = ctx;
            if(googleApiClient != null) {
                // Disconnects and nulls the shared static client, and resets
                // mRequestingLocationUpdates. For that reason the settings below must be assigned
                // after this call.
                stopLocationUpdates();
            }

            mRequestingLocationUpdates = mRequestingUpdates;
            this.updateTime = updateTime;
            this.updateDistance = updateDistance;
            this.requestType = request_type;

            // Either fine or coarse permission is enough. With neither, no client is built and
            // nothing connects.
            if(!TUUtilityFunctions.advancedCheckforPermission(ctx, "android.permission.ACCESS_FINE_LOCATION") && !TUUtilityFunctions.advancedCheckforPermission(ctx, "android.permission.ACCESS_COARSE_LOCATION")) {
            	Log.w(TAG, "No Location permissions enabled.");
            } else {
                buildGoogleApiClient();
                if(!isConnected()) {
                    // Connecting is asynchronous. Updates start from onConnected, or the failure
                    // arrives in onConnectionFailed.
                    googleApiClient.connect();
                } else {
                    if (mRequestingLocationUpdates) {
                        startLocationUpdates();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the last location.
     * @return the last location known by the TUGooglePlayLocationServices.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Gets the location request type.
     * @return the location request type.
     */
    public TULocationRequestType getLocationRequestType() {
        return requestType;
    }

    /**
     * Gets the minimum distance between location updates.
     * @return minimum distance between location updates.
     */
    public long getMinDistance() {
        return updateDistance;
    }

    /**
     * Gets the minimum time between location updates.
     * @return minimum time between location updates.
     */
    public long getMinTime() {
        return updateTime;
    }

    /**
     * Returns whether or not location updates are being requested.
     * @return status requesting location updates.
     */
    public boolean isRequestLocationUpdates() {
        return mRequestingLocationUpdates;
    }

    /**
     * Called when we actually connect to Google Play Services.
     *
     * @param bundle Bundle sent from Google Play Services.
     */
    @Override
    public void onConnected(Bundle bundle) {
        try {
        	Log.i(TAG, "Connected");
            TUGooglePlayLocationServices.isConnecting = false;
        	TUGooglePlayLocationServices.isConnected = true;
            Intent intent = new Intent();
            intent.setAction(TUSDKCallbacks.getLocationServiceConnected());
            // The connected broadcast goes out before the first location is stored, so receivers
            // cannot rely on a location being available yet.
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
			// updateLocation ignores a null location, so the stored values stay unchanged when no
			// last location is available.
			updateLocation(LocationServices.FusedLocationApi.getLastLocation(googleApiClient));

            if (mRequestingLocationUpdates) {
                startLocationUpdates();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Called when the connection fails. Tries to resolve the connection error if possible.
     * 
     * @param connectionResult Result of the connection. If this result is resolvable and the context
     * 		is an Activity, the resolution is started.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    	Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    	TUGooglePlayLocationServices.isConnecting = false;

    	if(connectionResult.hasResolution()) {
            try {
                // A resolution can only be started from an Activity. With any other context the
                // failure is just logged and nothing retries.
                if(ctx instanceof Activity) {
                    Log.v(TAG, "failed but starting resolution");
                    // 9000 is the request code the Activity receives in onActivityResult for this
                    // resolution.
                    connectionResult.startResolutionForResult((Activity)ctx, 9000);
                } else {
                    Log.v(TAG, "failed and not starting resolution");
                }
            } catch (IntentSender.SendIntentException e) {
            	Log.v(TAG, "failed and error trying to find resolution");
            }
        } else {
        	Log.v(TAG, "failed and no resolution");
        }
    }

    /**
     * Notifies the TUGooglePlayLocationServices that the connection has been suspended.
     *
     * @param cause Unused integer.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    	Log.i(TAG, "Connection suspended");
        // Reconnects the same shared client. The listener and the request stay as they were.
        googleApiClient.connect();
    }

    /**
     * Updates the stored location when a new location arrives.
     *
     * @param location New location.
     */
    @Override
    public void onLocationChanged(Location location) {
        updateLocation(location);
    }

    /**
     * Sets the location request type. Default is Balanced.
     * @param type preferred location request type.
     */
    public void setLocationRequestType(TULocationRequestType type) {
        this.requestType = type;
    }

    /**
     * Sets the minimum distance between location updates.
     * @param minDistance minimum distance between location updates.
     */
    public void setMinDistance(long minDistance) {
        this.updateDistance = minDistance;
    }

    /**
     * Sets the preferred minimum time between location updates.
     * @param minTime preferred minimum time between location updates.
     */
    public void setMinTime(long minTime) {
        this.updateTime = minTime;
    }

    /**
     * Turns off location updates.
     */
    public void stopLocationUpdates() {
        try {
            // Cleared even when not connected, so a later connect only requests updates if asked
            // again.
            mRequestingLocationUpdates = false;
            if(isConnected()) {
                // Updates are removed while the client is still connected, before disconnecting.
                // Nulling the client makes isConnected() report false and forces the next connect
                // to build a new one.
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                googleApiClient.disconnect();
                googleApiClient = null;
            } else if(isConnecting()) {
                // A client still connecting has no updates yet; it is disconnected all the same.
                googleApiClient.disconnect();
                googleApiClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the current location to the passed in location.
     * 
     * @param location Location to set as the current location.
     */
    protected synchronized void updateLocation(Location location) {
    	// A null location is ignored, and all previously stored values are kept.
    	if(location != null) {
	    	try {
                long now = System.currentTimeMillis();
		    	lastLocation = location;
                // Out-of-range coordinates are stored as the test-not-performed code, but
                // lastLocation still keeps the raw location.
                if(lastLocation.getLatitude() >= -90.0 && lastLocation.getLatitude() <= 90.0) {
                    lastKnownLat = lastLocation.getLatitude();
                } else {
                    lastKnownLat = TUException.getDefaultTestNotPerformedCode();
                }
                if(lastLocation.getLongitude() >= -180.0 && lastLocation.getLongitude() <= 180.0) {
                    lastKnownLng = lastLocation.getLongitude();
                } else {
                    lastKnownLng = TUException.getDefaultTestNotPerformedCode();
                }
		    	// Each optional field falls back to the test-not-performed code when the fix lacks
		    	// it. Values from an earlier fix are never kept.
		    	if(lastLocation.hasAltitude()) {
		    		lastKnownAltitude = lastLocation.getAltitude();
		    	} else {
		    		lastKnownAltitude = TUException.getDefaultTestNotPerformedCode();
		    	}
		    	if(lastLocation.hasSpeed()) {
		    		lastKnownSpeed = lastLocation.getSpeed();
		    	} else {
		    		lastKnownSpeed = TUException.getDefaultTestNotPerformedCode();
		    	}
		    	if(lastLocation.hasBearing()) {
		    		lastKnownBearing = lastLocation.getBearing();
		    	} else {
		    		lastKnownBearing = TUException.getDefaultTestNotPerformedCode();
		    	}
		    	if(lastLocation.hasAccuracy()) {
		    		lastKnownHorizontalAccuracy = lastLocation.getAccuracy();
		    	} else {
		    		lastKnownHorizontalAccuracy = TUException.getDefaultTestNotPerformedCode();
		    	}

                //Only broadcast if at least updateTime - 1 second has passed since the last broadcast
                if(now - lastLocationChange >= updateTime - 1000) {
                    lastLocationChange = now;
                    sendLocationChangeBroadcast();
                }
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
    	}
    }
}
