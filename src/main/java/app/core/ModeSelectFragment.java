/*
 * Builds the screen in code. A bottom bar holds four mode icons spaced by weighted spacers, and
 * above it a background holds a centred power button. Tapping police, disco or candle highlights
 * that icon and replaces content_frame with the matching fragment, added to the back stack. The
 * flashlight icon does nothing, and the power button opens FlashScreenActivity. The ids set here
 * are what onClick switches on, and the bar's id anchors the power area above it.
 */
package app.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridelio.crazyflash.R;
import com.bridelio.crazyflash.flash_screen_light.FlashScreenActivity;

public final class ModeSelectFragment extends Fragment implements View.OnClickListener
{

    private ImageView     flashlightView;
    private ImageView     policeView;
    private ImageView     discoView;
    private ImageView     candleView;
    private Fragment      modeFragment;
    private Bitmap        onBitmap;
    private Bitmap        offBitmap;
    private ImageView     powerButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout powerLayout = new RelativeLayout(getActivity());
        powerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The background and both power images always come from the Flash/FlashC asset folder,
        // whatever folder was saved elsewhere.
        powerLayout.setBackgroundDrawable(new BitmapDrawable(AssetBitmapLoader.loadAsset("bg.png", getActivity(), "Flash/FlashC")));

        LinearLayout modeSelectLayout = new LinearLayout(getActivity());
        modeSelectLayout.setOrientation(LinearLayout.HORIZONTAL);
        modeSelectLayout.setBackgroundColor(Color.parseColor("#1F1F1F"));
        // This id is what the ABOVE rule on powerLayoutParams refers to, so the two must match.
        modeSelectLayout.setId(64);

        // Each spacer has zero width and weight 1. The five spacers share the spare width equally,
        // which gives equal gaps between the four icons and at both ends.
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        spacerParams.weight = 1f;

        flashlightView = new ImageView(getActivity());

        flashlightView.setId(201);
        flashlightView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        flashlightView.setOnClickListener(this);
        flashlightView.setBackgroundResource(R.drawable.flashlight_f);

        policeView = new ImageView(getActivity());
        policeView.setId(202);
        policeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        policeView.setOnClickListener(this);
        policeView.setBackgroundResource(R.drawable.police_nf);

        discoView = new ImageView(getActivity());
        discoView.setId(203);
        discoView.setScaleType(ImageView.ScaleType.FIT_START);
        discoView.setOnClickListener(this);
        discoView.setBackgroundResource(R.drawable.disco_nf);

        candleView = new ImageView(getActivity());
        candleView.setId(204);
        candleView.setOnClickListener(this);
        candleView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        candleView.setBackgroundResource(R.drawable.candle_nf);

        ImageView spacer1 = new ImageView(getActivity());
        ImageView spacer2 = new ImageView(getActivity());
        ImageView spacer3 = new ImageView(getActivity());
        ImageView spacer4 = new ImageView(getActivity());
        ImageView spacer5 = new ImageView(getActivity());

        modeSelectLayout.addView(spacer1, spacerParams);
        modeSelectLayout.addView(flashlightView);
        modeSelectLayout.addView(spacer2, spacerParams);
        modeSelectLayout.addView(policeView);
        modeSelectLayout.addView(spacer3, spacerParams);
        modeSelectLayout.addView(candleView);
        modeSelectLayout.addView(spacer4, spacerParams);
        modeSelectLayout.addView(discoView);
        modeSelectLayout.addView(spacer5, spacerParams);

        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        Bitmap offBmp = AssetBitmapLoader.loadAsset("flash_off.png", getActivity(), "Flash/FlashC");
        Bitmap onBmp = AssetBitmapLoader.loadAsset("flash_on.png", getActivity(), "Flash/FlashC");

        // The power images are square, one third of the display height. For example, 1920 gives
        // 640 px.
        offBitmap = BitmapUtils.scaleBitmap(offBmp, display.getHeight() / 3, display.getHeight() / 3, BitmapUtils.ScaleType.FILL);
        onBitmap = BitmapUtils.scaleBitmap(onBmp, display.getHeight() / 3, display.getHeight() / 3, BitmapUtils.ScaleType.FILL);

        powerButton = new ImageView(getActivity());
        powerButton.setId(465);
        powerButton.setImageBitmap(offBitmap);
        powerButton.setOnClickListener(this);
        RelativeLayout.LayoutParams powerButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        powerButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        powerLayout.addView(powerButton, powerButtonParams);

        root.addView(modeSelectLayout, barParams);
        RelativeLayout.LayoutParams powerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        powerLayoutParams.addRule(RelativeLayout.ABOVE, 64);
        root.addView(powerLayout, powerLayoutParams);
        return root;
    }

    @Override
    public final void onClick(View v)
    {
        switch(v.getId())
        {
            // The flashlight icon returns early, so no fragment is replaced.
            case 201:
                return;

            // Only ids 202 to 204 fall through to the highlight reset and fragment replacement
            // below.
            case 202:
                policeView.setBackgroundResource(R.drawable.police_f);
                modeFragment = new PoliceFragment();
                break;

            case 203:
                discoView.setBackgroundResource(R.drawable.disco_f);
                modeFragment = new DiscoFragment();
                break;

            case 204:
                candleView.setBackgroundResource(R.drawable.candle_f);
                modeFragment = new CandleFragment();
                break;

            case 465:
                powerButton.setImageBitmap(onBitmap);
                startActivity(new Intent(getActivity(), FlashScreenActivity.class));
                powerButton.setImageBitmap(offBitmap);
                return;

            default:
                break;
        }
        // Only the flashlight icon is reset to its unhighlighted image here; the other icons keep
        // whatever highlight they have.
        flashlightView.setBackgroundResource(R.drawable.flashlight_nf);
        // addToBackStack(null) lets the back button return to this fragment.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, modeFragment).addToBackStack(null).commit();
    }
}
