/*
 * Handles taps on launcher icons. A tap on an ImageView asks the system to uninstall the package
 * named in its tag. A tap on any other view launches an app, or opens the item menu in edit mode.
 * The tag picks the target: a Cell means its first app, an Integer an index into the parent view's
 * Cell, and a String a named built-in app resolved by getSpecialAppIntent. Failed launches
 * alternate between two ad libraries, and adToggle carries that state from one tap to the next on
 * the same listener.
 */
package com.zallatra;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.revmob.RevMob;
import com.startapp.android.publish.StartAppAd;

public class AppIconClickListener implements View.OnClickListener {
    
    /**
     * Reassigned at the start of every click before any use.
     */
    private RevMob revMob;
    /**
     * Created when the listener is constructed, so MainActivity.context must already be set at
     * that point.
     */
    private StartAppAd startAppAd = new StartAppAd(MainActivity.context);
    /**
     * True means the next failed launch shows the RevMob fullscreen ad; false means it shows
     * StartApp. It starts true, so the first failure shows RevMob.
     */
    boolean adToggle = true;

    @Override
    public void onClick(View v) {
    	revMob = RevMob.start((Activity)MainActivity.context);
        if (v instanceof ImageView){
        	// the tag holds the package to uninstall
        	String packageUninstall = (String) v.getTag();
    		Intent intent = new Intent(Intent.ACTION_DELETE);
    		// ACTION_DELETE takes the app to remove as a "package:" URI.
    		intent.setData(Uri.parse("package:" + packageUninstall));
    		MainActivity.context.startActivity(intent);
        } else {
        	Object tag = v.getTag(); 
            if (!MainActivity.editMode){
            	Intent intent;
                
                // the first app of the cell
                if (tag instanceof Cell)
                	intent = MainActivity.packageManager.getLaunchIntentForPackage(((Cell) tag).packageNames.get(0));
                // an app of the parent's cell, by index
                else if (tag instanceof Integer){
                    // Integer tags sit on children of a view whose tag is a Cell, and the integer
                    // indexes its packageNames: tag 2 launches the third package in that cell.
                    Cell c = (Cell) ((View)v.getParent()).getTag();
                    intent = MainActivity.packageManager.getLaunchIntentForPackage(c.packageNames.get(((Integer) tag).intValue()));
                } // built-in app by name
                else{
                	// The tag must be a String here, otherwise this cast throws ClassCastException
                	// before any launch is tried.
                	intent = getSpecialAppIntent(MainActivity.packageManager, (String) tag);
                }
                
                // Any exception from startActivity, such as ActivityNotFoundException when nothing
                // handles the intent, is caught and shows an ad instead of crashing.
                try {
                	MainActivity.context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Trace: the first failure finds adToggle true, shows RevMob and sets it
                    // false; the second shows StartApp, preloads the next one and sets it true
                    // again.
                    if (!adToggle){
            			startAppAd.showAd("icon");
            	        startAppAd.loadAd(); 
            	        adToggle = true;           	
                    } else {
                    	revMob.showFullscreen((Activity)MainActivity.context);
            	        adToggle = false;
                    }
                }                
            } else {   
            	if (tag instanceof Cell){
            		// In edit mode a tap opens the item menu instead of launching; a Cell tag
            		// passes its first column and index 0.
            		MainActivity.showItemMenu((Cell) tag,((Cell) tag).columns.get(0), 0);
            	} else if (tag instanceof Integer){
                    Cell c = (Cell) ((View)v.getParent()).getTag();
                    // Passes the constant 100 where the Cell branch passes a column, along with
                    // the tapped index within the parent cell.
                    MainActivity.showItemMenu(c, 100, ((Integer) tag).intValue());
                }
            }
        }
    }
    
