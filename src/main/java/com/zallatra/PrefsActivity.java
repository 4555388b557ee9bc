/*
 * Shows a preference screen built from the prefs XML resource, plus a StartApp slider ad, each
 * time the activity is created.
 */
package com.zallatra;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.startapp.android.publish.StartAppAd;

public class PrefsActivity extends PreferenceActivity{
	private StartAppAd startAppAd = new StartAppAd(this);

	 @Override
	 protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
        StartAppAd.showSlider(this);
     }
}
