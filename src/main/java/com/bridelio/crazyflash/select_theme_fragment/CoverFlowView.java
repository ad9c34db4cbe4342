package com.bridelio.crazyflash.select_theme_fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.core.BitmapLoader;
import app.core.BitmapSource;
import app.core.ThemeItem;
import app.core.ThemePurchaseDialog;

import com.bridelio.crazyflash.FlashActivity;

import java.util.ArrayList;

/**
 * Shows the adapter's theme previews as a cover flow: the selected theme in the middle, two on
 * each side smaller behind it. A horizontal swipe moves the selection by one. A tap on the
 * selected theme applies it (the "path" index in "savepath") and goes back to the flash screen,
 * or opens the purchase dialog when the theme is locked (owned true).
 */
public class CoverFlowView<T extends BitmapSource> extends View {

	public int selectedPosition;
	public ThemePurchaseDialog dialog;
	private T adapter;
	private final BitmapLoader loader;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF selectedRect = new RectF();
	private final int touchSlop;
	private float downX;

	public CoverFlowView(Context context) {
		super(context);
		loader = new BitmapLoader(this);
		// The context must be an Activity; themes() further needs a FlashActivity, and a click on
		// an unlocked theme needs a FragmentActivity.
		dialog = new ThemePurchaseDialog((Activity) context);
		// Movement up to touchSlop counts as a tap, not a swipe.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(T adapter) {
		this.adapter = adapter;
		invalidate();
	}

	private ArrayList<ThemeItem> themes() {
		return ((FlashActivity) getContext()).themeItems;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The cached previews have the old height.
		loader.cache.evictAll();
	}

	// The preview of one theme at the given height, kept in the loader's cache. The adapter is asked
	// on every draw, which is how the host follows the selection.
	private Bitmap preview(int position, int height) {
		Bitmap source = adapter.getBitmap(position);
		// Previews are cached by position, so a new adapter with other bitmaps keeps showing the
		// old ones until the size changes.
		Bitmap preview = (Bitmap) loader.cache.get(position);
		if (preview == null && source != null) {
			// Scaled to the view height, keeping the aspect ratio: 400x300 at height 150 gives
			// 200x150; the width is at least 1.
			preview = Bitmap.createScaledBitmap(source,
					Math.max(1, source.getWidth() * height / source.getHeight()), height, true);
			loader.cache.put(position, preview);
		}
		return preview;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn before setAdapter or before layout.
		if (adapter == null || height <= 0)
			return;
		float middle = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		// The outer themes first, so the nearer ones cover them; each step out is a quarter smaller
		// and half a preview further along.
		for (int offset : new int[] { -2, 2, -1, 1, 0 }) {
			int position = selectedPosition + offset;
			// Positions past either end are skipped, so the first theme has nothing on its left.
			if (position < 0 || position >= themes().size())
				continue;
			Bitmap preview = preview(position, height);
			if (preview == null)
				continue;
			// Offset ±1 is drawn at 75% and ±2 at 50%.
			float scale = 1f - 0.25f * Math.abs(offset);
			// Uses the unscaled width: with 200-pixel previews, offset 2 is centred 200 pixels
			// from the middle.
			float x = middle + offset * preview.getWidth() / 2f;
			float halfWidth = preview.getWidth() * scale / 2f;
			float halfHeight = preview.getHeight() * scale / 2f;
			float y = getPaddingTop() + height / 2f;
			RectF rect = new RectF(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
			// Side previews are drawn partly transparent.
			paint.setAlpha(offset == 0 ? 255 : 160);
			canvas.drawBitmap(preview, null, rect, paint);
			if (offset == 0)
				selectedRect.set(rect);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// Returning true on down is what makes the up event arrive.
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			if (Math.abs(dx) > touchSlop) {
				// Swiping left brings the next theme to the middle, swiping right the previous one.
				int position = selectedPosition + (dx < 0 ? 1 : -1);
				if (position >= 0 && position < themes().size()) {
					selectedPosition = position;
					invalidate();
				}
			} else if (selectedRect.contains(event.getX(), event.getY())) {
				// Going through performClick keeps the click reaching accessibility services.
				performClick();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Taps the selected theme.
	 */
	@Override
	public boolean performClick() {
		super.performClick();
		ThemeItem theme = themes().get(selectedPosition);
		if (theme.owned) {
			dialog.showTheme(theme.themeName, selectedPosition);
		} else {
			// commit writes before popBackStack runs, so the index is stored by the time the
			// previous screen returns.
			getContext().getSharedPreferences("savepath", Context.MODE_PRIVATE).edit()
					.putInt("path", selectedPosition).commit();
			((FragmentActivity) getContext()).getSupportFragmentManager().popBackStack();
		}
		return true;
	}
}
