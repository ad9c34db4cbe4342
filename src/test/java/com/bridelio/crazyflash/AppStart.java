/*
 * Launches the app's main activity and records what it shows, with the camera flash feature and
 * the store service binding prepared first. After the main looper is idled, it draws the whole
 * window into an ARGB bitmap, writes it as PNG, and then prints the view tree. The print method
 * walks that tree depth first, one line per visible view. Each line holds the view's class, its
 * resource entry name when the id belongs to the app or the framework, and its text if it has any.
 */
package com.bridelio.crazyflash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn -q test -Dtest=AppStart): starts the launcher activity the way Android
 * does, on a device with a camera flash and the store stand-in bound, saves a screenshot of the started
 * screen to target/app-start.png and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
	{
	@Test
	public void start() throws Exception
		{
		final Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// Registers the service's binder under that component name so any bindService call for it
		// connects straight to this service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", StoreStandIn.class.getName()),
				Robolectric.setupService(StoreStandIn.class).onBind(null));
		final FlashActivity activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
		// Idling lets posted startup work finish before the screen is drawn.
		shadowOf(Looper.getMainLooper()).idle();

		final View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the screenshot covers the whole
		// window, including the action bar.
		final Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		final File file = new File("target/app-start.png");
		// The parent directory is created first so the stream can open the file on a fresh
		// checkout with no target directory.
		file.getParentFile().mkdirs();
		final FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + activity.getComponentName().flattenToShortString() + ", screenshot "
				+ file.getAbsolutePath());
		print(root, "");
		}

	/**
	 * Recursive depth-first dump that adds two spaces of indent per level. A view that is not
	 * VISIBLE returns early, so invisible and gone views are skipped along with all of their
	 * children.
	 */
	private static void print(final View view, final String indent)
		{
		if (view.getVisibility() != View.VISIBLE)
			return;
		String line = indent + view.getClass().getSimpleName();
		// The top byte of a resource id is its package id, 0x7f for the app and 0x01 for the
		// framework. A view without an id, with View.NO_ID (-1, so 0xff after the shift), gets no
		// name.
		if ((view.getId() >>> 24) == 0x7f || (view.getId() >>> 24) == 0x01)
			try
				{
				// An id in a known package can still lack an entry name. The catch then leaves the
				// line without a name instead of failing the run.
				line += " #" + view.getResources().getResourceEntryName(view.getId());
				}
			catch (final Resources.NotFoundException e)
				{
				}
		// Only non-empty text is quoted, so layout containers and blank text views print just
		// their class and name.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line += " \"" + ((TextView) view).getText() + "\"";
		System.out.println(line);
		// Children are printed only for ViewGroups, each one level deeper than its parent.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
