/*
 * Drains two locally held queues and then requests fresh status, running only when a network
 * connection is available. Chat items and game-status items are read from Qutility as JSON arrays.
 * Each element is forwarded as its own ApiService intent carrying that element's JSON string. The
 * queue is cleared after its loop. Afterwards one status pull is requested for every group in the
 * stored group list. The three steps always run in the order chat, game status, refresh.
 */
package in.velravio.dailygames;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IntentService handles one intent at a time on a worker thread. The queued items and the status
 * requests are handed to ApiService, which posts them in the order they were started.
 */
public class Qservice extends IntentService {
    /**
     * Hold the most recently parsed arrays between steps; each step reparses its own source and
     * does not read the others.
     */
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
			
			// If the stored queue is not a valid JSON array, the outer catch skips both the loop
			// and the clear, so the queue is kept.
			chatQArray				= new JSONArray(Qutility.getChatListFromQ( this ));
			
			// Each item gets its own try, so one bad item is logged and skipped; the queue is
			// cleared after the loop even if some items failed, so three queued chats give three
			// SEND_CHAT intents.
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
			
			// Same pattern as the chat queue: a parse failure keeps the queue, while a per-item
			// failure is dropped once the queue is cleared.
			statusQArray			= new JSONArray(Qutility.getGameChangeFromQ( this ));
			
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
			
			// The whole loop sits in one try, so an error on one group stops the pulls for all
			// later groups.
			groupListJsonArray = new JSONArray( DailygamesUtils.getGroupList( this ) );
			for( int i = 0; i < groupListJsonArray.length(); i++ ){
				// Each element is turned back into text and reparsed, so an element that is not an
				// object throws and ends the loop.
				JSONObject oneObject = new JSONObject( groupListJsonArray.get( i ).toString() );
				
				// Groups without a unique id are skipped without a status pull.
				if( oneObject.has(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID) ){
					String groupUniqueID = oneObject.getString(DailygamesUtils.sharedPreferenceKey_GROUP_UNIQUEID);
					// Asked through ApiService, which handles its intents in order, so the answer comes
					// back after the queued sends above have reached the server.
					DailygamesUtils.pullStatusFromServer(this, groupUniqueID);
				}
	        }
        } catch (Exception e){
	    	DailygamesUtils.log("EXCEPTION in Qservice while processing refreshStatus : "+e.toString());
	    }
		
		DailygamesUtils.log("-------------------------- refreshStatus END -------------------------");
	}
	//--------------------------------------------------------------------------
}
