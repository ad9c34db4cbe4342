package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.bridelio.crazyflash.select_theme_fragment.CoverFlowView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

public final class BitmapLoader 
{
	@SuppressLint("NewApi")
	public   BitmapLruCache	cache;
	private CoverFlowView 	view;
	
	/**
 * Loads serialized object from file
 * 
 * @param context
 * @param filename
 * @return
 */
  public static Object loadObjectFromFile(Context context,String filename)
  {
    
 // Returns null on any read, missing-file or class-resolution failure; errors are only printed.
 Object result = null;
 ObjectInputStream inputStream = null;
 FileInputStream fileStream = null;
 try {
   
   // Construct an ObjectInputStream around the FileInputStream
   fileStream = context.openFileInput(filename);
   inputStream = new ObjectInputStream(fileStream);
   
   // Read an object
   result = inputStream.readObject();
   
 } 
 catch (StreamCorruptedException e) {
   // Handle StreamCorruptedException
   e.printStackTrace();
 } 
 catch (FileNotFoundException e) {
   // Handle FileNotFoundException
   e.printStackTrace();
 } 
 catch (IOException e) {
   // Handle IOException
   e.printStackTrace();
 } 
 catch (ClassNotFoundException e) {
   // Handle ClassNotFoundException
   e.printStackTrace();
 } 
 finally {
   // Close the ObjectInputStream
   try 
   {
     // When the stream header read threw, only the file stream is open.
     if (inputStream != null) {
       inputStream.close();
     } else if (fileStream != null) {
       fileStream.close();
     }
   } catch (IOException e) {
     e.printStackTrace();
   }
 }
 return result;
}
  
  /**
   * COnstructor
   * 
   * @param view
   */
  public BitmapLoader(CoverFlowView view)
  {
	  this.view =  view;
	  ActivityManager am = (ActivityManager)this.view.getContext().getSystemService(Context.ACTIVITY_SERVICE);
	  // Limit is one twenty-first of the app memory class; a 64 MB class gives 64*1024*1024/21 =
	  // 3195660.
	  int cacheSize = am.getMemoryClass()*1024*1024/21;
	  Log.e("View","cacheSize == "+cacheSize);
	  cache = new BitmapLruCache(this,cacheSize);
  }
  /**
   * Leaves cache and view null.
   */
  public BitmapLoader()
  {
	  
  }
}
