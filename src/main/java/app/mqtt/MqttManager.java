/*
 * Wraps one Paho Android MQTT client per connection attempt and relays its asynchronous events to
 * a single MqttListener. A caller first invokes connect or connectWithOptions, which replaces any
 * earlier client, installs callbacks and starts connecting; success or failure arrives later
 * through the listener. publish, publishBytes and subscribe act only while the current client
 * reports itself connected, and return whether the request was handed to the client.
 * disconnectClient tears the client down and can also detach the listener so no further events are
 * forwarded.
 */
package app.mqtt;

import android.content.Context;

import app.article.ParserDebug;
import app.util.StringUtils;

import java.util.Arrays;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttManager {
    private final Context context;
    /**
     * Replaced on every accepted connect call and null until the first one; disconnectClient does
     * not clear it, so isConnected keeps asking the last client.
     */
    private MqttAndroidClient mqttClient;
    /**
     * Read each time an event fires, so setting it to null in disconnectClient(true) silences
     * callbacks from a client that is still running.
     */
    private MqttListener listener;
    private final String serverUri;
    private final String clientId;

    public MqttManager(Context context, String url, String clientId, MqttListener listener) {
        this.context = context;
        this.serverUri = url;
        this.clientId = clientId;
        this.listener = listener;
    }

    /**
     * Converts the password to a char array, keeping null as null, and connects with otherwise
     * default options.
     */
    public final void connect(String user, String password) {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(user);
        char[] p;
        if(password == null) p = null;
        else p = password.toCharArray();
        options.setPassword(p);
        this.connectWithOptions(options);
    }

    public final void connectWithOptions(MqttConnectOptions options) {
        if (ParserDebug.debug) {
            ParserDebug.logDebug(this, "Trying to Connect to MQTT server");
            ParserDebug.logDebug(this, "Server: "+serverUri);
            ParserDebug.logDebug(this, "ClientId: "+clientId);
        }
        // If the context is null or the URI or client id fails the emptiness check, the method
        // returns without creating a client and without notifying the listener.
        if((context != null)&&(StringUtils.isNotEmpty(serverUri))&&(StringUtils.isNotEmpty(clientId))) {
            // Aufbau des MqttAndroidClients
            if(mqttClient != null) disconnectClient(false);
            mqttClient = new MqttAndroidClient(context, serverUri, clientId);
            mqttClient.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    if (ParserDebug.debug) {
                        ParserDebug.logDebug(MqttManager.this, "Verbindung zu MqttServer verloren");
                    }
                    if(listener != null) {
                        listener.onConnectionLost(cause);
                    }
                }
                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    if(ParserDebug.debug) {
                        ParserDebug.logDebug(this,"Neue Mqtt-Nachricht empfangen in Topic: "+topic+". Nachricht: "+Arrays.toString(message.getPayload()));
                    }
                    if(listener != null) {
                        // The payload is handed over as raw bytes, leaving decoding to the
                        // listener.
                        listener.onMessage(topic, message.getPayload());
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    if(listener != null) {
                        listener.onDeliveryComplete(token);
                    }
                }
            });

            // Tatsächlicher Verbindungsaufbau
            if(options == null) {
                // Reached only when a caller passes null directly, since connect always builds
                // options; the fallback asks for a clean session.
                options = new MqttConnectOptions();
                options.setCleanSession(true);
            }

            try {
                // The connect call returns at once, and the outcome is delivered later to the
                // action listener below rather than by this method.
                mqttClient.connect(options, null, new IMqttActionListener() {
                    /**
                     * Die wurde das Verbinden mit dem Broker wurde fehlschlagen
                     * @param asyncActionToken Das Token, das das verbinden an den Broker steuerte
                     */
                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        if (ParserDebug.debug) {
                            ParserDebug.logDebug(MqttManager.this, "Verbindung zu MqttServer konnte nicht hergestellt werden");
                            ParserDebug.logInfo(MqttManager.this, exception.toString());
                        }
                        if(listener != null) {
                            listener.onConnectFailure(asyncActionToken, exception);
                        }
                    }

                    /**
                     * Wurde die verbindung zum Broker erfolgreich aufgebaut
                     * @param asyncActionToken Das Token, das das verbinden an den Broker steuerte
                     */
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        if (ParserDebug.debug) {
                            ParserDebug.logDebug(MqttManager.this, "Verbindung zu MqttServer hergestellt");
                        }
                        if(listener != null) {
                            listener.onConnectSuccess(asyncActionToken);
                        }
                    }
                });
            } catch (MqttException e) {
                ParserDebug.logInfo(this, e);
                if(listener != null) {
                    // A synchronous failure is reported with a null token, so a listener must not
                    // assume onConnectFailure always receives one.
                    listener.onConnectFailure(null, e);
                }
            }
        }
    }


    /**
     * Keeps the listener, so a later connect reports to the same receiver.
     */
    public final void disconnect() {
        disconnectClient(false);
    }

    /**
     * With clearListener true, the listener is dropped first so that no callback reaches it from
     * here on.
     */
    public final void disconnectClient(boolean clearListener) {
        if(clearListener) this.listener = null;
        if (ParserDebug.debug) {
            ParserDebug.logDebug(this, "Disconnecting from MQTT");
        }
        if(mqttClient != null) {
            try {
                // The inner catch logs any disconnect exception, and the finally block still
                // releases the client's resources, so unregisterResources runs even when
                // disconnect fails.
                try {
                    mqttClient.disconnect();
                }
                catch (Exception ex){
                    ParserDebug.logInfo(this, ex);
                }
            }
            finally {
                if (ParserDebug.debug) {
                    ParserDebug.logDebug(this, "unregistering Resources MQTT");
                }
                mqttClient.unregisterResources();
            }
        }
    }

    public final boolean isConnected() {
        return ((mqttClient != null)&&(mqttClient.isConnected()));
    }

    public final boolean publish(String topic, String message) {
        // Encodes the string with the platform default charset before delegating.
        return this.publishBytes(topic, message.getBytes());
    }

    public final boolean publishBytes(String topic, byte[] messageBytes) {
        if (ParserDebug.debug) {
            ParserDebug.logDebug(this, "Versand einer Nachricht. Topic: "+topic+". Message: "+ Arrays.toString(messageBytes));
        }
        // Returns true once the client accepts the message without throwing; actual delivery is
        // signalled separately through onDeliveryComplete. Not being connected or an MqttException
        // gives false.
        if((mqttClient != null)&&(mqttClient.isConnected())) {
            MqttMessage message = new MqttMessage();
            message.setPayload(messageBytes);
            try {
                mqttClient.publish(topic, message);
                return true;
            } catch (MqttException e) {
                ParserDebug.logInfo(this, e);
            }

        }
        return false;
    }

    public final boolean subscribe(String topic) {
        IMqttToken token = null;
        if ((mqttClient != null)&&(mqttClient.isConnected())) {
            try {
                // Subscribes with QoS 0. Broker success or failure is only logged in debug mode
                // and never reaches the listener.
                token = mqttClient.subscribe(topic, 0, null, new IMqttActionListener() {
                    /**
                     * Wurde das Topic erfolgreich subscribed an den Broker
                     * @param asyncActionToken Das Token, das das Subscriben beim Broker steuerte
                     */
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        if (ParserDebug.debug) {
                            ParserDebug.logDebug(MqttManager.this, "Topic: "+topic+". Wurde erfolgreich subscribed");
                        }
                    }

                    /**
                     * Das Topic konnte nicht beim Broker subscribed werden
                     * @param asyncActionToken Das Token, das das Subscriben beim Broker steuerte
                     */
                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        if (ParserDebug.debug) {
                            ParserDebug.logDebug(MqttManager.this, "Topic: "+topic+". konnte nicht subscribed werden");
                            ParserDebug.logInfo(MqttManager.this, exception.getMessage());
                        }
                    }
                });
            } catch (MqttException e) {
                ParserDebug.logInfo(this, e);
            }
        }
        // True only means the request was issued; the token stays null when not connected or when
        // subscribe threw.
        return (token != null);
    }
}
