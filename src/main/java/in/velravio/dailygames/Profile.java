/*
 * Lets the user edit their screen name and profile picture, then saves the changes locally and
 * hands them to ApiService or to a queue. onCreate fills the screen from the stored profile JSON
 * and from any PNG saved earlier, and wires three click handlers. Tapping the image opens the
 * gallery (request 255), and onActivityResult turns the picked image into the pending bitmap. The
 * save handler writes the name and, if a picture is pending, a full PNG and a thumbnail. It then
 * starts an upload or queues the change, and finishes. The handlers share state through
 * profileImageBitMap, profileImageChangeFlag, screenNamechangeFlag and userObject.
 */
package in.velravio.dailygames;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.provider.Settings;
import android.support.v4.content.CursorLoader;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class Profile extends Activity {
	Context				profileActivityContext;
	/**
	 * Parsed once in onCreate and left null if the stored JSON cannot be parsed; the save
	 * handler's file-name lookups then throw inside their try, which clears the picture flag.
	 */
	JSONObject			userObject;
	String 				userProfileJSONString	= "";
	ImageView			profileImage;
	/**
	 * Holds the saved picture loaded in onCreate, or the picked picture already scaled and rotated
	 * by onActivityResult; save writes it only when profileImageChangeFlag is also true.
	 */
	Bitmap				profileImageBitMap;
	Bitmap				thumbNailBitMap;
	/**
	 * True only after a pick fully succeeds; cleared when a new pick starts, when writing the
	 * files fails, and once the upload service is started.
	 */
	boolean				profileImageChangeFlag 	= false;
	/**
	 * Set only when the trimmed name differs from the stored one ignoring case.
	 */
	boolean				screenNamechangeFlag 	= false;
	/**
	 * Kept as a field so the OK button's listener inside checkInternet can dismiss it.
	 */
	Dialog				dialog;
	

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		profileActivityContext	= this;
		setContentView(R.layout.profile_edit);

		profileImage		= (ImageView)findViewById( R.id.profileImage );
		profileImageBitMap	= null;
		
		userProfileJSONString	= DailygamesUtils.getUserProfileJSON( profileActivityContext );
		
		String screenName 	= "";
		String mobileNumber = "";
		try{
			// Keys are read in order, so if a later getString throws, values already read are kept
			// and the rest stay empty.
			userObject			= new JSONObject( userProfileJSONString );
			screenName			= userObject.getString( DailygamesUtils.sharedPreferenceKey_SCREEN_NAME );
			mobileNumber		= userObject.getString( DailygamesUtils.sharedPreferenceKey_MOBILE_NUMBER );

			// Same unique-id-based name that the save handler writes, so a picture saved earlier
			// shows here on the next visit.
			String filename		= userObject.getString(DailygamesUtils.sharedPreferenceKey_UNIQUE_ID) + "-PROFILE.png";
	
			File file  = new File(profileActivityContext.getFilesDir(),filename);
			DailygamesUtils.log("File Name: " + filename );
			// With no saved file, the ImageView keeps whatever its layout defines.
			if (file.exists()) {
				DailygamesUtils.log("File Exists-------------->>>> onCreate()");
				InputStream inputStream = openFileInput(filename);
		        
		        profileImageBitMap = BitmapFactory.decodeStream(inputStream);
		        inputStream.close();
		        profileImage.setBackgroundResource(R.drawable.white_trnsparent_border );
		        profileImage.setImageBitmap( profileImageBitMap );
		    	
			}else{
				DailygamesUtils.log("File Do NOT Exists ---------->>>> onCreate()");
			}

		} catch ( Exception e ) {
		}
		// Runs after the try, so the fields are filled even when parsing failed, with empty
		// strings in that case.
		EditText screenNameTV	= (EditText)findViewById( R.id.peScreenName );
		screenNameTV.setText( screenName );
		screenNameTV.setBackgroundResource( R.drawable.whiteborder );
		TextView mobileNumberTV	= (TextView)findViewById( R.id.peMobileNumber );
		mobileNumberTV.setText( mobileNumber );
		
		profileImage.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					try{
						// Cleared before picking. If the pick is cancelled or fails, the bitmap
						// stays null and save neither writes nor uploads a picture.
						profileImageBitMap = null;
						profileImageChangeFlag = false;
						// Request code 255 is what onActivityResult matches to handle the picked
						// image.
						Intent galleryIntent 	= new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(galleryIntent, 255);

					}catch(Exception ex ){

					}
				}
			}
		);
		ImageButton saveButton 		= (ImageButton)findViewById( R.id.peSaveButton );
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Check Network to determine if you need to store in Queue or you can send to server now
				if( !DailygamesUtils.checkNetworkStatus( profileActivityContext ) ){
					
					DailygamesUtils.toastMessageLong( profileActivityContext, "Please turn ON net connection!" );
					
				} else{
					EditText screenNameTV	= (EditText)findViewById( R.id.peScreenName );

					// Screen Name is required
					if( screenNameTV.getText().toString().trim().length() > 0 ){
						
						DailygamesUtils.log("Going to save new SCREEN NAME: " + screenNameTV.getText().toString().trim() );
						String currentScreenName = DailygamesUtils.getScreenName( profileActivityContext );
						DailygamesUtils.log("Current SCREEN NAME: " + currentScreenName );
						
						// Case-insensitive, so changing "Ravi" to "RAVI" is not a change and is
						// neither saved nor sent.
						if( !currentScreenName.equalsIgnoreCase( screenNameTV.getText().toString().trim() ) ){
							screenNamechangeFlag	= true;
							DailygamesUtils.saveScreenName( profileActivityContext, screenNameTV.getText().toString().trim() );
						}
						
						
						
						if( profileImageBitMap != null && profileImageChangeFlag ){

							try{
								String profilePicture		= userObject.getString(DailygamesUtils.sharedPreferenceKey_UNIQUE_ID) + "-PROFILE.png";
								String profileThumbNail	= userObject.getString(DailygamesUtils.sharedPreferenceKey_UNIQUE_ID) + "-THUMB.png";
								
								DailygamesUtils.log("File Name: " + profilePicture );
								
								// MODE_PRIVATE replaces any earlier file with this name, so the
								// new picture overwrites the one loaded in onCreate.
								FileOutputStream ppOutStream = openFileOutput(profilePicture, Context.MODE_PRIVATE);
								profileImageBitMap.compress(Bitmap.CompressFormat.PNG, 100, ppOutStream);
								ppOutStream.flush();
								ppOutStream.close();
								
								
								DailygamesUtils.log("File Name: " + profileThumbNail );
								
								FileOutputStream tnOutStream = openFileOutput(profileThumbNail, Context.MODE_PRIVATE);
								// Thumbnail bound is 80 px on the longer side; a 150x200 bitmap
								// gives scale_x = 150*80/200 = 60 and scale_y = 80, with integer
								// division truncating.
								int scale_x = 80;
								int scale_y = 80;
								int imageDisplayWidthHeightInPX = 80;
	
								int height = profileImageBitMap.getHeight();
								int width = profileImageBitMap.getWidth();
								// Keep the aspect ratio, longer side becomes imageDisplayWidthHeightInPX
								if( height > width ){
									scale_x = (width*imageDisplayWidthHeightInPX)/height;
									scale_y = imageDisplayWidthHeightInPX;
								}
								if( height < width ){
									scale_x = imageDisplayWidthHeightInPX;
									scale_y = (height*imageDisplayWidthHeightInPX)/width;
								}
								
								thumbNailBitMap = Bitmap.createScaledBitmap(profileImageBitMap,scale_x,scale_y,false);
								
								thumbNailBitMap.compress(Bitmap.CompressFormat.PNG, 100, tnOutStream);
								tnOutStream.flush();
								tnOutStream.close();
	
							} catch ( Exception e ) {
								DailygamesUtils.log("Exception while processing SAVE FILE: " + e.toString() );
								profileImageChangeFlag = false;
							}
							
							
						}
						if( screenNamechangeFlag || profileImageChangeFlag ){
						// Since Network is ON, going to save it to Server
							if ( DailygamesUtils.checkNetworkStatus( profileActivityContext )){
								// Only one action is started: the picture upload when a picture is
								// pending, otherwise the name change.
								if( profileImageChangeFlag  ){
									profileImageChangeFlag	= false;
									
									// Call a service here, to upload it to server.
		
									DailygamesUtils.log("Going to call ApiService!");
									Intent intent = new Intent(profileActivityContext, ApiService.class);
									intent.setAction("in.velravio.dailygames.API.action.UPLOAD_PROFILE_PICTURE");
									startService(intent);
									DailygamesUtils.log("Call Complete ApiService!");
								} else {
									profileImageChangeFlag	= false;
									
									// Call a service here, to upload it to server.
		
									DailygamesUtils.log("Going to call ApiService!");
									Intent intent = new Intent(profileActivityContext, ApiService.class);
									intent.setAction("in.velravio.dailygames.API.action.UPDATE_NAME_CHANGE");
									startService(intent);
									DailygamesUtils.log("Call Complete ApiService!");
								}
							}
							else{
								// Records which of the two changes are pending so they can be sent
								// later.
								Qutility.addProfileChangeToQ( profileActivityContext, screenNamechangeFlag, profileImageChangeFlag );
							}
						}
						
						// Finishes even if writing the files failed above; that failure is logged
						// and clears the picture flag, so no picture is uploaded.
						finish();
					} else {
						DailygamesUtils.toastMessage( profileActivityContext, "Screen Name is required" );
						screenNameTV.requestFocus();
					}
				}
			}
		});
		
		ImageButton cancelButton 		= (ImageButton)findViewById( R.id.peCancelButton );
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}
	public void onResume() {
        super.onResume();
        DailygamesUtils.log("Registration Activity RESUME ------------>>>>");		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    DailygamesUtils.log("REQUEST CODE: "+ requestCode +" RESULT CODE: " + resultCode );
	    // 323 is the request code used by checkInternet's settings launch; the result is only
	    // logged.
	    if( requestCode == 323 ){
		    if (resultCode == RESULT_OK){
			    DailygamesUtils.log("NET IS ON NOW " );
			}
	    }
	    if (requestCode == 255){
	        if (resultCode == RESULT_OK){
	    		try {
	        		// data is non-null on RESULT_OK for a gallery pick; any exception here or
	        		// below lands in the catch.
	        		Uri imageUri = data.getData();
	        		// The EXIF data is read from the MediaStore file path. If no path resolves,
	        		// the exception is caught, a message says so and the pick is dropped without
	        		// changing the flag.
	        		ExifInterface exif = new ExifInterface(getRealPathFromURI(imageUri,profileActivityContext));
	        		int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
	        		int rotationDegrees =  exifToDegrees(exifOrientation);
	        		DailygamesUtils.log("IMAGE DATA: "+exifOrientation+" Need to rotate : "+rotationDegrees);
	
	    			Matrix matrix = new Matrix();
	
	    			// exifToDegrees already returns 0 for an undefined tag, so this check only
	    			// avoids adding a zero rotation.
	    			if (exifOrientation != ExifInterface.ORIENTATION_UNDEFINED) {
	    				matrix.postRotate(rotationDegrees);
	    			}
	    			// The URI is opened a second time to decode the pixels; the earlier lookup
	    			// only read EXIF metadata.
	    			InputStream inputStream = getContentResolver().openInputStream(data.getData());
	    			profileImageBitMap = BitmapFactory.decodeStream(inputStream);
	    			inputStream.close();
	    			// Picked images are bounded to 200 px on the longer side; a 1200x1600 photo
	    			// becomes 1200*200/1600 = 150 wide and 200 high.
	    			int scale_x = 200;
	    			int scale_y = 200;
	    			int imageDisplayWidthHeightInPX = 200;
	
	    			int height = profileImageBitMap.getHeight();
	    			int width = profileImageBitMap.getWidth();
	    			// Keep the aspect ratio, longer side becomes imageDisplayWidthHeightInPX
	    			if( height > width ){
	    				scale_x = (width*imageDisplayWidthHeightInPX)/height;
	    				scale_y = imageDisplayWidthHeightInPX;
	    			}
	    			if( height < width ){
	    				scale_x = imageDisplayWidthHeightInPX;
	    				scale_y = (height*imageDisplayWidthHeightInPX)/width;
	    			}
	    			
	    			profileImageBitMap = Bitmap.createScaledBitmap(profileImageBitMap,scale_x,scale_y,false);
		            
		            // Rotation is applied after scaling, so a 90-degree EXIF turns the 150x200
		            // bitmap into 200x150.
		            profileImageBitMap= Bitmap.createBitmap(profileImageBitMap, 0, 0,profileImageBitMap.getWidth(),profileImageBitMap.getHeight(), matrix, false);
	    			profileImage.setBackgroundResource(0);
	    			profileImage.setImageBitmap( profileImageBitMap );
	    			// Set last, so any exception above leaves the flag false even if
	    			// profileImageBitMap was already replaced.
	    			profileImageChangeFlag = true;
	    			
	    		} catch ( Exception e ) {
	    			DailygamesUtils.toastMessage( profileActivityContext, "Could not read the picked image!" );
	        	}
	
	        }
	    }		
		
	}
	/**
	 * Looks up the file path behind a content URI by querying the MediaStore DATA column and
	 * reading it from the first row.
	 */
	private String getRealPathFromURI(Uri contentUri,Context mContext) {
	  String [] proj={Media.DATA};
	  CursorLoader loader = new CursorLoader(mContext, contentUri, proj, null, null, null);
	  // loadInBackground is called directly here, so the query runs on the calling thread rather
	  // than through a LoaderManager.
	  Cursor cursor = loader.loadInBackground();
	  int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
	  cursor.moveToFirst();
	  String result = cursor.getString(column_index);
	  cursor.close();
	  return result;
	}
	/**
	 * Maps the three EXIF rotation tags to clockwise degrees; every other value, including flipped
	 * orientations, gives 0.
	 */
	private static int exifToDegrees(int exifOrientation) {        
	    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
	    	return 90; 
	    }           
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
	    	return 180; 
	    }           
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270){
	    	return 270; 
	    }                
	    return 0;    
	} 	
	@Override
	protected void onNewIntent( final Intent intent ) { 
	    super.onNewIntent( intent );
	}
	@Override
    public void onBackPressed() 
	{  
        DailygamesUtils.log("BACK BUTTON PRESSED in Registration Screen");
        finish();
	}	
    /**
     * Shows a modal dialog that only its button can close, and that button opens the system
     * settings screen with request 323.
     */
    public void checkInternet(){
		DailygamesUtils.log("Going to call NET dialog");
		
		dialog	= new Dialog( this, R.style.Theme_Dialog);
		dialog.setContentView( R.layout.sportsdialog );
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		TextView tv	= (TextView)dialog.findViewById( R.id.titleText );
		tv.setText( "INTERNET ACCESS" );

		tv				= (TextView)dialog.findViewById( R.id.dialogMessage );
		tv.setText( "Inorder to complete registration we need Internet Access. Please click the button below to goto settings and turn on INTERNET" );
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
		tv.setTextSize(17);
				
		tv.setPadding(10, 0, 0, 0);
	
		EditText et						= (EditText)dialog.findViewById( R.id.sportsNameTextView );
		// The shared dialog layout's text field is hidden because this dialog only shows a
		// message.
		et.setVisibility(View.GONE);
		

		
		ImageButton im	= (ImageButton)dialog.findViewById( R.id.sportsPickerOkButton );
		im.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 323);
				
			dialog.dismiss();
		    }
		});
		dialog.show();
		DailygamesUtils.log("After calling NET dialog");

	}	
}
