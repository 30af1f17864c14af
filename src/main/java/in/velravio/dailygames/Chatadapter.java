/*
 * Turns a list of ChatMessage objects into list rows. A message with neither text nor photo gets a
 * blank layout. A message whose thumbnail file exists gets an image layout with a tappable 300x300
 * thumbnail that opens a dialog showing the full-size file. Every other message gets the text
 * layout. Each non-blank row then shows member name, timestamp and an 80x80 avatar: the app logo
 * for admin messages, the member's stored thumbnail, or a placeholder box. All images are read
 * from the app's internal files directory by file-name convention.
 */
package in.velravio.dailygames;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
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
 * Chat list adapter. Every row, new or recycled, is built from a fresh layout chosen by message
 * type; a recycled view is not reused.
 */
public class Chatadapter extends BaseAdapter {
	 /**
	  * Holds the most recently opened viewer dialog. The tap-to-close listener dismisses whatever
	  * this field points to at that moment.
	  */
	 Dialog imageViewDialog;
     private Activity context;
     /**
      * These two bitmap fields are cleared at the start of each getView, so they only ever hold
      * the images of the row built last.
      */
     Bitmap chatImageBitmap;
     Bitmap profileImageBitmap;
     String originalImageFileName = "";
     private List<ChatMessage> chatMessages;
     LayoutInflater vi;
     public Chatadapter(Activity contextP, List<ChatMessage> chatMessagesP){       
         context = contextP;
         chatMessages = chatMessagesP;
         vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     }     
     
     public int getCount() {
         return chatMessages.size();
     }
     public Object getItem(int position) {
         return chatMessages.get(position);
     }
     public long getItemId(int position) {
         return position;
     }
     
     @SuppressWarnings("static-access")
     
