/*
 * Keeps one process-wide MQTT connection to a device, made by create and reached through
 * getInstance. connect builds an MqttManager with a fresh client id and this object as its
 * listener. On success it subscribes to the whole topic tree of the device, tells the
 * ConnectionListener, and asks again for the description if data listeners are waiting. onMessage
 * routes each incoming key to the data, valid or connection listener and drops the app's own set/
 * topics. Writes go through publishBytes, which returns false while no manager exists.
 */
package de.zentedor.dehoust.app.connect.mqtt;

import android.content.Context;

import app.mqtt.MqttListener;
import app.mqtt.MqttManager;
import app.util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * The one MQTT connection to the selected station's device (over {@link MqttManager}).
 * <p>
 * Topic layout: the device publishes each value under {@code <deviceId>/<key>} (the app subscribes to
 * {@code <deviceId>/#} and hands on the bare key): status keys (FWVersion, OPMode, syserror, HWERROR&lt;n&gt;, ...)
 * go to the {@link ConnectionListener}; the settings description JSONDESC, OPT_DATEN and OPT_DATEN_CRC32 go to the
 * registered {@link DataListener}s; SETOPT_VALID ("1" valid, "0" refused) answers a settings upload and goes to the
 * {@link ValidListener}. The app writes a value under {@code <deviceId>/set/<key>}; a {@link DataListener} being
 * registered asks for the description with {@code <deviceId>/set/GETOPT}. No MQTT user name or password.
 */
public final class MqttConnection implements MqttListener {

	/**
	 * Receives the status texts "failed" and "connected", plain device values with their key, and
	 * the lost and connected events.
	 */
	public interface ConnectionListener {
		void onStatusChanged(String status);

		void onDataReceived(String key, byte[] payload);

		void onConnectionLost();

		void onConnected();
	}

	public interface DataListener {
		void onDescription(String type, byte[] data);
	}

	public interface ValidListener {
		void onValidChanged(boolean valid);
	}

	public static final String SET_PREFIX = "set/";
	public static final String KEY_VALID = "SETOPT_VALID";
	public static final String KEY_GET_DESCRIPTION = "GETOPT";

	/**
	 * The current connection; create, getInstance and destroy all guard it with the class lock.
	 */
	private static MqttConnection instance;

	private final String deviceId;
	private final String serverUri;
	private final ConnectionListener listener;
	private final List<DataListener> dataListeners = new ArrayList<>();
	private ValidListener validListener;
	/**
	 * Null before connect and after disconnect; while it is null every publish returns false.
	 */
	private MqttManager manager;

	private MqttConnection(final String deviceId, final String serverUri, final ConnectionListener listener) {
		this.deviceId = deviceId;
		this.serverUri = serverUri;
		this.listener = listener;
	}

	/** Makes the connection to the given device the current one; a previous one is closed. */
	public static synchronized MqttConnection create(final Context context, final String deviceId,
													 final String serverUri, final ConnectionListener listener) {
		// The old connection is closed before it is replaced, so two of them never run at once.
		destroy();
		instance = new MqttConnection(deviceId, serverUri, listener);
		return instance;
	}

	public static synchronized MqttConnection getInstance() {
		return instance;
	}

	public static synchronized void destroy() {
		if (instance != null) {
			instance.disconnect();
			instance = null;
		}
	}

	public final void connect(final Context context) {
		// An open connection is kept. A manager that exists but is not connected is thrown away
		// and built again.
		if (manager != null && manager.isConnected()) {
			return;
		}
		disconnect();
		// The nanoTime suffix gives each attempt its own client id, e.g. device 42 gives "app-42-"
		// followed by the current nano count.
		manager = new MqttManager(context, serverUri, "app-" + deviceId + "-" + System.nanoTime(), this);
		manager.connectWithOptions(null);
	}

	public final void disconnect() {
		if (manager != null) {
			manager.disconnectClient(true);
			manager = null;
		}
	}

	public final boolean publishString(final String key, final String value) {
		return publishBytes(key, StringUtils.nullToEmpty(value).getBytes(StandardCharsets.UTF_8));
	}

	public final boolean publishBytes(final String key, final byte[] value) {
		// The topic is deviceId/set/key, e.g. key GETOPT on device 42 gives "42/set/GETOPT". It
		// returns false when there is no manager or when the manager's publish returns false.
		return manager != null && manager.publishBytes(deviceId + "/" + SET_PREFIX + key, value);
	}

	public final void setValidListener(final ValidListener validListener) {
		this.validListener = validListener;
	}

	/** Adds the listener and asks the device for its settings description. */
	public final void registerListener(final DataListener dataListener) {
		// Guarded by the list's own lock, which onConnectSuccess and onMessage also take; a
		// listener already in the list is not added twice.
		synchronized (dataListeners) {
			if (!dataListeners.contains(dataListener)) {
				dataListeners.add(dataListener);
			}
		}
		// The request goes out even for a listener that was already registered. Without a manager
		// it is dropped, and onConnectSuccess sends it once the connection is up.
		publishString(KEY_GET_DESCRIPTION, "1");
	}

	/** No more settings descriptions are handed on. */
	public final void stopUpdates() {
		synchronized (dataListeners) {
			dataListeners.clear();
		}
	}

	@Override
	public final void onConnectFailure(final IMqttToken token, final Throwable cause) {
		if (listener != null) {
			listener.onStatusChanged("failed");
		}
	}

	@Override
	public final void onConnectSuccess(final IMqttToken token) {
		if (manager != null) {
			// The # wildcard also delivers the app's own set/ writes back to it, which is why
			// onMessage filters them out.
			manager.subscribe(deviceId + "/#");
		}
		if (listener != null) {
			listener.onStatusChanged("connected");
			listener.onConnected();
		}
		// Listeners registered before the connection came up get their description request here.
		synchronized (dataListeners) {
			if (!dataListeners.isEmpty()) {
				publishString(KEY_GET_DESCRIPTION, "1");
			}
		}
	}

	@Override
	public final void onConnectionLost(final Throwable cause) {
		if (listener != null) {
			listener.onConnectionLost();
		}
	}

	@Override
	public final void onDeliveryComplete(final IMqttDeliveryToken token) {
	}

	@Override
	public final void onMessage(final String topic, final byte[] payload) {
		final String prefix = deviceId + "/";
		// Skips topics of other devices and the echoes of the app's own writes, e.g.
		// "42/set/GETOPT".
		if (topic == null || !topic.startsWith(prefix) || topic.startsWith(prefix + SET_PREFIX)) {
			return;
		}
		// E.g. topic "42/OPMode" on device 42 gives the key "OPMode".
		final String key = topic.substring(prefix.length());
		if ("JSONDESC".equals(key) || "OPT_DATEN".equals(key) || "OPT_DATEN_CRC32".equals(key)) {
			final List<DataListener> copy;
			synchronized (dataListeners) {
				// The listeners are called on a copy, outside the lock, so a callback may register
				// a listener or stop updates without disturbing the loop.
				copy = new ArrayList<>(dataListeners);
			}
			for (DataListener l : copy) {
				l.onDescription(key, payload);
			}
		} else if (KEY_VALID.equals(key)) {
			final ValidListener l = validListener;
			if (l != null) {
				// Only the text "1", after trimming, counts as valid; "0" or any other text counts
				// as refused.
				l.onValidChanged("1".equals(new String(payload, StandardCharsets.UTF_8).trim()));
			}
		} else if (listener != null && payload != null && payload.length > 0) {
			// A status key that arrives with a null or empty payload is dropped.
			listener.onDataReceived(key, payload);
		}
	}
}
