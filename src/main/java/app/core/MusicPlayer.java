package app.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

/**
 * Holds one shared MediaPlayer, so starting a new sound always stops the current one.
 */
public final class MusicPlayer {

	public static MediaPlayer player;

	public static void play(Context context, int resId) {
		// An old player that fails to stop is still released, and the player is cleared before the
		// new one is created.
		if (player != null) {
			try {
				player.stop();
				player.release();
				player = null;
			} catch (Exception ex) {
				player.release();
			}
		}

		// Create a new MediaPlayer to play this sound
		try {
			// create can return null, and the resulting exception falls through to the toast.
			player = MediaPlayer.create(context, resId);
			// Because the sound loops, the completion listener normally does not fire.
			player.setLooping(true);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public final void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		} catch (Exception ex) {
			Toast.makeText(context, "Unable to play music", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