     public View getView(int position, View convertView, ViewGroup parent) {       
    	 chatImageBitmap = null;
    	 profileImageBitmap = null;
         View rowView=convertView;       
        	 // Both chatMessage and photoID are read with length() here, so every message needs
        	 // non-null strings in these fields. The blank check must come before the photo check.
        	 if(chatMessages.get(position).chatMessage.length() == 0 && chatMessages.get(position).photoID.length() == 0) {
        		 rowView = vi.inflate(R.layout.blank, null);
        		 DailygamesUtils.log("DISPLAY BLANK VIEW");
        		 return rowView;
        	 }
        	// A photoID holding the literal text "null" counts as no photo.
        	if(chatMessages.get(position).photoID.length()>0 && !chatMessages.get(position).photoID.equalsIgnoreCase("null")) {
        		 rowView = vi.inflate(R.layout.chat_popimage, null);
        		 LinearLayout chatImageContainer = (LinearLayout) rowView.findViewById(R.id.chatImageContainer);
        		 
        		 // For example, photoID "abc" gives "abc-THUMB.png" under getFilesDir(). That is
        		 // the same directory openFileInput reads from.
        		 String chatImageFileName = chatMessages.get(position).photoID+"-THUMB.png";	
     			 File chatImageFile = new File(context.getFilesDir(),chatImageFileName);
     			
     			 DailygamesUtils.log("CHAT ADAPTER <<< IMAGE >>> File Name: "+chatImageFileName);
        		 if (chatImageFile.exists()){
	    			 try { 
	    				 DailygamesUtils.log(chatImageFileName+"File Exists!");
	    				 InputStream chatImageInputStream = context.openFileInput(chatImageFileName);
	    				 chatImageBitmap = BitmapFactory.decodeStream(chatImageInputStream);
	    				 chatImageInputStream.close();
	    				 ImageView chatImage = new ImageView(context);
	    				 LinearLayout.LayoutParams chatImageLLP = new LinearLayout.LayoutParams(300, 300);
	    				 chatImageLLP.gravity = Gravity.CENTER;
	    				 chatImage.setLayoutParams(chatImageLLP);
	    				 chatImage.setImageBitmap(chatImageBitmap);
	    				 // The click handler reads the row position back from this tag instead of
	    				 // capturing the getView parameter.
	    				 chatImage.setTag(position);
	    				 chatImage.setOnClickListener(new View.OnClickListener() {
	    	                    @Override
	    	                    public void onClick(View thumbNailImageView) { 
	    	                    	
	    								final int imagePosition = (Integer) thumbNailImageView.getTag();
	    								 
	    				    		 	imageViewDialog = new Dialog(context, R.style.Theme_Dialog);
		    				        	imageViewDialog.setContentView(R.layout.image_viewer);
		    				        	imageViewDialog.setCanceledOnTouchOutside(false);
		    				        	
		    				        	ImageView imageViewImage = (ImageView) imageViewDialog.findViewById(R.id.fullSizeImage);
		    				        	// The full-size image is <photoID>-ORIGINAL.png, next to
		    				        	// the thumbnail. This overwrites the originalImageFileName field on
		    				        	// every click.
		    				        	originalImageFileName = chatMessages.get(imagePosition).photoID+"-ORIGINAL.png"; 
				    			        File file = new File(context.getFilesDir(),originalImageFileName);
				    			        DailygamesUtils.log("File Name: "+originalImageFileName);
				    			        // When the full-size file is missing, the dialog is
				    			        // dismissed before it was ever shown, so the tap has no
				    			        // visible effect.
				    			        if(file.exists()){   		         	
				    			        	try {
				    			        		DailygamesUtils.log("File Exists-------------->>>> onCreate()");
				    			        		InputStream inputStream = context.openFileInput(originalImageFileName);
				    			        		Bitmap originalImageBitmap = BitmapFactory.decodeStream(inputStream);
				    			        		inputStream.close();
				    			        		imageViewImage.setImageBitmap(originalImageBitmap);
				    			        	}catch(Exception e) {
				    			        		DailygamesUtils.log("Exception while reading Image file for the viewer"+e.toString());
				    			        	}	
				    			        }else {   
				    			        	imageViewDialog.dismiss();
				    			        	return;
				    			        }
				    			        
				    			        // Outside taps are disabled above, so tapping the image
				    			        // itself is the way to close the viewer.
				    			        imageViewImage.setOnClickListener(new View.OnClickListener() {
		    	   		                      @Override
		    	   		                      public void onClick(View v) {
		    	   		                      	imageViewDialog.dismiss();
		    	   		                      }
	    	   		                    });
				    			        imageViewDialog.show(); 
	    								
	    	                    }   
	    	                    
	    	                    
	    	               });
	    				 
	    				 // If decoding or opening fails before this line, the row keeps the image
	    				 // layout with an empty container.
	    				 chatImageContainer.addView(chatImage);
	    				 
	    			 }catch(Exception e) { 
	    				 DailygamesUtils.log("Exception in CHAT ADAPTER while getting thumbnail: "+e.toString());
	    			 }
	    			 
	    		 }else {
	    			 // A photo message whose thumbnail file is missing falls back to the text
	    			 // layout. Unless the message also has text, the bubble keeps the layout's
	    			 // default text.
	    			 rowView = vi.inflate(R.layout.chat_popup, null);
	    		 }
        	 }else {
        		 rowView = vi.inflate(R.layout.chat_popup, null);
        	 }
        	 // The same view ids are looked up whichever layout was inflated. So chat_popimage and
        	 // chat_popup must both contain chatMessage, memberName, timeStamp and
        	 // chatProfileImageContainer.
        	 TextView chatMessageTV = (TextView) rowView.findViewById(R.id.chatMessage);
        	 // An empty message leaves the layout's own text in place.
        	 if(chatMessages.get(position).chatMessage.length()>0) {
        		 chatMessageTV.setText(chatMessages.get(position).chatMessage);
        	 }
        	 
        	 TextView chatMemberNameTV = (TextView) rowView.findViewById(R.id.memberName);
        	 TextView chatTimeStampTV = (TextView) rowView.findViewById(R.id.timeStamp);
        	 LinearLayout chatProfileImageContainer = (LinearLayout) rowView.findViewById(R.id.chatProfileImageContainer);
        	 
        	 chatMemberNameTV.setText(chatMessages.get(position).memberName);
        	 chatTimeStampTV.setText(chatMessages.get(position).timeStamp);
        	 
        	 // A message counts as from the admin when memberID is "GROUP-ADMIN" or memberName is
        	 // "ADMIN", ignoring case; either one is enough.
        	 if(chatMessages.get(position).memberID.equalsIgnoreCase("GROUP-ADMIN") || chatMessages.get(position).memberName.equalsIgnoreCase("ADMIN")) {
        		 
	        		 ImageView chatProfileImage = new ImageView(context);
	        		 LinearLayout.LayoutParams chatProfileImageLLP = new LinearLayout.LayoutParams(80, 80);
	 				 chatProfileImageLLP.gravity = Gravity.CENTER;
	 				 chatProfileImage.setLayoutParams(chatProfileImageLLP);
	 				 chatProfileImage.setBackgroundResource(R.drawable.logo_medium);
	 				 chatProfileImageContainer.addView(chatProfileImage);
	 				 
        		 
        	 }else {
	        	 // Profile thumbnails are keyed by member id. For example, member "m42" maps to
	        	 // "m42-THUMB.png".
	        	 String profileThumbNailFileName = chatMessages.get(position).memberID+"-THUMB.png";	
	  			 File file = new File(context.getFilesDir(),profileThumbNailFileName);
	  			 if (file.exists()){
	  				 
		  			 try { 
		  				 
		  				 InputStream chatProfileInputStream = context.openFileInput(profileThumbNailFileName);
		  				 profileImageBitmap = BitmapFactory.decodeStream(chatProfileInputStream);
		  				 chatProfileInputStream.close();
		  				 ImageView chatProfileImage = new ImageView(context);
		  				 LinearLayout.LayoutParams chatProfileImageLLP = new LinearLayout.LayoutParams(80, 80);
		  				 chatProfileImageLLP.gravity = Gravity.CENTER;
		  				 chatProfileImage.setLayoutParams(chatProfileImageLLP);
		  				 chatProfileImage.setImageBitmap(profileImageBitmap);
		  				 chatProfileImageContainer.addView(chatProfileImage);
		  				 
		  			 }catch(Exception e) { 
		  				 DailygamesUtils.log("Exception in CHAT ADAPTER while getting thumbnail: "+e.toString());
		  			 }
	  			 	}else {
	  			 		 // No stored thumbnail for this member, so a placeholder drawable of the
	  			 		 // same 80x80 size fills the slot.
	  			 		 ImageView chatProfileImage = new ImageView(context);
	  			 		 LinearLayout.LayoutParams chatProfileImageLLP = new LinearLayout.LayoutParams(80, 80);
	  			 		 chatProfileImageLLP.gravity = Gravity.CENTER;
	  			 		 chatProfileImage.setLayoutParams(chatProfileImageLLP);
	  			 		 chatProfileImage.setBackgroundResource(R.drawable.profile_white_box);
	  			 		 chatProfileImageContainer.addView(chatProfileImage);
	  			 	}
        	 }
         return rowView;
     }
     
     /**
      * Asks the system for any activity that can view the given image URI.
      */
     private void showPhoto(Uri photoUri) {
         Intent intent = new Intent();
         intent.setAction(android.content.Intent.ACTION_VIEW);
         intent.setDataAndType(photoUri, "image/*");
         context.startActivity(intent);
       }
}
