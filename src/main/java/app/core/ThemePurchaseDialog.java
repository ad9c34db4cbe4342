/*
 * Presents a purchase dialog that offers the current product, a Christmas combo, a New Year combo
 * or all themes, and reports the chosen product string to the host activity, which must implement
 * OnThemeSelectedListener. Callers go through showTheme, which first shows the dialog so its views
 * exist, then sets the preview image and refreshes the combo buttons. Each call to showTheme
 * rereads the stored theme list under the key themekey. Each theme that is not owned makes its
 * strip image visible, and a combo button stops being clickable when none of its three themes is
 * owned.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bridelio.crazyflash.R;

import java.util.ArrayList;

public final class ThemePurchaseDialog extends Dialog implements View.OnClickListener
{
    private Activity activity;
    private String currentTheme;
    private OnThemeSelectedListener listener;
    /**
     * Display size read in onCreate; showTheme scales the preview to one third of each dimension.
     */
    private int screenWidth;
    private int screenHeight;
    private ArrayList<ThemeItem> themes;
    private ImageView currentBg;
    /**
     * Product string most recently passed to the listener.
     */
    private String selectedProduct;
    private ImageView buyCurrentView;
    /**
     * Preview made by the last showTheme call; it is recycled before the next call may replace it.
     */
    private Bitmap scaledBitmap;

    public ThemePurchaseDialog(final Activity activity) {
        super(activity);
        // The cast throws ClassCastException unless the activity implements
        // OnThemeSelectedListener.
        this.listener = (OnThemeSelectedListener)activity;
        this.activity = activity;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = this.getWindow();
        // FEATURE_NO_TITLE must be requested before setContentView or the call throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.theme_purchase_dialog);
        // All four purchase views send their clicks to onClick, which maps each one to a product
        // string.
        this.findViewById(R.id.purchase_christmas_btn_main).setOnClickListener(this);
        this.findViewById(R.id.purchase_newyr_btn_main).setOnClickListener(this);
        this.findViewById(R.id.purchase_buyall_btn).setOnClickListener(this);
        (this.buyCurrentView = (ImageView)this.findViewById(R.id.purchase_BuyCurrent)).setOnClickListener(this);
        this.currentBg = (ImageView)this.findViewById(R.id.purchase_current_bg);
        this.screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public final void onClick(final View view) {
        // The buy-current button, like any unmatched id, falls back to the product string passed
        // to showTheme.
        switch (view.getId()) {
            case R.id.purchase_BuyCurrent: {
                this.selectedProduct = this.currentTheme;
                break;
            }
            case R.id.purchase_christmas_btn_main: {
                this.selectedProduct = "christmas_combo";
                break;
            }
            case R.id.purchase_newyr_btn_main: {
                this.selectedProduct = "newyear_combo";
                break;
            }
            case R.id.purchase_buyall_btn: {
                this.selectedProduct = "all_themes_combo";
                break;
            }
            default: {
                this.selectedProduct = this.currentTheme;
                break;
            }
        }
        if (this.listener != null) {
            this.listener.onThemeSelected(this.selectedProduct);
        }
    }

    public final void showTheme(final String currentTheme, final int themeIndex) {
        this.currentTheme = currentTheme;
        // show() comes first because onCreate, which looks up buyCurrentView and currentBg, runs
        // on the first show.
        this.show();
        if (this.scaledBitmap != null) {
            this.scaledBitmap.recycle();
        }
        // Index 100 selects the pro-settings images; any other index loads the matching bitmap
        // from the shared cache.
        if (themeIndex == 100) {
            this.buyCurrentView.setImageResource(R.drawable.settings_purchase);
            this.currentBg.setImageResource(R.drawable.pro_settings);
        }
        else {
            this.buyCurrentView.setImageResource(R.drawable.current_theme_pack);
            if (ThemeBitmapCache.instance == null) {
                // The cache is created once, with an eighth of the maximum heap in bytes cast to
                // int as its size.
                ThemeBitmapCache.instance = new ThemeBitmapCache((int)(Runtime.getRuntime().maxMemory() / 8L));
            }
            // Scaled without filtering to a third of the screen size, for example 360 by 640 on a
            // 1080 by 1920 display.
            this.scaledBitmap = Bitmap.createScaledBitmap(ThemeBitmapCache.instance.get(themeIndex), this.screenWidth / 3, this.screenHeight / 3, false);
            this.currentBg.setImageBitmap(this.scaledBitmap);
        }
        this.updateButtons();
    }

    private void updateButtons() {
        try {
            // If loading fails the exception is ignored, and any list loaded by an earlier call
            // stays in place.
            this.themes = (ArrayList<ThemeItem>)BitmapLoader.loadObjectFromFile(this.activity, "themekey");
        }
        catch (Exception ex) {}
        // Indices 13, 3 and 14 control the Christmas strips and 15, 2 and 12 the New Year ones; a
        // visibility of 0 is View.VISIBLE.
        if (!this.themes.get(13).owned) {
            ((ImageView)this.findViewById(R.id.purchase_christmas_btn_strip1)).setVisibility(0);
        }
        if (!this.themes.get(3).owned) {
            ((ImageView)this.findViewById(R.id.purchase_christmas_btn_strip2)).setVisibility(0);
        }
        if (!this.themes.get(14).owned) {
            ((ImageView)this.findViewById(R.id.purchase_christmas_btn_strip3)).setVisibility(0);
        }
        if (!this.themes.get(15).owned) {
            ((ImageView)this.findViewById(R.id.purchase_newyr_btn1)).setVisibility(0);
        }
        if (!this.themes.get(2).owned) {
            ((ImageView)this.findViewById(R.id.purchase_newyr_btn2)).setVisibility(0);
        }
        if (!this.themes.get(12).owned) {
            ((ImageView)this.findViewById(R.id.purchase_newyr_btn3)).setVisibility(0);
        }
        // Only when all three Christmas themes are unowned is the Christmas button made
        // unclickable and unfocusable; the New Year button follows the same rule.
        if (!this.themes.get(13).owned && !this.themes.get(3).owned && !this.themes.get(14).owned) {
            this.findViewById(R.id.purchase_christmas_btn_main).setClickable(false);
            this.findViewById(R.id.purchase_christmas_btn_main).setFocusable(false);
        }
        if (!this.themes.get(15).owned && !this.themes.get(2).owned && !this.themes.get(12).owned) {
            this.findViewById(R.id.purchase_newyr_btn_main).setClickable(false);
            this.findViewById(R.id.purchase_newyr_btn_main).setFocusable(false);
        }
    }

    /**
     * Implemented by the host activity; it receives a product string such as christmas_combo or
     * all_themes_combo.
     */
    public interface OnThemeSelectedListener
    {
        void onThemeSelected(final String sku);
    }
}
