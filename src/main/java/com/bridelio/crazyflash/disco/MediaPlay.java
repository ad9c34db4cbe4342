package com.bridelio.crazyflash.disco;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the file path passed as the "filename" extra; each start command releases the previous
 * player and creates a new one, so only the newest one is left for onDestroy.
 */
public class MediaPlay extends Service {
	
	
	MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) 
	{
		
		return null;
	}	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		
		String filename = intent.getStringExtra("filename");
		
		if(player != null)
		{
			player.release();
		}
		 player = new MediaPlayer();
		
	    try
	    {
	    	// A player created just above has no data source, so this check is always false here.
	    	if(player.isPlaying())
	    	{
	    		player.reset();
	    	}
	        player.setDataSource(filename);
	        player.prepare();
	        // A file that can't be read or prepared is not started.
	        player.start();
	    }
	    catch (Exception e)
	    {
	     
	    }
	    
	    
		// Completion releases the player but leaves the field set, so onDestroy still calls stop
		// on it; the catch there absorbs the resulting exception.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mediaplayer) {
				
				
				mediaplayer.release();
				
			}
		});
	   
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
				
				mediaplayer.stop();
				mediaplayer.release();
				
				
				return true;
			};
		});
	    // Not sticky: if the process is killed, playback is not resumed.
	    return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		if(player != null)
		{
			try 
			{
				 player.stop();
			     player.release();
			     player = null;
				
			} 
			catch (Exception e) {
			}
			
			
		}
		super.onDestroy();
	}

	
	
	
}
