/*
 * Handles photo files and bitmaps for sub-events: it deletes the input photo of an image sub-event
 * when asked, reads a photo's EXIF orientation as degrees, and rotates a bitmap by an angle.
 * getCameraPhotoOrientation returns 0, 90, 180 or 270, which can be passed straight to rotate as
 * the angle. The only state is the Context given to the constructor, which rotate uses to reach
 * the window service.
 */
package com.melvetor.mobile.scanapp.engine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.Display;
import android.view.WindowManager;

import com.melvetor.mobile.scanapp.constants.ImageType;
import com.melvetor.mobile.scanapp.constants.SubEventType;
import com.melvetor.mobile.scanapp.engine.entities.MobileSubEvent;

import java.io.File;

public class ImageHandler {
	
	private Context context;
	public ImageHandler(Context context) {
		this.context = context;
	}
	
	/**
	 * Deletes the file only when the sub-event is an Image of type Photo flagged for deletion, the
	 * file exists, and Utils.isScanAppPicture accepts its file name; in every other case nothing
	 * happens.
	 */
	public void deleteImage(MobileSubEvent subEvent) {
		if(subEvent.get_type() == SubEventType.Image && subEvent.get_imageType() == ImageType.Photo && subEvent.is_deletePhoto()) {
			Logger.LogError("final", "event.is_deletePhoto()");
			File file = new File(subEvent.get_inputPhotoPath());
				
			if(file.exists() && Utils.isScanAppPicture(Utils.getFileNameFromPath(subEvent.get_inputPhotoPath())))
				file.delete();
		}
		
	}
	
	/**
	 * Returns the input unchanged when angle is 0 or the bitmap is null. Otherwise it rotates
	 * about the centre, and createBitmap sizes the result to the rotated bounds, so a 400x300
	 * bitmap turned 90 comes out 300x400.
	 */
	public Bitmap rotate(Bitmap in, int angle) {
		if(angle != 0 && in!=null) {
			  Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
	  		  Matrix matrix = new Matrix();
	  		  int x = in.getWidth();
	  		  int y = in.getHeight();
	  		  int screenWidth = display.getWidth();
	  		  int screenHeight = display.getHeight();
	  		  
	  		  matrix.postRotate(angle, x/2, y/2);
	  		  Bitmap out = null;
	  		  
	  		  try{
	  		     out = Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), matrix, true);  
	  		    
	  		     // createBitmap can return the source object itself when no change is needed, so
	  		     // the source is recycled only when it is a different object. This keeps the
	  		     // returned bitmap from being freed. If createBitmap throws, the original bitmap
	  		     // is returned unrotated.
	  		     if(in != out) {
	  		    	 in.recycle();
		  		     in = out;
	  		     }
	  		}catch(Exception ex){
	  		}
	  		
	  	}
		
		return in;
	}
	
	/**
	 * Maps the EXIF orientation tag to clockwise degrees. Any other tag value, including flipped
	 * orientations, a missing tag or a read failure, yields 0.
	 */
	public int getCameraPhotoOrientation(String path){
	    int rotate = 0;
	    try {
	        File imageFile = new File(path);

	        ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
	        int orientation = exif.getAttributeInt(
	                ExifInterface.TAG_ORIENTATION,
	                ExifInterface.ORIENTATION_NORMAL);

	        switch (orientation) {
	        case ExifInterface.ORIENTATION_ROTATE_270:
	            rotate = 270;
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_180:
	            rotate = 180;
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_90:
	            rotate = 90;
	            break;
	        }
	        
	        Logger.LogInfo("RotateImage", "Exif orientation: " + orientation);
	        Logger.LogInfo("RotateImage", "Rotate value: " + rotate);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return rotate;
	} 

	
}
