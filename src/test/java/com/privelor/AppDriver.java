package com.privelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import com.privelor.ideago.UserMain;
import com.privelor.toeflwords.service.MainService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays Android's part for the app under Robolectric, and no more: creates the services the app
 * starts and connects the one it binds, gives the music player what Robolectric needs, runs the
 * main looper and the bus thread, and draws the window as each frame would.
 */
public class AppDriver {
	public final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private int startId = 0;

	public AppDriver() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent bind = new Intent(app, MainService.class);
		ServiceController<MainService> main = Robolectric.buildService(MainService.class, bind).create();
		services.put(MainService.class.getName(), main);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, MainService.class), main.get().onBind(bind));
	}

	/** Starts an activity as Android would for this intent, and runs what it sets going. */
	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		activities.add(controller);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				try {
					t.join(10000); // work the activity started on a thread of its own
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		idle();
		return controller.get();
	}

	/** Starts the app from its launcher as a user does, and accepts the licence if it asks. */
	public UserMain launch() {
		UserMain main = start(UserMain.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Dialog eula = ShadowDialog.getLatestDialog();
		if (eula instanceof AlertDialog && eula.isShowing()) {
			((AlertDialog) eula).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		return main;
	}

	/** Starts the activity that this one asked for last. */
	@SuppressWarnings("unchecked")
	public Activity startNext(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		return start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
	}

	/** The service of this class that the app started or bound, or null. */
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> controller = services.get(cls.getName());
		return controller == null ? null : cls.cast(controller.get());
	}

	/** A private field of the app's object, read as a look at the screen would show it. */
	public static Object field(Object of, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}

	@SuppressWarnings("unchecked")
	private void startServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			try {
				if (controller == null) {
					controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
					services.put(name, controller);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			controller.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** Runs the main looper and the bus thread until neither has work left. */
	public void idle() {
		for (int i = 0; i < 4; i++) {
			startServices();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof HandlerThread && t.getName().equals("AllJoynService") && t.isAlive()) {
					Looper looper = ((HandlerThread) t).getLooper();
					if (looper != null) {
						shadowOf(looper).idle();
					}
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the app for this many seconds of its clock, a frame drawn each second. */
	public void run(Activity activity, int seconds) {
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			idle();
			draw(activity);
		}
	}

	/** Runs the app a second at a time until the condition holds, for at most max seconds. */
	public boolean runUntil(Activity activity, BooleanSupplier condition, int max) {
		for (int i = 0; i < max && !condition.getAsBoolean(); i++) {
			run(activity, 1);
		}
		return condition.getAsBoolean();
	}

	/** A frame: the window drawn as it shows now. */
	public Bitmap draw(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		return bmp;
	}

	/** What plays Android's part for this activity, to move it through its life as Android does. */
	public ActivityController<? extends Activity> controller(Activity activity) {
		for (ActivityController<? extends Activity> controller : activities) {
			if (controller.get() == activity) {
				return controller;
			}
		}
		return null;
	}

	/** Destroys a finished activity, as Android does after finish(). */
	public void destroy(Activity activity) {
		ActivityController<? extends Activity> controller = controller(activity);
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		idle();
	}

	/** Ends the activities and services, and waits for the bus threads to stop. */
	public void shutdown() throws InterruptedException {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).get().isDestroyed()) {
				activities.get(i).pause().stop().destroy();
			}
		}
		idle();
		for (ServiceController<? extends Service> controller : services.values()) {
			controller.destroy();
		}
		activities.clear();
		services.clear();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof HandlerThread && t.getName().equals("AllJoynService")) {
				t.join(5000);
			}
		}
	}
}
