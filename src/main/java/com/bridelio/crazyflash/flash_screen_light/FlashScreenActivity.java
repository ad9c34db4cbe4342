package com.bridelio.crazyflash.flash_screen_light;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.core.LegacySystemUiController;
import app.core.SystemUiController;

/**
 * The screen light for devices without a camera flash: a plain white screen at full brightness,
 * kept on. A tap hides the system bars, the next one shows them again.
 */
public class FlashScreenActivity extends Activity {

	private LegacySystemUiController controller;
	private boolean systemUiShown = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View screen = new View(this);
		screen.setBackgroundColor(Color.WHITE);
		setContentView(screen);

		// The brightness override applies to this window only; leaving the activity brings back
		// the user's brightness.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(params);
		// Keeps the screen on only while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		controller = SystemUiController.create(this, screen);
		// enable runs before the listener is set, so the no-op listener would hear anything
		// reported here.
		controller.enable();
		// The controller reports whether the system bars show; the tap goes by it.
		controller.setListener(new SystemUiController.VisibilityListener() {
			@Override
			public void onVisibilityChanged(boolean visible) {
				systemUiShown = visible;
			}
		});
		screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// systemUiShown starts true, so the first tap hides the bars.
				if (systemUiShown) {
					controller.disable();
				} else {
					controller.show();
				}
			}
		});
	}
}
