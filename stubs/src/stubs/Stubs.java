/*
 * Stand-in for the pharmacy's server and the push broker, for tests and the start: one entry that
 * runs both in this JVM (PharmacyServer on 127.0.0.1:8182, PushBroker on 127.0.0.1:8193), and what
 * tests need to look at or change on the pharmacy's side.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.management.StandardMBean;

public final class Stubs {

	/**
	 * The running stand-ins are reached through the platform MBean server, which every class
	 * loader of the JVM shares: Robolectric loads this class once per sandbox, but the ports can be
	 * bound only once.
	 */
	public interface ControlMBean {
		Object call(String op, Object arg);
	}

	private static final String NAME = "stubs:type=Control";

	private Stubs() {
	}

	/** Starts the server and the broker unless running, and resets the server to stubs/data.json. */
	public static void start() {
		call("start", null);
	}

	/** Stops the server alone (the app's requests then fail on the network); start() brings it back. */
	public static void stopServer() {
		call("stopServer", null);
	}

	/**
	 * A copy of the server's whole state: users, addresses, orders, messages, logistics, drugs,
	 * version, and the text messages sent to phones ("sms": {"tel", "text"}).
	 */
	public static JsonObject state() {
		return JsonParser.parseString((String) call("state", null)).getAsJsonObject();
	}

	public static JsonArray orders() {
		return state().getAsJsonArray("orders");
	}

	/** An order with its status, addr and prescriptions (with medici_key), or null. */
	public static JsonObject order(String orderId) {
		for (JsonElement e : orders())
			if (orderId.equals(e.getAsJsonObject().get("order_id").getAsString()))
				return e.getAsJsonObject();
		return null;
	}

	/** A user with its md5 password and profile, or null. */
	public static JsonObject user(String username) {
		for (JsonElement e : state().getAsJsonArray("users"))
			if (username.equals(e.getAsJsonObject().get("username").getAsString()))
				return e.getAsJsonObject();
		return null;
	}

	/** A file the server serves under /zyf (the update package, "/photo/<prescri_id>/<fileName>"), or null. */
	public static byte[] file(String path) {
		return (byte[]) call("file", path);
	}

	/** Sets the newest app version; queryVersion offers it when newer than the app's versionCode. */
	public static void setNewestVersion(String version, int versionCode, boolean forced) {
		JsonObject newest = new JsonObject();
		newest.addProperty("version", version);
		newest.addProperty("versionCode", String.valueOf(versionCode));
		newest.addProperty("isCoerce", forced ? 1 : 2);
		newest.addProperty("remark", "");
		call("version", newest.toString());
	}

	/** Adds or changes a dictionary row (goods_num and the fields to set), marked as changed now. */
	public static void putDrug(JsonObject row) {
		call("drug", row.toString());
	}

	/** The pharmacy moves an order on, e.g. to "10" once reviewed. */
	public static void setOrderStatus(String orderId, String status) {
		call("orderStatus", new String[] { orderId, status });
	}

	/**
	 * The pharmacy's notice about an order: stored as the user's message and published to the
	 * user's uid topic. Returns the msg_content sent ({"busiid":..,"msgtype":..}).
	 */
	public static String notice(String uid, String orderId, String msgtype) {
		return (String) call("notice", new String[] { uid, orderId, msgtype });
	}

	private static Object call(String op, Object arg) {
		MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
		try {
			ObjectName name = new ObjectName(NAME);
			synchronized (beans) {
				if (!beans.isRegistered(name))
					beans.registerMBean(new StandardMBean(new Control(), ControlMBean.class), name);
			}
			return beans.invoke(name, "call", new Object[] { op, arg },
					new String[] { String.class.getName(), Object.class.getName() });
		} catch (RuntimeMBeanException e) {
			throw e.getTargetException();
		} catch (JMException e) {
			throw new IllegalStateException(e);
		}
	}

	static class Control implements ControlMBean {
		private final PharmacyServer server = new PharmacyServer();
		private final PushBroker broker = new PushBroker();

		@Override
		public synchronized Object call(String op, Object arg) {
			String[] args = arg instanceof String[] ? (String[]) arg : new String[0];
			try {
				switch (op) {
				case "start":
					server.start();
					broker.start();
					server.reset();
					return null;
				case "stopServer":
					server.stop();
					return null;
				case "state":
					return server.state();
				case "file":
					return server.file((String) arg);
				case "version":
					server.setVersion((String) arg);
					return null;
				case "drug":
					server.putDrug((String) arg);
					return null;
				case "orderStatus":
					server.setOrderStatus(args[0], args[1]);
					return null;
				case "notice":
					String content = server.addMessage(args[0], args[1], args[2]);
					broker.publish(args[0], content);
					return content;
				default:
					throw new IllegalArgumentException(op);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
