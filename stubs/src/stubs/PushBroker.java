/*
 * Stand-in for the push broker (MQTT), for tests and the start: Moquette runs in this JVM on
 * 127.0.0.1:8193 (broker.example in stubs/hosts); the pharmacy's notices are published to the
 * topic of a user's uid, which PushService subscribes to.
 */
package stubs;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

class PushBroker {

	static final int PORT = 8193;

	private Server server;

	void start() throws IOException {
		if (server != null)
			return;
		Properties props = new Properties();
		props.setProperty("host", "127.0.0.1");
		props.setProperty("port", String.valueOf(PORT));
		props.setProperty("allow_anonymous", "true");
		props.setProperty("persistence_enabled", "false");
		props.setProperty("websocket_port", "disabled");
		props.setProperty("telemetry_enabled", "false");
		Server s = new Server();
		s.startServer(new MemoryConfig(props));
		server = s;
	}

	/** Publishes as the pharmacy does: QoS 1, not retained, so only present subscribers get it. */
	void publish(String topic, String payload) {
		server.internalPublish(MqttMessageBuilders.publish()
				.topicName(topic)
				.retained(false)
				.qos(MqttQoS.AT_LEAST_ONCE)
				.payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8))
				.build(), "pharmacy");
	}
}
