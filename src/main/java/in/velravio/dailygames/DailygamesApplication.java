/*
 * Keeps a static reference to the running Application so static methods can store and return the
 * camera capture Uri. On start, and only once provisioning is complete, it compares the stored
 * app-info date with today. When they are more than 5 days apart, it records today's date and
 * starts ApiService to fetch app info.
 */
package in.velravio.dailygames;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DailygamesApplication extends Application {
	
	 String serverURL = "";
	 Uri cameraCaptureUri;
	 
	 /**
	  * Assigned in onCreate. The static camera-Uri accessors dereference it, so they only work
	  * after the Application has been created.
	  */
	 public static DailygamesApplication dgApp;	 
	 
	  @Override
	    public void onCreate() {
	    super.onCreate();
	    
	    dgApp = this;
	    
	    //--If the user has not provisioned don't do anything
	    
	    if(DailygamesUtils.provisioningComplete(this)) {
	    	//-- Refresh the app info from the server when the stored one is more than 5 days old
	    	 try {
		    	 String appInfoDateString = DailygamesUtils.getAppInfoDate(this);
		    	 SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
		    	 Date appInfoDate = myFormat.parse(appInfoDateString);
		    	 Date currentDate = new Date();
		    	 // The absolute difference is used, so a stored date in the future also counts.
		    	 // Integer division drops partial days: 6 days and 3 hours gives 6, which is over
		    	 // 5 and triggers a refresh, while exactly 5 days gives 5 and does not.
		    	 long difference = Math.abs(currentDate.getTime() - appInfoDate.getTime());
		    	 long differenceDates = difference / DateUtils.DAY_IN_MILLIS;
		    	 
		    	 
		    	 DailygamesUtils.log("Current Date: "+currentDate);
		    	 DailygamesUtils.log("App Info Date: "+appInfoDate);
		    	 DailygamesUtils.log("Diff in Days: "+differenceDates);
		    	 
		    	 if (differenceDates > 5) {
		    		 DailygamesUtils.log("<DailygamesApplication> GOING TO CALL API TO GET APP_INFO FROM SERVER");
		    		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    		 String currentDateString = sdf.format(new Date());
		    		 // Today's date is saved before the service is started, so the next refresh
		    		 // waits for the gap to exceed 5 days again, whatever the fetch does.
		    		 DailygamesUtils.setAppInfoDate(this, currentDateString);
		    		 callAPIServiceToGetAppInfo();
		    	 }else {
		    		 DailygamesUtils.log("<DailygamesApplication> APP_INFO IS CURRENT. NO NEED TO GET IT FROM SERVER"); 
		    	 }
	    	 }catch(Exception e) {
		    	 // An unparseable stored date ends up here and skips the refresh.
		    	 DailygamesUtils.log("Exception while processing appInfo in Application: "+e.toString());	 
		     }
		     
	    }
	}
	
	@Override
	public void onTerminate() {
	    super.onTerminate();
	}
    
	public static void setCameraCaptureUri(Uri input) {
		dgApp.cameraCaptureUri = input;
	}
	
	public static Uri getCameraCaptureUri() {
		return dgApp.cameraCaptureUri;
	}
	public void callAPIServiceToGetAppInfo() {
 
		DailygamesUtils.log("Going to call ApiService!");
    	
		Intent apiIntent = new Intent(this, ApiService.class);
		apiIntent.setAction("in.velravio.dailygames.API.action.GET_APP_INFO");
		startService(apiIntent);
    	
		 DailygamesUtils.log("Call Complete ApiService!");
    }
}
