/*
 * Shows a borderless dialog with a transparent background built from review_dialog_layout, with
 * two text views set in a typeface loaded from the camton.otf asset. The "later" button stores 0
 * under "count" in the private Review_pref_data preferences and calls onTrigger on the callback
 * activity. The "yes" button tries to open the market page for the owner's package and then calls
 * onTrigger. Neither button dismisses the dialog itself; any closing happens through the callback.
 */
package app.core;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bridelio.crazyflash.FlashActivity;
import com.bridelio.crazyflash.R;

/**
 * Custom dialog for app-review layout with two buttons; the "yes" button opens the app's Play Store page.
 */
public final class ReviewDialog extends Dialog implements View.OnClickListener {
	/**
	 * Supplies the assets, package name, preferences and activity start; it is also passed to the
	 * Dialog constructor.
	 */
	private FlashActivity owner;
	/**
	 * Notified when one of the buttons is clicked
	 */
	private FlashActivity finishCallback;

	public ReviewDialog(FlashActivity owner, FlashActivity callback) {
		super(owner);
		this.owner = owner;
		this.finishCallback = callback;
	}
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Typeface typeFace = Typeface.createFromAsset(owner.getAssets(), "camton.otf");
		final Window window = getWindow();
		// requestFeature must run before setContentView, otherwise the window rejects it, so the
		// order here is required.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.review_dialog_layout);
		findViewById(R.id.review_btn_yes).setOnClickListener(this);
		findViewById(R.id.btn_review_later).setOnClickListener(this);
		((TextView)findViewById(R.id.textContentView)).setTypeface(typeFace);
		((TextView)findViewById(R.id.textMain)).setTypeface(typeFace);
		
	}
	@Override
	public final void onClick(android.view.View v) {
		switch(v.getId()){
		case R.id.btn_review_later:
			SharedPreferences pref = owner.getSharedPreferences("Review_pref_data", Context.MODE_PRIVATE);
			// commit writes synchronously, so the reset is stored before onTrigger runs. The reset
			// happens even when there is no callback.
			pref.edit().putInt("count", 0).commit();
			if(finishCallback != null)
				finishCallback.onTrigger();
			break;
		case R.id.review_btn_yes:
			// With a null callback the yes button does nothing, not even opening the store page.
			if(finishCallback != null){
				// The market scheme needs an app that handles it; without one nothing opens and
				// the app still finishes.
				final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + owner.getPackageName()));
				try {
					owner.startActivity(playStoreIntent);
				} catch (ActivityNotFoundException e) {
				}
				finishCallback.onTrigger();
			}
			
			break;
		}
	}
}
