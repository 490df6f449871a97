/*
 * Drives the app under Robolectric through AppDriver as a command-line tool. It resolves the app's
 * launcher activity, starts it and answers the licence dialog as launch.eula says. It then may
 * click a button, pick an options-menu item or start a named activity. After running the shown
 * screen for launch.seconds of its clock, it prints the screen, music and toast state. Last, it
 * saves a PNG of the window, with any open dialog drawn centred over it.
 */
package com.privelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.privelor.fight.R;
import com.privelor.ideago.UserMain;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: starts the app headless from its launcher and saves what the screen shows.
 * mvn -q test -Dtest=Launch [-Dlaunch.eula=accept|refuse] [-Dlaunch.press=bt101..bt105|music|about|voice]
 * [-Dlaunch.activity=CLASS [-Dlaunch.data=DATA]] [-Dlaunch.seconds=N] [-Dlaunch.screenshot=FILE]
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Launch {
	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		AppDriver driver = new AppDriver();
		shadowOf(driver.app).checkActivities(true); // this device has no activities but the app's
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = driver.app.getPackageManager().queryIntentActivities(main, 0);
		// The first activity resolved for MAIN/LAUNCHER in the app's package; an empty list makes
		// get(0) throw.
		String launcher = launchers.get(0).activityInfo.name;
		System.out.println("launcher: " + launcher);
		Activity shown = driver.start((Class<? extends Activity>) Class.forName(launcher), main);

		Dialog eula = ShadowDialog.getLatestDialog();
		if (eula instanceof AlertDialog && eula.isShowing()) {
			// Any value but "refuse", or no value, accepts.
			boolean accept = !"refuse".equals(System.getProperty("launch.eula"));
			System.out.println("EULA shown; " + (accept ? "accepted" : "refused"));
			((AlertDialog) eula).getButton(accept ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			driver.idle();
		}
		String press = System.getProperty("launch.press", "");
		String activity = System.getProperty("launch.activity", "");
		// Checked first, so while the launcher is finishing no press or activity is tried.
		if (shown.isFinishing()) {
			System.out.println(launcher + " finished");
		} else if (press.startsWith("bt")) {
			// The press names a field of R.id, such as bt101, found by reflection; an unknown name
			// throws NoSuchFieldException.
			int id = R.id.class.getField(press).getInt(null);
			shown.findViewById(id).performClick();
			// The click is expected to start an activity; startNext builds that one and it becomes
			// the shown screen.
			shown = driver.startNext(shown);
		} else if (press.length() > 0) {
			// music maps to menu item 1, about to 2, and any other word, such as voice, to 3.
			int item = press.equals("music") ? 1 : press.equals("about") ? 2 : 3;
			shadowOf(shown).clickMenuItem(item);
			driver.idle();
		} else if (activity.length() > 0) {
			Intent intent = new Intent(shown, Class.forName(activity));
			if (System.getProperty("launch.data") != null) {
				intent.setData(Uri.parse(System.getProperty("launch.data")));
			}
			shown = driver.start((Class<? extends Activity>) Class.forName(activity), intent);
		}
		// Defaults to three seconds, each ending with a drawn frame.
		driver.run(shown, Integer.getInteger("launch.seconds", 3));

		System.out.println("screen: " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
		if (shown instanceof UserMain && AppDriver.field(shown, "mp") != null) {
			System.out.println("music playing: " + ((MediaPlayer) AppDriver.field(shown, "mp")).isPlaying());
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Bitmap bmp = driver.draw(shown);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			TextView message = dialog.findViewById(android.R.id.message);
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + (message != null ? " / " + message.getText() : ""));
			View window = dialog.getWindow().getDecorView();
			Canvas canvas = new Canvas(bmp);
			// Centres the dialog's window over the frame; e.g. a 400x200 dialog on an 800x480
			// frame is drawn from (200, 140).
			canvas.translate((bmp.getWidth() - window.getWidth()) / 2f, (bmp.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		String out = System.getProperty("launch.screenshot", "target/screen.png");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("picture " + bmp.getWidth() + "x" + bmp.getHeight() + " -> " + out);
		driver.shutdown();
	}
}
