/*
 * Opens the settings screen: shows OpenActivity's shared interstitial when its mDisplay flag is
 * set, clears the flag so later openings skip the ad, then hosts PrefFragment as content.
 */
package com.obsarex.flowers;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.android.gms.ads.InterstitialAd;

public class Preferences extends PreferenceActivity 
{			
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if(OpenActivity.mDisplay == true)
			OpenActivity.interstitial.show();
		
		OpenActivity.mDisplay = false;
		getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefFragment()).commit();
	}
}
