package com.calvomex.demo.iotdemo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings from calvomex.properties on the classpath: calvomex.hostname and calvomex.port of the
 * LWM2M server, calvomex.token of this device.
 */
public class DataTransmissionKeys {

	public static Properties properties = new Properties();

	static {
		// A missing file gives a null stream, so load throws NullPointerException, which also
		// fails class initialization.
		try (InputStream in = DataTransmissionKeys.class.getResourceAsStream("/calvomex.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}
