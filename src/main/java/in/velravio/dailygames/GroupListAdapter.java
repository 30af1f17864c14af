/*
 * Turns GroupList entries into list rows. An empty group name or the name "ADD-GROUP" inflates the
 * add-group layout and nothing more. Other entries show the group name and an unread-count badge,
 * which is hidden when the count is "0". They also show a group image looked up first by local id
 * and then by unique id in the app's internal files directory.
 */
package in.velravio.dailygames;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Group list adapter. It inflates a new layout for every row, new or recycled, instead of reusing
 * the view.
 */
public class GroupListAdapter extends BaseAdapter {
	 
     private Activity context;
     private List<GroupList> groupList;
     LayoutInflater vi;
     public GroupListAdapter(Activity contextP, List<GroupList> groupListP){       
         context = contextP;
         groupList = groupListP;
         vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     }     
     
     public int getCount() {
         return groupList.size();
     }
     public Object getItem(int position) {
         return groupList.get(position);
     }
     public long getItemId(int position) {
         return position;
     }
     
     @SuppressWarnings("static-access")
     
     public View getView(int position, View convertView, ViewGroup parent) {       
         View rowView=convertView;       
        	 // An empty name and the "ADD-GROUP" sentinel both produce the add-group row; neither
        	 // one fills in any fields.
        	 if(groupList.get(position).groupName.length() == 0 ) {
        		 rowView = vi.inflate(R.layout.addgroup, null);
        		 DailygamesUtils.log("DISPLAY BLANK VIEW");   		 
        	}else {
        		if(groupList.get(position).groupName.equalsIgnoreCase("ADD-GROUP")) {
        			rowView = vi.inflate(R.layout.addgroup, null);  	
        		}else {
	        		
	        		 rowView = vi.inflate(R.layout.group_list_item, null);
	        		 
	        		 TextView groupListItemGroupName = (TextView) rowView.findViewById(R.id.groupListItemGroupName);
	            	 groupListItemGroupName.setText(groupList.get(position).groupName);
	        		 
	            	 TextView groupListItemUnreadCount = (TextView) rowView.findViewById(R.id.groupListItemUnreadCount);
	            	 
	            	 // Only the string "0" hides the badge. Any other value, an empty string
	            	 // included, is shown as text.
	            	 if(!groupList.get(position).unReadCount.equalsIgnoreCase("0")) {
	            		 groupListItemUnreadCount.setText(groupList.get(position).unReadCount);
	            	 }else {
	            		 LinearLayout groupListItemUCC = (LinearLayout) rowView.findViewById(R.id.groupListItemUCC);
	            		 groupListItemUCC.setVisibility(View.GONE);
	            	 }
	            	 ImageView groupImage = (ImageView) rowView.findViewById(R.id.groupListItemImage);
	            	 try {
	            		 // The local id is tried first. For example, local id "7" reads
	            		 // "7-GROUP-IMAGE.png", and only when that file is missing is
	            		 // "<uniqueID>-GROUP-IMAGE.png" tried.
	            		 String groupImageFileName = groupList.get(position).groupLocalID+"-GROUP-IMAGE.png";		        			        
				        File file = new File(context.getFilesDir(),groupImageFileName);
				        DailygamesUtils.log("File Name: "+groupImageFileName);
				        if(file.exists()){   				        	
							 InputStream inputStream = context.openFileInput(groupImageFileName);
							 Bitmap groupImageBitmap = BitmapFactory.decodeStream(inputStream);
							 inputStream.close();
							 groupImage.setImageBitmap(groupImageBitmap);	
							 
				        }else {
				        	
				        	String uniqueIdImageFileName = groupList.get(position).groupUniqueID+"-GROUP-IMAGE.png";		        			        
					        File uniqueIdImageFile = new File(context.getFilesDir(),uniqueIdImageFileName);
					        DailygamesUtils.log("File Name: "+uniqueIdImageFileName);
					        // When neither file exists, the ImageView keeps whatever image the
					        // layout defines.
					        if(uniqueIdImageFile.exists()){   				        	
								 InputStream inputStream = context.openFileInput(uniqueIdImageFileName);
								 Bitmap groupImageBitmap = BitmapFactory.decodeStream(inputStream);
								 inputStream.close();
								 groupImage.setImageBitmap(groupImageBitmap);	
								 
					        }
				        	
				        }	
	            	 }catch(Exception e) {
	            		 // A read or decode failure only logs, and the row is still returned with
	            		 // the text already set.
	            		 DailygamesUtils.log("<GroupListAdapter><GetView> Exception while reading Group Image file"+e.toString());
	            	 }
        		}
        	}
         return rowView;
     }
  
}
