package com.evberen.analytics.plugin.config;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Process-wide settings held in one shared Properties object. Setters change the value every later
 * getter call sees, and a getter returns null for a key that was never set.
 */
public final class Configuration {

	/**
	 * Not final, so any caller can reassign it.
	 */
	public static String VERSION = "v2";

	public static String OS = "android";

	private static final Logger LOG = Logger.getLogger(Configuration.class
			.getSimpleName());

	/**
	 * Built once at class load from the config.properties resource, empty when there is none. If
	 * loading throws, it falls back to an empty Properties, so a bad resource never stops the class
	 * from initialising.
	 */
	private static final Properties PROPERTIES = load();

	private Configuration() {
	}

	private static final Properties load() {
		Properties p;
		try {
			p = new Properties();
			InputStream in = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream("config.properties");
			if (in != null) {
				p.load(in);
			}
		} catch (Throwable cause) {
			LOG.log(Level.SEVERE, "Could not load configuration from 'config.properties'");
			p = new Properties();
		}
		return p;
	}

	public static String getServerURL() {
		return PROPERTIES.getProperty("server.aggregation.point");
	}

	public static void setServerURL(String collectorApi) {
		PROPERTIES.setProperty("server.aggregation.point", collectorApi);

	}

	public static void setAgentToken(String agentToken) {
		PROPERTIES.setProperty("agent.auth.token", agentToken);

	}

	public static String getAgentToken() {
		return PROPERTIES.getProperty("agent.auth.token");
	}

	public static void setHttpMethod(String method) {
		PROPERTIES.setProperty("http.default.method", method);

	}

	public static String getHttpMethod() {
		return PROPERTIES.getProperty("http.default.method");
	}
}
