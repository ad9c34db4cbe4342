/*
 * Builds the main torch screen: it picks one themed view from a saved index and turns the camera
 * flash on, off or strobing in response to that view's start, step and stop callbacks. All flash
 * control goes through the shared AppSettings instance, which onAttach opens and onDestroy
 * releases. Strobing runs as a FlashTimerTask on a Timer created in each onAttach, and its period
 * comes from the dial speed. In the default dial themes, a mode button swaps the dial for a
 * compass view. That switch registers accelerometer, magnetometer and GPS listeners, whose
 * filtered readings become an azimuth published through AzimuthHolder and shown as degrees plus a
 * compass point. Menu and theme buttons stop the light and any music, then replace the content
 * frame with another fragment on the back stack.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.bridelio.crazy_flash.flash_light.FlashLightAlarmReceiver;
import com.bridelio.crazyflash.FlashActivity;
import com.bridelio.crazyflash.R;
import com.bridelio.crazyflash.flashWidgets.WidgetUpdateService;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FlashThemeFragment extends Fragment implements SensorEventListener,
		LocationListener, View.OnClickListener, RotateListener {

	/**
	 * Shared singleton that holds the camera, its parameters, cameraOpened and torchOn; every
	 * flash on/off call in this class goes through it.
	 */
	private AppSettings cameraHolder;

	/**
	 * Fragment picked by the last menu click; onClick commits it into R.id.content_frame.
	 */
	public Fragment contentFragment;

	private ImageView modeButton;

	private SharedPreferences prefs;

	/**
	 * Drawable for the theme button; each theme branch in onCreateView sets it.
	 */
	private int themeIconRes;

	private Sensor magnetometer, accelerometer;

	private String themeName;

	private LocationManager locationManager;

	private SensorManager sensorManager;

	/**
	 * updateDelay is the strobe period in ms: 0 means no period is remembered, and 1 marks steady
	 * light at speed 1. lastSpeed keeps the clamped speed from the last onRotateStep, and
	 * resetTimer reads it.
	 */
	private int updateDelay = 1000, lastSpeed;

	/**
	 * Minimum time in ms between GPS updates, passed to requestLocationUpdates.
	 */
	private int locationMinTime = 30000;

	/**
	 * Minimum distance in metres between GPS updates.
	 */
	private int locationMinDistance = 10;

	/**
	 * Kept so that onClick can stop this theme's animation before leaving.
	 */
	private DialView newYearView;

	/**
	 * The themed view on screen; the compass toggle swaps it between the dial and the compass
	 * view.
	 */
	public View currentView;

	/**
	 * Created on every onCreateView, but added to the layout only when the mode button turns
	 * compass mode on.
	 */
	private CompassTorchView compassDialView;

	/**
	 * Background decoded to display size; it is recycled before the next onCreateView decodes a
	 * new one.
	 */
	private Bitmap background;

	/**
	 * Set only in the default dial branch; the compass toggle in onClick swaps it in and out.
	 */
	private RotateDialView rotateDialView;

	/**
	 * Every strobe task is scheduled on this timer, so cancelling it in onDetach stops all
	 * strobing.
	 */
	private Timer timer;

	/**
	 * The strobe task now scheduled; null when the light is steady or off.
	 */
	private AppListHelpers.FlashTimerTask rotationTask;

	private RelativeLayout contentLayout;

	private TextView compassText;

	private ImageView flashlightButton, policeButton, discoButton, candleButton;

	/**
	 * useRotateDial is true only for the default dial themes. rotating is true between
	 * onRotateStart and onRotateStop.
	 */
	private boolean useRotateDial, compassMode, rotating = false;

	private WheelView theme2015View;

	/**
	 * leftParams puts the mode button at the left, above the menu (id 100). fullParams fills the
	 * space above the mode button (id 101).
	 */
	private RelativeLayout.LayoutParams leftParams, fullParams;

	public TorchUpdateListener torchUpdateListener;

	private PigiView pigiBoyView;

	private SantaBellView santaSnowView;

	private final char degreeSymbol = 0x00B0;

	/** Compass */

	private Location lastLocation;

	/**
	 * Built from the last location; it supplies declination and the expected field strength used
	 * for the calibration check.
	 */
	private GeomagneticField geoField;

	/**
	 * gravity and magneticField hold low-pass filtered sensor vectors. rotationMatrix (3x3) and
	 * orientation are output buffers for SensorManager, and scratch receives each lowPass result
	 * before it is copied.
	 */
	private float[] gravity = new float[3], magneticField = new float[3], rotationMatrix = new float[9],
			orientation = new float[3], scratch = new float[3];

	/**
	 * needsCalibration follows whether the measured field strength is within 20 microtesla of the
	 * expected value. compassAvailable becomes true once a magnetometer is found.
	 */
	private boolean needsCalibration, compassAvailable;

	/**
	 * Last z acceleration; when it is negative, the azimuth is turned by 180 degrees.
	 */
	private float roll;

	/**
	 * Cleared after each azimuth is published.
	 */
	private AtomicBoolean pendingUpdate = new AtomicBoolean(false);

	private double azimuth;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A new Timer is needed on each attach because onDetach cancels the old one, and a
		// cancelled java.util.Timer refuses new tasks.
		timer = new Timer();
		// Zero makes the first onRotateStart light the torch steadily instead of strobing with a
		// stale period.
		updateDelay = 0;
		if (AppSettings.instance == null)
			AppSettings.instance = new AppSettings();
		cameraHolder = AppSettings.instance;

		// The camera is held in the shared AppSettings instance and opened only once. If opening
		// fails, cameraOpened stays false.
		if (!cameraHolder.cameraOpened) {
			try {
				// Opens camera id 0 and caches its parameters for the flash calls made through
				// AppSettings.
				cameraHolder.camera = Camera.open(0);
				cameraHolder.parameters = cameraHolder.camera.getParameters();
				cameraHolder.cameraOpened = true;
			} catch (Exception e) {
				cameraHolder.cameraOpened = false;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The index stored under "path" in "savepath" picks the theme. Values 0 to 3 are asset
		// folders used by the default dial branch, and 4 to 16 name the built-in themed views.
		switch (getActivity().getSharedPreferences("savepath", getActivity().MODE_PRIVATE).getInt("path", 0)) {
		case 0:
			themeName = "Flash/FlashA";
			break;
		case 1:
			themeName = "Flash/FlashB";
			break;
		case 2:
			themeName = "Flash/FlashC";
			break;
		case 3:
			themeName = "Flash/FlashD";
			break;

		case 4:
			themeName = "pigi";
			break;
		case 5:
			themeName = "pinkpigi";
			break;
		case 6:
			themeName = "monster";
			break;
		case 7:
			themeName = "supergirl";
			break;
		case 8:
			themeName = "monkey";
			break;

		case 9:
			themeName = "pigiboy";
			break;

		case 10:
			themeName = "alien";
			break;
		case 11:
			themeName = "halloween";
			break;
		case 12:
			themeName = "theme2015";
			break;

		case 13:
			themeName = "santasnow";
			break;

		case 14:
			themeName = "santadance";
			break;

		case 15:
			themeName = "new2015";
			break;

		case 16:
			themeName = "babydoll";
			break;

		default:
			break;

		}
		// Reset on each creation; only the final else branch sets it to true.
		useRotateDial = false;
		// These preferences decide whether onRotateStart and onRotateStop broadcast an updateFlash
		// action.
		prefs = getActivity().getSharedPreferences("toggle_notification", getActivity().MODE_PRIVATE);
		// Display size is used to scale backgrounds to fill the screen and to compute the pinkpigi
		// padding.
		int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int displayHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

		contentLayout = new RelativeLayout(getActivity());
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		// The bottom menu is built for every theme but added to the layout only in the dial
		// branch.
		LinearLayout bottomMenu = new LinearLayout(getActivity());

		bottomMenu.setOrientation(LinearLayout.HORIZONTAL);
		bottomMenu.setBackgroundColor(Color.parseColor("#1F1F1F"));
		// Id 100 is the anchor for the ABOVE rules in leftParams and themeIconParams.
		bottomMenu.setId(100);

		// Zero width with weight 1 makes the five spacers split the free width equally, giving
		// even gaps around the four buttons.
		LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		spacerParams.weight = 1;

		flashlightButton = new ImageView(getActivity());
		// Ids 201 to 204 are dispatched by the switch in onClick.
		flashlightButton.setId(201);
		flashlightButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		flashlightButton.setOnClickListener(this);
		flashlightButton.setBackgroundResource(R.drawable.flashlight_f);

		policeButton = new ImageView(getActivity());
		policeButton.setId(202);
		policeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		policeButton.setOnClickListener(this);
		policeButton.setBackgroundResource(R.drawable.police_nf);

		discoButton = new ImageView(getActivity());
		discoButton.setId(203);
		discoButton.setScaleType(ImageView.ScaleType.FIT_START);
		discoButton.setOnClickListener(this);
		discoButton.setBackgroundResource(R.drawable.disco_nf);

		candleButton = new ImageView(getActivity());
		candleButton.setId(204);
		candleButton.setOnClickListener(this);
		candleButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		candleButton.setBackgroundResource(R.drawable.candle_nf);

		ImageView spacer1 = new ImageView(getActivity());
		ImageView spacer2 = new ImageView(getActivity());
		ImageView spacer3 = new ImageView(getActivity());
		ImageView spacer4 = new ImageView(getActivity());
		ImageView spacer5 = new ImageView(getActivity());

		bottomMenu.addView(spacer1, spacerParams);
		bottomMenu.addView(flashlightButton);
		bottomMenu.addView(spacer2, spacerParams);
		bottomMenu.addView(policeButton);
		bottomMenu.addView(spacer3, spacerParams);
		bottomMenu.addView(candleButton);
		bottomMenu.addView(spacer4, spacerParams);
		bottomMenu.addView(discoButton);
		bottomMenu.addView(spacer5, spacerParams);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		ImageView themeIcon = new ImageView(getActivity());
		themeIcon.setOnClickListener(this);
		// Id 102 opens ThemeFragment in onClick.
		themeIcon.setId(102);

		modeButton = new ImageView(getActivity());
		modeButton.setOnClickListener(this);
		// Id 101 toggles compass mode in onClick.
		modeButton.setId(101);
		modeButton.setBackgroundResource(R.drawable.c_f);

		RelativeLayout.LayoutParams themeIconParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		themeIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		themeIconParams.addRule(RelativeLayout.ABOVE, bottomMenu.getId());

		/** Add bottom menu and Mode button */
		leftParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftParams.addRule(RelativeLayout.ABOVE, 100);

		fullParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		fullParams.addRule(RelativeLayout.ABOVE, 101);

		// Recycles the bitmap from a previous onCreateView before a new one is decoded, because
		// that view tree is no longer used.
		if (background != null)
			background.recycle();
		currentView = null;
		// Each theme branch builds its view, registers this fragment as the view's listener so
		// touches reach onRotateStart, onRotateStep and onRotateStop, and sets currentView and
		// themeIconRes.
		if (themeName.equals("pigi")) {
			background = BitmapUtils.decodeScaledResource(getActivity(), R.drawable.pigibg, displayWidth, displayHeight,
					BitmapUtils.ScaleType.FILL);

			PigiNoseView pigi = new PigiNoseView(getActivity());
			pigi.rotateListener = this;
			currentView = pigi;
			ImageView child = new ImageView(getActivity());

			child.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			child.setImageResource(R.drawable.pigi);
			contentLayout.setBackgroundDrawable(new BitmapDrawable(background));

			// Children added later draw on top, so the interactive pigi view sits above the static
			// image.
			contentLayout.addView(child);
			contentLayout.addView(pigi);
			themeIconRes = R.drawable.pigi_girl_sf;

		} else if (themeName.equals("pinkpigi")) {
			background = BitmapUtils.decodeScaledResource(getActivity(), R.drawable.pink_pigi_bg, displayWidth,
					displayHeight, BitmapUtils.ScaleType.FILL);

			PigiEyeView pigi = new PigiEyeView(getActivity());
			pigi.rotateListener = this;
			currentView = pigi;
			RelativeLayout pigiLayout = new RelativeLayout(getActivity());
			// One eighth of each dimension is used as padding: on 720x1280 that is 90 px left and
			// right and 160 px top and bottom, leaving a 540x960 area for the image.
			pigiLayout.setPadding(displayWidth / 8, displayHeight / 8, displayWidth / 8, displayHeight / 8);

			ImageView child = new ImageView(getActivity());

			child.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			child.setImageResource(R.drawable.pink_pigi);
			contentLayout.setBackgroundDrawable(new BitmapDrawable(background));
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

			pigiLayout.addView(child);

			contentLayout.addView(pigiLayout); // used with padding to position
			// image for layout change
			contentLayout.addView(pigi);
			themeIconRes = R.drawable.pink_pigi_sf;

		} else if (themeName.equals("monster")) {
			MonsterView monster = new MonsterView(getActivity());
			monster.rotateListener = this;
			currentView = monster;

			contentLayout.setBackgroundColor(Color.parseColor("#b5d333"));
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			contentLayout.addView(monster);
			themeIconRes = R.drawable.monster_sf;

		} else if (themeName.equals("supergirl")) {
			background = BitmapUtils.decodeScaledResource(getActivity(), R.drawable.super_girl_bg, displayWidth,
					displayHeight, BitmapUtils.ScaleType.FILL);

			PigiGirlView pigiGirl = new PigiGirlView(getActivity());
			pigiGirl.rotateListener = this;
			currentView = pigiGirl;
			ImageView child = new ImageView(getActivity());
			child.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

			child.setImageResource(R.drawable.super_girl);

			contentLayout.setBackgroundDrawable(new BitmapDrawable(background));

			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			contentLayout.addView(child);
			contentLayout.addView(pigiGirl);

			themeIconRes = R.drawable.pigi_girl_sf;

		} else if (themeName.equals("monkey")) {
			background = BitmapUtils.decodeScaledResource(getActivity(), R.drawable.monkey_bg_shade, displayWidth,
					displayHeight, BitmapUtils.ScaleType.FILL);
			HeartView heart = new HeartView(getActivity());
			// The field name differs, but this fragment receives the callbacks as in the other
			// themes.
			heart.controller = this;
			currentView = heart;

			RelativeLayout monkeyLayout = new RelativeLayout(getActivity());
			monkeyLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

			monkeyLayout.setBackgroundDrawable(new BitmapDrawable(background));
			monkeyLayout.addView(heart);

			contentLayout.setBackgroundColor(Color.parseColor("#612916"));
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			contentLayout.addView(monkeyLayout);

			themeIconRes = R.drawable.monkey_sf;
		} else if (themeName.equals("pigiboy")) {

			pigiBoyView = new PigiView(getActivity());
			pigiBoyView.rotateListener = this;
			currentView = pigiBoyView;

			RelativeLayout pigiLayout = new RelativeLayout(getActivity());
			pigiLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

			// This theme uses a resource background, so no bitmap is decoded.
			pigiLayout.setBackgroundResource(R.drawable.pigi_boy_hair);

			contentLayout.setBackgroundColor(Color.parseColor("#facac0"));

			contentLayout.addView(pigiLayout);
			contentLayout.addView(pigiBoyView);
			themeIconRes = R.drawable.pigi_boy_sf;

		} else if (themeName.equals("alien")) {
			background = BitmapUtils.decodeScaledResource(getActivity(), R.drawable.alien_shade, displayWidth,
					displayHeight, BitmapUtils.ScaleType.FILL);

			AlienButtonView alienView = new AlienButtonView(getActivity());
			// The alien view reaches this fragment through its torchSwitch field.
			alienView.torchSwitch = this;
			currentView = alienView;
			RelativeLayout alienLayout = new RelativeLayout(getActivity());
			alienLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

			alienLayout.setBackgroundDrawable(new BitmapDrawable(background));
			alienLayout.addView(alienView);

			contentLayout.setBackgroundColor(Color.parseColor("#14d4fe"));
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			contentLayout.addView(alienLayout);
			themeIconRes = R.drawable.alien_sf;

		} else if (themeName.equals("halloween")) {
			HalloweenView halloweenView = new HalloweenView(getActivity());
			halloweenView.controller = this;
			currentView = halloweenView;
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			contentLayout.addView(halloweenView);
			themeIconRes = R.drawable.halloween_sf;
		} else if (themeName.equals("theme2015")) {

			theme2015View = new WheelView(getActivity());
			theme2015View.rotateListener = this;
			currentView = theme2015View;
			contentLayout.setBackgroundColor(Color.parseColor("#095346"));
			contentLayout.addView(theme2015View);
			themeIconRes = R.drawable.baby_doll_sf;

		} else if (themeName.equals("santasnow")) {

			santaSnowView = new SantaBellView(getActivity());
			santaSnowView.rotateListener = this;
			currentView = santaSnowView;
			contentLayout.setBackgroundResource(R.drawable.snt_sn_bg);
			contentLayout.addView(santaSnowView);
			themeIconRes = R.drawable.santa_snow_sf;

		} else if (themeName.equals("santadance")) {

			TorchDialView santaDance = new TorchDialView(getActivity());
			santaDance.rotateListener = this;
			currentView = santaDance;
			contentLayout.setBackgroundResource(R.drawable.snt_d_bg);
			contentLayout.addView(santaDance);
			themeIconRes = R.drawable.pigi_girl_sf;

		} else if (themeName.equals("new2015")) {

			newYearView = new DialView(getActivity(), getActivity().getWindowManager());

			newYearView.rotateListener = this;
			currentView = newYearView;
			contentLayout.setBackgroundResource(R.drawable.main_bg_2015);
			contentLayout.addView(newYearView);
			themeIconRes = R.drawable.s_f;

		} else if (themeName.equals("babydoll")) {
			background = BitmapUtils.decodeScaledResource(getActivity(), R.drawable.doll_bg, displayWidth,
					displayHeight, BitmapUtils.ScaleType.FILL);
			LocketView locket = new LocketView(getActivity());
			// The locket view reaches this fragment through its locketListener field.
			locket.locketListener = this;
			currentView = locket;
			contentLayout.setBackgroundDrawable(new BitmapDrawable(background));
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			contentLayout.addView(locket);
			themeIconRes = R.drawable.baby_doll_sf;

		} else {
			// Default branch for the Flash/FlashA to FlashD folders. It is the only branch that
			// adds the bottom menu and the mode button.
			useRotateDial = true;
			rotateDialView = new RotateDialView(getActivity());
			contentLayout.addView(rotateDialView, fullParams);
			currentView = rotateDialView;

			compassMode = false;
			// Loads bg.png from the theme's asset folder named by themeName.
			contentLayout.setBackgroundDrawable(new BitmapDrawable(AssetBitmapLoader.loadAsset("bg.png",
					getActivity(), themeName)));
			rotateDialView.setOnRotateUpdate(this);

			contentLayout.addView(bottomMenu, lp);
			contentLayout.addView(modeButton, leftParams);
			themeIconRes = R.drawable.s_f;
		}

		// The compass readout sits at top centre and stays hidden until compass mode is on.
		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		compassText = new TextView(getActivity());
		compassText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "champagne_limousines.ttf"));
		compassText.setTextColor(Color.parseColor("#0054ff"));
		compassText.setTextSize(30);
		// Top padding is one twentieth of screen height; 1280 px gives 64 px.
		compassText.setPadding(0, getActivity().getResources().getDisplayMetrics().heightPixels / 20, 0, 0);
		compassText.setVisibility(View.INVISIBLE);
		contentLayout.addView(compassText, tvParams);

		compassDialView = new CompassTorchView(getActivity());

		/**
		 * Add theme button
		 */

		if (useRotateDial) {

			themeIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			themeIconParams.addRule(RelativeLayout.ABOVE, bottomMenu.getId());

		} else {

			themeIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			themeIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}

		themeIcon.setBackgroundResource(themeIconRes);

		contentLayout.addView(themeIcon, themeIconParams);

		return contentLayout;
	}

	/**
	 * Clamps the speed to at most 20 and cancels any running strobe on every call. While rotating,
	 * speed 1 turns on a steady light, and higher speeds schedule a strobe with period 1000 -
	 * speed * 49 ms: speed 2 gives 902 ms and speed 20 gives 20 ms.
	 */
	@Override
	public void onRotateStep(int speed) {
		/** 20 is max speed, 1 is lowest */
		if (speed > 20)
			speed = 20;
		lastSpeed = speed;
		if (rotationTask != null) {
			rotationTask.cancel();
			rotationTask.strobing = false;
			rotationTask = null;
			Log.i("task.stop timer", "on Click changed");
		}
		// Speed changes take effect only after onRotateStart has set rotating, so turning the dial
		// before starting does not light the torch.
		if (rotating) {
			// Setting updateDelay to 1 makes a later onRotateStart take its steady-light branch,
			// because it strobes only when the delay is above 1.
			if (speed == 1) {
				try {
					cameraHolder.turnOn();
					updateDelay = 1;
				} catch (Exception ex) {
					// If turning on fails, it tries once more after half a second.
					try {
						Thread.sleep(500);
						cameraHolder.turnOn();
					} catch (InterruptedException e) {

					}
				}
			} else {

				updateDelay = 1000 - speed * 49;
				/** don't allow less than zero delay */
				if (updateDelay < 0) {
					updateDelay = 10;
				}
				// The task's period is used both as the first delay and as the repeat interval.
				rotationTask = new AppListHelpers.FlashTimerTask(updateDelay, timer);
				rotationTask.timer.schedule(rotationTask.task, rotationTask.period, rotationTask.period);

			}
		}
	}

	/**
	 * Cancels any earlier task, then restarts strobing with the remembered period if one is above
	 * 1. Otherwise it turns on a steady light if the torch is off and starts WidgetUpdateService.
	 */
	@Override
	public void onRotateStart() {
		if (rotationTask != null) {
			rotationTask.cancel();
		}
		if (updateDelay > 1) {
			rotationTask = new AppListHelpers.FlashTimerTask(updateDelay, timer);
			rotationTask.timer.schedule(rotationTask.task, rotationTask.period, rotationTask.period);
		} else if (!cameraHolder.torchOn) {
			cameraHolder.turnOn();
			Intent i = new Intent(getActivity(), WidgetUpdateService.class);
			getActivity().startService(i);
		}

		if (prefs.getBoolean("box1", false)
				&& prefs.getBoolean("state_toggle", false)
				&& prefs.getBoolean("purchaseSettings", false)) {
			Intent in1 = new Intent(getActivity(), FlashLightAlarmReceiver.class);
			in1.setAction("updateFlash");
			getActivity().sendBroadcast(in1);
		}
		// rotating gates onRotateStep, so speed changes are applied only while the light is active.
		rotating = true;
	}

	/**
	 * Cancels and drops the strobe task and turns the flash off. It always starts
	 * WidgetUpdateService afterwards, so the service runs on every stop.
	 */
	@Override
	public void onRotateStop() {
		if (rotationTask != null) {
			rotationTask.cancel();
			rotationTask = null;
		}
		cameraHolder.turnOff();
		// Clearing rotating stops later onRotateStep calls from relighting the torch.
		rotating = false;
		if (prefs.getBoolean("box1", false)
				&& prefs.getBoolean("state_toggle", false)
				&& prefs.getBoolean("purchaseSettings", false)) {
			Intent in1 = new Intent(getActivity(), FlashLightAlarmReceiver.class);
			in1.setAction("updateFlash");
			getActivity().sendBroadcast(in1);
		}
		Intent i = new Intent(getActivity(), WidgetUpdateService.class);
		getActivity().startService(i);
	}

	@Override
	public void onDestroyView() {
		// Leaving the screen in compass mode also stops the sensors and GPS that fed its view.
		if (compassMode)
			unregisterSensors();
		super.onDestroyView();
	}

	/**
	 * Stops pigiboy blinking and releases the shared music player. Cancelling the timer ends any
	 * strobe task, and zeroing updateDelay makes the next start steady.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		if (pigiBoyView != null)
			pigiBoyView.setBlinking(false);

		if (MusicPlayer.player != null) {
			try {
				MusicPlayer.player.stop();
				MusicPlayer.player.release();
				MusicPlayer.player = null;
			} catch (Exception ex) {
			}
		}

		timer.cancel();
		updateDelay = 0;

	}

	/**
	 * Every click first stops theme animations, the light and music, then dispatches on the view
	 * id.
	 */
	@Override
	public void onClick(View v) {

		if (pigiBoyView != null) {
			pigiBoyView.blinking = false;
			pigiBoyView = null;
		}
		if (santaSnowView != null) {
			santaSnowView.running = false;
			santaSnowView.torchOn = false;
			santaSnowView = null;
		}
		if (theme2015View != null) {
			theme2015View.animating = false;
			// A speed of -1 is not clamped; while rotating it schedules a 1049 ms strobe, which
			// the onRotateStop call below cancels.
			if (theme2015View.rotateListener != null)
				theme2015View.rotateListener.onRotateStep(-1);
			theme2015View = null;
		}
		if (newYearView != null) {
			newYearView.animating = false;
			newYearView = null;
		}

		onRotateStop();
		if (MusicPlayer.player != null) {
			try {
				MusicPlayer.player.stop();
				MusicPlayer.player.release();
				MusicPlayer.player = null;
			} catch (Exception ex) {
			}
		}

		((FlashActivity) getActivity()).exitConfirmPending = false;
		switch (v.getId()) {
		case 101:
			if (!compassMode) {
				sensorManager = (SensorManager) getActivity()
						.getSystemService(Context.SENSOR_SERVICE);

				try {

					// Takes the first accelerometer and the first magnetometer found; only a
					// magnetometer sets compassAvailable.
					List<Sensor> accels = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

					if (accels.size() > 0) {
						accelerometer = accels.get(0);

					}

					List<Sensor> mags = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);

					if (mags.size() > 0) {
						magnetometer = mags.get(0);
						compassAvailable = true;
					}

					sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
					sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);

					locationManager = (LocationManager) getActivity().getSystemService(
							Context.LOCATION_SERVICE);
					// Requests GPS fixes at most every 30 s or 10 m; they feed onLocationChanged,
					// which rebuilds geoField.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationMinTime,
							locationMinDistance, this);

					try {

						/**
						 * first try to use GPS for location
						 */
						Location fallbackLocation = new Location("ATL");
						fallbackLocation.setLatitude(39.931261);
						fallbackLocation.setLongitude(-75.051267);
						fallbackLocation.setAltitude(1);
						try {
							Location gpsFix = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							Location networkFix = locationManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if (gpsFix != null) {
								lastLocation = gpsFix;
							} else if (networkFix != null) {
								lastLocation = networkFix;
							} else {
								lastLocation = fallbackLocation;
							}
						}
						catch (Exception e) {
							lastLocation = fallbackLocation;
						}
						onLocationChanged(lastLocation);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				catch (Exception ex) {

					try {
						if (sensorManager != null) {
							sensorManager.unregisterListener(this, accelerometer);
							sensorManager.unregisterListener(this, magnetometer);
							sensorManager = null;
						}

					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Without a magnetometer it shows a toast, removes the listeners and stays in dial
				// mode.
				if (!compassAvailable) {

					Toast.makeText(getActivity(), "Compass sensor not available on your device",
							Toast.LENGTH_SHORT).show();
					unregisterSensors();
					return;
				}
				// The torch state carries over: if the dial's torch was on, a steady light is
				// restarted and the compass button is shown as on.
				if (rotateDialView != null && rotateDialView.torchOn) {
					updateDelay = 0;
					onRotateStart();
					compassDialView.setInitialButtonState(true);
				} else {
					compassDialView.setInitialButtonState(false);
				}
				contentLayout.removeViewInLayout(rotateDialView);
				contentLayout.addView(compassDialView, fullParams);
				currentView = compassDialView;
				compassText.setVisibility(View.VISIBLE);
				compassMode = true;
				modeButton.setBackgroundResource(R.drawable.c_f);

				Toast.makeText(getActivity(), "Compass mode enabled", Toast.LENGTH_SHORT).show();
			} else {
				// Leaving compass mode stops the light and sensors, then restores the dial's
				// button and torch state from the compass view.
				FlurryAgent.logEvent("Compass");
				onRotateStop();
				compassText.setVisibility(View.INVISIBLE);
				unregisterSensors();
				if (compassDialView != null && compassDialView.torchOn) {
					onRotateStart();
					rotateDialView.setInitialButtonState(true);
				} else {
					rotateDialView.setInitialButtonState(false);
				}
				Toast.makeText(getActivity(), "Normal mode enabled", Toast.LENGTH_SHORT).show();
				contentLayout.removeViewInLayout(compassDialView);
				contentLayout.addView(rotateDialView, fullParams);
				currentView = rotateDialView;
				modeButton.setBackgroundResource(R.drawable.c_f);
				compassMode = false;
			}
			// The mode toggle returns here so the fragment replacement below is skipped.
			return;

		case 102:
			onRotateStop();
			updateDelay = 0;
			compassText.setVisibility(View.INVISIBLE);
			contentFragment = new ThemeFragment();
			break;
		case 201:
			// The flashlight button belongs to this screen, so it returns without replacing
			// anything.
			return;

		case 202:
			FlurryAgent.logEvent("Police");
			policeButton.setBackgroundResource(R.drawable.police_f);
			contentFragment = new PoliceFragment();
			// If a strobe was running, this switches the light to steady before the new fragment
			// takes over.
			resetTimer();
			break;
		case 203:
			FlurryAgent.logEvent("Disco");
			discoButton.setBackgroundResource(R.drawable.disco_f);
			contentFragment = new DiscoFragment();
			resetTimer();
			break;
		case 204:
			FlurryAgent.logEvent("Candle");
			candleButton.setBackgroundResource(R.drawable.candle_f);
			contentFragment = new CandleFragment();
			resetTimer();
			break;
		}

		flashlightButton.setBackgroundResource(R.drawable.flashlight_nf);

		// Adding the transaction to the back stack lets Back return to this screen.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, contentFragment).addToBackStack(null).commit();

	}

	/**
	 * Acts only while strobing, when lastSpeed is above 1 and a task exists. It cancels the task,
	 * turns the torch on steadily, and records speed 1 and delay 0 so a later onRotateStart stays
	 * steady.
	 */
	private void resetTimer() {

		if (lastSpeed > 1 && rotationTask != null) {

			if (rotationTask != null) {
				rotationTask.cancel();
			}

			try {
				cameraHolder.turnOn();

			}

			catch (Exception ex) {
				cameraHolder.turnOn();
			}

			lastSpeed = 1;
			updateDelay = 0;
		}

	}

	/**
	 * Each removal has its own try block, so one failure does not skip the others. sensorManager
	 * is set to null so the next compass entry fetches it again.
	 */
	private void unregisterSensors() {
		try {
			sensorManager.unregisterListener(this, accelerometer);
		}
		catch (Exception ex) {
			try {
				ex.printStackTrace();

			}
			catch (Exception e) {

				e.printStackTrace();
			}

		}
		try {
			sensorManager.unregisterListener(this, magnetometer);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			locationManager.removeUpdates(this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		sensorManager = null;

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Each event updates its filtered vector. The rotation matrix and orientation then give a
	 * magnetic azimuth, which is corrected by declination and by roll, normalised and published
	 * through AzimuthHolder. The same event redraws the compass and updates the text readout.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			// getFieldStrength returns nanotesla, so dividing by 1000 gives microtesla. With an
			// expected 50 000 nT, readings between 30 and 70 microtesla clear the flag.
			if (needsCalibration) {
				float bx = magneticField[0];
				float by = magneticField[1];
				float bz = magneticField[2];
				float b = FloatMath.sqrt(bx * bx + by * by + bz * bz);

				float field = geoField.getFieldStrength() / 1000.0f;

				if (b <= field + 20.0f && b >= field - 20.0f)
					needsCalibration = false;
			}

			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				roll = event.values[2];

				// lowPass smooths the new reading against the stored vector. Copying element by
				// element keeps the same gravity array that getRotationMatrix reads.
				scratch = BroadcastHelper.lowPass(event.values, gravity);
				gravity[0] = scratch[0];
				gravity[1] = scratch[1];
				gravity[2] = scratch[2];

			} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

				scratch = BroadcastHelper.lowPass(event.values, magneticField);
				magneticField[0] = scratch[0];
				magneticField[1] = scratch[1];
				magneticField[2] = scratch[2];
			}

			// Passing null skips the inclination matrix. orientation[0] comes out as azimuth in
			// radians from -pi to pi.
			SensorManager.getRotationMatrix(rotationMatrix, null, gravity, magneticField);

			SensorManager.getOrientation(rotationMatrix, orientation);

			azimuth = Math.toDegrees(orientation[0]);

			float bx = magneticField[0];
			float by = magneticField[1];
			float bz = magneticField[2];
			float b = FloatMath.sqrt(bx * bx + by * by + bz * bz);

			float field = geoField.getFieldStrength() / 1000.0f;

			if (b > field + 20.0f || b < field - 20.0f)
				needsCalibration = true;

			// Adding declination turns magnetic north into true north.
			if (geoField != null)
				azimuth += geoField.getDeclination();

			// detect orientation and adjust correct azimuth
			if (roll < 0.0f)
				azimuth -= 180.0d;

			// normalize to 0-360
			if (azimuth < 0) {
				// For example, -30 becomes 330.
				azimuth += 360;
			}

			int currentAzimuth = (int) (azimuth);
			// The lock guards the static azimuth that the compass view reads while drawing.
			synchronized (AzimuthHolder.lock) {
				AzimuthHolder.azimuth = currentAzimuth;
			}
			pendingUpdate.set(false);

			// forced redraw when motion sensors update
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD
					|| event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				if (compassDialView != null)
					compassDialView.postInvalidate();
			}
			float rotationInDegrees = AzimuthHolder.getAzimuth();
			// The circle is split into 16 sectors of 22.5 degrees, and pairs map to 8 labels. 10
			// degrees gives sector 0 (N), 100 gives 4 (E), and 350 gives 15 (N).
			int rotationInt = (int) (rotationInDegrees / 22.5f);
			String direction = "";
			switch (rotationInt) {
			case 15:
			case 0:

				direction = "N";
				break;
			case 1:
			case 2:

				direction = "NE";
				break;
			case 3:
			case 4:

				direction = "E";
				break;
			case 5:
			case 6:

				direction = "SE";
				break;
			case 7:
			case 8:

				direction = "S";
				break;
			case 9:
			case 10:

				direction = "SW";
				break;
			case 11:
			case 12:

				direction = "W";
				break;
			case 13:
			case 14:

				direction = "NW";
				break;
			}

			// Shows whole degrees, a degree sign and the label, for example "100° E".
			compassText.setText((int) rotationInDegrees + "\u00b0 " + direction);
		}

		catch (NullPointerException ex) {

		}
	}

	/**
	 * Rejects null with NullPointerException. Otherwise it stores the location and rebuilds the
	 * GeomagneticField from its latitude, longitude, altitude in metres and the current time.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location == null)
			throw new NullPointerException();

		lastLocation = location;

		geoField = new GeomagneticField((float) lastLocation.getLatitude(), (float) lastLocation
				.getLongitude(), (float) lastLocation.getAltitude(), System.currentTimeMillis());

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onDestroy() {
		// The camera is stopped and released only when the flash is on. cameraOpened is reset so the
		// next onAttach reopens it.
		if (cameraHolder.torchOn) {
			// Zeroing the delay and calling onRotateStop cancels any strobe and turns the flash
			// off before the camera is released.
			updateDelay = 0;
			onRotateStop();
			try {
				cameraHolder.camera.stopPreview();
				cameraHolder.camera.release();
				cameraHolder.cameraOpened = false;
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}
}
