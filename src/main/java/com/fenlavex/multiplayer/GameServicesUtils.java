package com.fenlavex.multiplayer;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GameServicesUtils 
{	 
	/**
	 * Returns true only when a resolution activity was launched; its outcome comes back to the
	 * activity under requestCode. Returns false when there is no resolution or launching it
	 * failed.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient googleApiClient,
	                                                    ConnectionResult result, int requestCode) 
	{
	    if (result.hasResolution()) 
	    {
	        try {
	        	result.startResolutionForResult(activity, requestCode);
	            return true;
	        }
	        catch (IntentSender.SendIntentException e) 
	        {
	            // The intent was canceled before it was sent. Return to the default state and attempt to
	            // connect to get an updated ConnectionResult.
	            googleApiClient.connect();
	        }
	    }
	    return false;
	}
}