   /**
    * Turns a built-in app name into an intent, either a launch intent for a known package or a
    * generic action intent. It returns null for Stocks, Passbook, Newsstand, Game Center and any
    * unmatched name, and several cases return null when no looked-up package has a launch intent.
    */
   private Intent getSpecialAppIntent(PackageManager packageManager, String appName){
    	Intent intent = null;
    	int index;
    	
		switch (appName)
		{
			case "Messages":
				intent = new Intent(Intent.ACTION_MAIN); 
				// Starts whichever app handles the mms-sms MIME type.
				intent.setType("vnd.android-dir/mms-sms");
					return intent;
					
			case "Calendar":
				// try two calendar apps in turn
				intent = packageManager.getLaunchIntentForPackage(LauncherHelper.defaultApps[1]);
	            if (intent == null) { 
	            	intent = packageManager.getLaunchIntentForPackage(LauncherHelper.defaultApps[7]);
	            }
	            return intent;
				
			case "Photos":
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/images/media"));
				return intent;
				
				
			case "Music":
				 intent = new Intent("android.intent.action.MUSIC_PLAYER");
				return intent;
				
			case "Videos":
				intent = packageManager.getLaunchIntentForPackage(LauncherHelper.defaultApps[0]);
				if (intent == null) { 
					return intent;
	            } else {
	            	return intent;
	            }
				
			case "Maps":
				intent = packageManager.getLaunchIntentForPackage(LauncherHelper.defaultApps[4]);
				if (intent == null) { 
	            	// Falls back to the web page when defaultApps[4] has no launch intent.
	            	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/maps"));
	            }
	            return intent;
				
			case "Weather":
				index = 0;
				// Tries each package in order and stops at the first one with a launch intent;
				// index 0 is read before the check, so the array must be non-empty. If index 0
				// fails and index 1 resolves, the loop ends with index 2.
				do 
				{			
					intent = packageManager.getLaunchIntentForPackage(LauncherHelper.weatherApps[index]);
					Log.i("LOG", Integer.toString(index));
					index++;
				}
				while (index < LauncherHelper.weatherApps.length && intent == null);
				
				// falls back to the weather website
				if (intent == null) { 
	            	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.weather.com/"));
		        	Log.i("LOG", "null");	
		        	return intent;
	            } else {
	            	return intent;
	            }
				
			case "Clock":
				index = 0;
				do 
				{			
					intent = packageManager.getLaunchIntentForPackage(LauncherHelper.clockApps[index]);
					Log.i("LOG", Integer.toString(index));
					index++;
				}
				while (index < LauncherHelper.clockApps.length && intent == null);
				
				// This search has no fallback, so null is returned when no listed clock package
				// resolves.
				if (intent == null) { 
		        	return intent;
	            } else {
	            	return intent;
	            }
				
			case "Stocks":
	            return intent;
			case "Passbook":
					return intent;
				
			case "Notes":
				index = 0;
				do 
				{			
					intent = packageManager.getLaunchIntentForPackage(LauncherHelper.noteApps[index]);
					index++;
				}
				while (index < LauncherHelper.noteApps.length && intent == null);
				
				// falls back to a default app
				if (intent == null) { 
					
					// Uses the same defaultApps entry as the Calendar and Reminders cases.
					intent = packageManager.getLaunchIntentForPackage(LauncherHelper.defaultApps[1]);					
	            }

				return intent;
				
			case "Reminders":
				return packageManager.getLaunchIntentForPackage(LauncherHelper.defaultApps[1]);
				
			case "Newsstand": 
				return null;
				
			case "iTunes":
				intent = packageManager.getLaunchIntentForPackage(LauncherHelper.defaultApps[6]);
				if (intent == null) { 
	            	// Opens the Play Store web page when defaultApps[6] has no launch intent; the
	            	// Store case does the same.
	            	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store"));
	            }
	            return intent;
				
			case "Game Center": 
				return null;
				
			case "Store":
				intent = packageManager.getLaunchIntentForPackage(LauncherHelper.defaultApps[6]);
				if (intent == null) { 
	            	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store"));
	            }
	            return intent;
				
			case "Settings":
				// Open Android settings!
				return new Intent(android.provider.Settings.ACTION_SETTINGS);
				
				
				
		}
		// Every case returns on its own, so only names with no matching case reach this line, and
		// they get null.
		return intent;
    }
    
    
}
