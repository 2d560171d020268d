/*
 * Callbacks through which an MQTT connection owner reports connect results, connection loss,
 * completed deliveries and incoming messages as raw payload bytes.
 */
package app.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public interface MqttListener {
    void onConnectFailure(IMqttToken token, Throwable cause);

    void onConnectSuccess(IMqttToken token);

    void onConnectionLost(Throwable cause);

    void onDeliveryComplete(IMqttDeliveryToken token);

    void onMessage(String topic, byte[] payload);
}
