/*
 * Holds the shared setup for the Connect tests: a JUnit rule and a fixed path through the app to
 * the project list. Before each test the rule resets app singletons and starts the service stub,
 * and with withDevice it also starts the MQTT broker, the device stub and paho's bound service;
 * after the test it stops them. Tests hold a StandIns rule and then call loggedInProjects, or the
 * smaller steps openProjectsTile and login. USER and PASSWORD are the credentials that lead to the
 * project list these tests expect.
 */
package de.zentedor.dehoust.app.connect;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;

import org.eclipse.paho.android.service.MqttService;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import de.zentedor.dehoust.app.AppFlow;
import de.zentedor.dehoust.app.R;
import stubs.connect.ConnectServiceStub;
import stubs.mqtt.Broker;
import stubs.mqtt.DeviceStub;

/**
 * Test support (not a test): the stand-ins of the Connect jobs (the XML service, the MQTT broker, the device) and
 * the way from the main page through the login to the projects (the app itself is driven through AppFlow).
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
		// The static field named instance on each class is cleared through AppFlow.forget, so
		// login state, station data or an MQTT connection from an earlier test in the same JVM
		// does not carry over.
		for (final Class<?> c : new Class<?>[] {DcLoginManager.class, de.zentedor.dehoust.app.question.StationManager.class,
				de.zentedor.dehoust.app.connect.mqtt.MqttConnection.class}) {
			AppFlow.forget(c, "instance");
		}
	}

	/**
	 * Around each test: a fresh process and the XML service stand-in; with the device, also the MQTT broker, the
	 * device stand-in and paho's service. {@code @Rule public final ConnectFlow.StandIns standIns = new ConnectFlow.StandIns(false);}
	 */
	static final class StandIns extends ExternalResource {
		/**
		 * Fixed per test class: true only for tests that open a station overview live over MQTT.
		 */
		private final boolean withDevice;
		/**
		 * Set in before and read by tests, for example the calls the service received or the
		 * values the device holds; broker and device stay null when withDevice is false.
		 */
		ConnectServiceStub service;
		Broker broker;
		DeviceStub device;

		StandIns(final boolean withDevice) {
			this.withDevice = withDevice;
		}

		@Override
		protected void before() throws Throwable {
			// The reset runs first, so no singleton from an earlier test still holds a session or
			// connection when the stubs come up.
			freshProcess();
			service = new ConnectServiceStub(new File("stubs/data/connect")).start(ConnectServiceStub.DEFAULT_PORT);
			if (withDevice) {
				broker = Broker.start(Broker.DEFAULT_PORT);
				// The device connects to the broker on the same port the broker was started on, so
				// both use Broker.DEFAULT_PORT.
				device = new DeviceStub(DEVICE_ID, new File("stubs/data/mqtt")).start("tcp://127.0.0.1:" + Broker.DEFAULT_PORT);
				provideMqttService();
			}
		}

		@Override
		protected void after() {
			if (withDevice) {
				// The app's MQTT connection is destroyed before the device and broker are stopped.
				de.zentedor.dehoust.app.connect.mqtt.MqttConnection.destroy();
			}
			// A failure while stopping the device or broker becomes an AssertionError, while
			// finally still stops the service, so the next test can start it again on the same
			// port.
			try {
				if (device != null) {
					device.stop();
				}
				if (broker != null) {
					broker.stop();
				}
			} catch (final Exception e) {
				throw new AssertionError(e);
			} finally {
				if (service != null) {
					service.stop();
				}
			}
		}
	}

	/** The host binds paho's MqttService when the app asks for it (Robolectric needs to be handed the binder). */
	private static void provideMqttService() {
		final Application app = RuntimeEnvironment.getApplication();
		// Robolectric performs no real bind, so the service is built with setupService and its
		// onBind binder is registered for this intent and component; a later bindService from the
		// app for MqttService receives that binder.
		final MqttService service = Robolectric.setupService(MqttService.class);
		final Intent intent = new Intent(app, MqttService.class);
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, MqttService.class), service.onBind(intent));
	}

	/** Main page -> the second products tile. */
	static Activity openProjectsTile() throws Exception {
		return AppFlow.openTile(R.id.rlMainpageProducts2);
	}

	/** Fills the login page and taps connect. */
	static void login(final Activity loginPage, final String user, final String password) {
		((EditText) loginPage.findViewById(R.id.edtLoginName)).setText(user);
		((EditText) loginPage.findViewById(R.id.edtLoginPw)).setText(password);
		AppFlow.click(loginPage.findViewById(R.id.btnLoginConnect));
	}

	/** Main page -> tile -> login -> the project list page. */
	static Activity loggedInProjects() throws Exception {
		final Activity loginPage = openProjectsTile();
		login(loginPage, USER, PASSWORD);
		// The project page is the one the login activity started; waiting for one of the user's
		// project names makes sure the list has loaded before the caller inspects it.
		final Activity projects = AppFlow.follow(loginPage);
		AppFlow.awaitText(projects, "Neubau Schneider");
		return projects;
	}
}
