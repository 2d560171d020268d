package de.zentedor.dehoust.app.connect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import de.zentedor.dehoust.app.R;
import stubs.connect.ConnectServiceStub;
import stubs.mqtt.Broker;
import stubs.mqtt.DeviceStub;

/**
 * Test support (not a test): the stand-ins of the Connect jobs (the XML service, the MQTT broker, the device), the
 * app started from its launcher, the activities it starts followed, and waits for pages that load on other threads.
 */
final class ConnectFlow {
	static final String USER = "monteur";
	static final String PASSWORD = "Wasser2026";
	/** The first station of project P100 (stubs/data/connect/devices.xml). */
	static final String DEVICE_ID = "0A1B2C3D-0000-4000-8000-000000001001";

	private ConnectFlow() {
	}

	/** A fresh app process: the singletons that outlive one Robolectric test are dropped. */
	static void freshProcess() throws Exception {
		for (final Class<?> c : new Class<?>[] {DcLoginManager.class, de.zentedor.dehoust.app.question.StationManager.class,
				de.zentedor.dehoust.app.connect.mqtt.MqttConnection.class}) {
			final java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	static ConnectServiceStub startService() throws Exception {
		return new ConnectServiceStub(new File("stubs/data/connect")).start(ConnectServiceStub.DEFAULT_PORT);
	}

	static Broker startBroker() throws Exception {
		return Broker.start(Broker.DEFAULT_PORT);
	}

	static DeviceStub startDevice() throws Exception {
		return new DeviceStub(DEVICE_ID, new File("stubs/data/mqtt")).start("tcp://127.0.0.1:" + Broker.DEFAULT_PORT);
	}

	/** The host binds paho's MqttService when the app asks for it (Robolectric needs to be handed the binder). */
	static void provideMqttService() {
		final Application app = RuntimeEnvironment.getApplication();
		final MqttService service = Robolectric.setupService(MqttService.class);
		final Intent intent = new Intent(app, MqttService.class);
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, MqttService.class), service.onBind(intent));
	}

	/** The launcher activity from the manifest, started the way Android starts it. */
	static Activity startMainPage() throws Exception {
		final Context ctx = RuntimeEnvironment.getApplication();
		// Android grants the manifest's normal permissions (INTERNET) at install; Robolectric grants none.
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		final List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
		final Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		final Activity act = Robolectric.buildActivity(cls, main).setup().get();
		idle();
		return act;
	}

	/** Main page -> the second products tile. */
	static Activity openProjectsTile() throws Exception {
		final Activity main = startMainPage();
		click(main.findViewById(R.id.rlMainpageProducts2));
		return follow(main);
	}

	/** Fills the login page and taps connect. */
	static void login(final Activity loginPage, final String user, final String password) {
		((EditText) loginPage.findViewById(R.id.edtLoginName)).setText(user);
		((EditText) loginPage.findViewById(R.id.edtLoginPw)).setText(password);
		click(loginPage.findViewById(R.id.btnLoginConnect));
	}

	/** Main page -> tile -> login -> the project list page. */
	static Activity loggedInProjects() throws Exception {
		final Activity loginPage = openProjectsTile();
		login(loginPage, USER, PASSWORD);
		final Activity projects = awaitStarted(loginPage);
		awaitText(projects, "Neubau Schneider");
		return projects;
	}

	static void click(final View view) {
		assertNotNull(view);
		view.performClick();
		idle();
	}

	/** Starts the activity that the given one started last. */
	static Activity follow(final Activity from) throws Exception {
		final Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", next);
		final Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		final Activity act = Robolectric.buildActivity(cls, next).setup().get();
		idle();
		return act;
	}

	/** Waits until the activity starts another one (after an answer from another thread), then follows it. */
	static Activity awaitStarted(final Activity from) throws Exception {
		final Intent next = await(() -> Shadows.shadowOf(from).getNextStartedActivity());
		final Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		final Activity act = Robolectric.buildActivity(cls, next).setup().get();
		idle();
		return act;
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	static <T> T await(final Supplier<T> value) throws Exception {
		for (int n = 0; n < 400; n++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			final T found = value.get();
			if (found != null && !Boolean.FALSE.equals(found)) {
				return found;
			}
			Thread.sleep(25);
		}
		fail("timed out");
		return null;
	}

	static TextView findText(final View root, final String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				final TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static TextView textOf(final Activity act, final String text) {
		final View decor = act.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 4000);
		return findText(decor, text);
	}

	static TextView awaitText(final Activity act, final String text) throws Exception {
		return await(() -> textOf(act, text));
	}

	/** Taps the list row that shows the given text, as the list's item click. */
	static void clickRow(final Activity act, final int listId, final String text) throws Exception {
		final View rowText = awaitText(act, text);
		final ListView list = act.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			final View row = list.getChildAt(i);
			if (findText(row, text) == rowText) {
				list.performItemClick(row, list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		fail("no row " + text);
	}
}
