package in.velravio.dailygames;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IntentService handles one intent at a time on a worker thread, so the blocking POST calls below
 * do not run on the main thread.
 */
public class Qservice extends IntentService {
	Context			serviceContext	= this;
    JSONArray		chatQArray;
	JSONArray		statusQArray;
	JSONArray		groupListJsonArray;
	
	public Qservice() {
		super("Qservice");
	}

	@Override
    protected void onHandleIntent(Intent intent) {
		DailygamesUtils.log("-------------------------- STARTED Q-SERVICE --------------------------");
        //Check if we have network, E.g. Mobile or WIFI
		if ( DailygamesUtils.checkNetworkStatus( this ) ){
			
			// Queued chats and statuses are sent first, then statuses are fetched for every group.
			processChatQ();
			processGamesStatusQ();
			refreshStatus();
			
		}
		DailygamesUtils.log("-------------------------- Q-SERVICE COMPLETE -------------------------");
	}
	//--------------------------------------------------------------------------
	private void processChatQ(){
		
		DailygamesUtils.log("-------------------------- processChatQ START -------------------------");
		
		try{
			
			String cahtJSONArray	= Qutility.getChatListFromQ( this );
			chatQArray				= new JSONArray(cahtJSONArray);
			
			// Each queued item is passed to ApiService as a string extra. startService only queues
			// the work, so the queue is cleared once every item has been handed over, not once it
			// has been delivered.
			for( int i = 0; i < chatQArray.length(); i++ ){
				try {
					DailygamesUtils.log("<processChatQ> Chat Item: "+chatQArray.get( i ).toString() );
					
					DailygamesUtils.log("<callAPIServiceToSendCHAT>Going to call ApiService!");
					
					Intent intent = new Intent(this, ApiService.class);
					intent.setAction("in.velravio.dailygames.API.action.SEND_CHAT");
					intent.putExtra("in.velravio.dailygames.extra.CHAT_JSON", chatQArray.get( i ).toString());
					startService(intent);
					DailygamesUtils.log("<callAPIServiceToSendCHAT>Call Complete ApiService!");
					
				} catch ( Exception e ) {
					DailygamesUtils.log("Error While calling callAPIServiceToSEND CHAT" + e.toString());
				}
			}
			
			// Remove the queue
			Qutility.clearChatQ( this );
	
		} catch (Exception e){
			DailygamesUtils.log("EXCEPTION in Qservice while processing refreshStatus : "+e.toString());
		}	

		
		
		DailygamesUtils.log("-------------------------- processChatQ END -------------------------");
	}
	//--------------------------------------------------------------------------
	private void processGamesStatusQ(){
		
		DailygamesUtils.log("-------------------------- processGamesStatusQ START -------------------------");
		
		try{
			
			String statusJSONArray	= Qutility.getGameChangeFromQ( this );
			statusQArray			= new JSONArray(statusJSONArray);
			
			for( int i = 0; i < statusQArray.length(); i++ ){
				try {
					
					DailygamesUtils.log("<processChatQ> Status Item: "+statusQArray.get( i ).toString() );
					Intent intent = new Intent(this, ApiService.class);
					intent.setAction("in.velravio.dailygames.API.action.SEND_MEMBER_STATUS_API");
					intent.putExtra("in.velravio.dailygames.extra.STATUS_JSON", statusQArray.get( i ).toString());
					
					DailygamesUtils.log("<Qservice><startApiService>Going to call ApiService!");
					startService(intent);
					DailygamesUtils.log("<Qservice><startApiService>Done calling ApiService!");
					
				} catch ( Exception e ) {
					DailygamesUtils.log("Error While calling processGamesStatusQ " + e.toString());
				}
			}
			
			// Remove the queue
			Qutility.clearGameStatusQ(this);

		} catch (Exception e){
			DailygamesUtils.log("EXCEPTION in Qservice while processing processGamesStatusQ : "+e.toString());
		}	

		
		DailygamesUtils.log("-------------------------- processGamesStatusQ END -------------------------");

	}
	//--------------------------------------------------------------------------
	private void refreshStatus(){
		DailygamesUtils.log("-------------------------- refreshStatus START -------------------------");

		try {
			
			groupListJsonArray = new JSONArray( DailygamesUtils.getGroupList( this ) );
			for( int i = 0; i < groupListJsonArray.length(); i++ ){
				JSONObject oneObject = new JSONObject( groupListJsonArray.get( i ).toString() );
				
				// Groups that have no unique id are skipped.
				if( oneObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID) ){
					String groupUniqueID = oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
						
					
				    JSONObject requestJSON = new JSONObject();
				    
					requestJSON.put("GROUP_UNIQUEID", groupUniqueID);
					requestJSON.put("CREATOR", DailygamesUtils.getUniqueID(this) );
					
		            JSONObject apiJSON = new JSONObject();
			        apiJSON.put("ACTION", "GET_GROUP_STATUS_API");
			        apiJSON.put("EYECATCHER", "YOUR_EYECATCHER_VALUE");
			        apiJSON.put("DATA", requestJSON );
			    
				    String url		= DailygamesUtils.getIPAddress(this) + "ggs";
					String apiResult= DailygamesUtils.executePostAPI(url, apiJSON.toString());
					DailygamesUtils.log( url + " API RESULT : " + apiResult );
					

					JSONObject apiResultJSON = new JSONObject( apiResult );
					
	
					// Saved only when RETURN-CODE is OK, ignoring case, and STATUS_JSON is not
					// empty. It is stored under STATUS_GROUP_ID from the response.
					if( apiResultJSON.getString("RETURN-CODE").equalsIgnoreCase("OK") && apiResultJSON.getString("STATUS_JSON").length() > 0 ){
						JSONObject statusJSON	= new JSONObject( apiResultJSON.getString("STATUS_JSON") );
						DailygamesUtils.log( "Before SAVE STATUS FOR GROUP: " + statusJSON.getString("STATUS_GROUP_ID") );
						DailygamesUtils.setStatusForGroupID(this, statusJSON.getString("STATUS_GROUP_ID"), apiResultJSON.getString("STATUS_JSON") );
						DailygamesUtils.log( "After SAVE STATUS FOR GROUP: " + oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_NAME) + statusJSON.getString("STATUS_GROUP_ID") );
					}
				}
	        }
        } catch (Exception e){
	    	DailygamesUtils.log("EXCEPTION in Qservice while processing refreshStatus : "+e.toString());
	    }
		
		DailygamesUtils.log("-------------------------- refreshStatus END -------------------------");
	}
	//--------------------------------------------------------------------------
}
