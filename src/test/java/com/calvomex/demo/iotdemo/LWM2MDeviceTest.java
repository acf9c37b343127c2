/*
 * Runs LWM2MDevice end to end. A Leshan server is bound to a free loopback UDP port, the
 * properties are pointed at it, and one shared device registers before any test runs. The tests
 * then drive that device through server requests and through the simulated GPIO provider.
 * NAME_ASCENDING order matters because state carries over between tests: the update latch, the LED
 * left off, the counter reset, and test9 closing the shared device after the test8 cases, which
 * build their own devices.
 */
package com.calvomex.demo.iotdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.CoapServer;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.server.resources.CoapExchange;
import org.eclipse.leshan.ResponseCode;
import org.eclipse.leshan.core.node.LwM2mResource;
import org.eclipse.leshan.core.node.Value;
import org.eclipse.leshan.core.request.ContentFormat;
import org.eclipse.leshan.core.request.ExecuteRequest;
import org.eclipse.leshan.core.request.ReadRequest;
import org.eclipse.leshan.core.request.WriteRequest;
import org.eclipse.leshan.core.response.LwM2mResponse;
import org.eclipse.leshan.core.response.ValueResponse;
import org.eclipse.leshan.server.californium.LeshanServerBuilder;
import org.eclipse.leshan.server.californium.impl.LeshanServer;
import org.eclipse.leshan.server.client.Client;
import org.eclipse.leshan.server.client.ClientRegistryListener;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.pi4j.device.pibrella.PibrellaInput;
import com.pi4j.device.pibrella.PibrellaOutput;
import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.SimulatedGpioProvider;

import standin.LwM2mServerStandIn;
import standin.RaspberryPiStandIn;

/**
 * A device started against a Leshan server on this machine, on the simulated Pi; close() runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LWM2MDeviceTest {

	private static LeshanServer server;
	private static LWM2MDevice device;
	/**
	 * Counted down on the first registration update the server sees; test2 waits for it.
	 */
	private static final CountDownLatch updated = new CountDownLatch(1);

	@BeforeClass
	public static void startServerAndDevice() throws Exception {
		// Must run before Pi4J is first used in this JVM, so GpioFactory picks the simulated
		// provider that tests 6 and 7 cast to.
		RaspberryPiStandIn.install();
		int port;
		// Port 0 lets the system choose a free UDP port. The socket is closed at once so the
		// server can bind that port.
		try (DatagramSocket socket = new DatagramSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new LeshanServerBuilder().setLocalAddress("127.0.0.1", port).setLocalAddressSecure("127.0.0.1", 0)
				.setObjectModelProvider(new LwM2mServerStandIn.NoObjectModels()).build();
		server.getClientRegistry().addListener(new ClientRegistryListener() {
			public void registered(Client client) {
			}

			public void updated(Client client) {
				updated.countDown();
			}

			public void unregistered(Client client) {
			}
		});
		server.start();
		// Set after the properties file has loaded and before start, so the device registers with
		// this server instead of the configured host.
		DataTransmissionKeys.properties.setProperty("calvomex.hostname", "127.0.0.1");
		DataTransmissionKeys.properties.setProperty("calvomex.port", String.valueOf(port));
		device = new LWM2MDevice();
		device.start();
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	private static Client client() {
		// Takes the first registered client, which relies on the shared device being the only one
		// registered here; test1 checks this. The test8 cases register with their own registrars,
		// not with this server.
		return server.getClientRegistry().allClients().iterator().next();
	}

	private static String read(String path) {
		ValueResponse response = server.send(client(), new ReadRequest(path), 5000);
		assertEquals(ResponseCode.CONTENT, response.getCode());
		return String.valueOf(((LwM2mResource) response.getContent()).getValue().value);
	}

	private static ResponseCode write(String path, String value) {
		// The resource id is the last path segment: for "/3311/0/1" the text after the last slash
		// parses to 1.
		int id = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
		LwM2mResource node = new LwM2mResource(id, Value.newStringValue(value));
		// A send that gets no answer within 5000 ms returns null, as test9 relies on, so getCode
		// would throw here.
		return server.send(client(), new WriteRequest(path, node, ContentFormat.TEXT, true), 5000).getCode();
	}

	@Test
	public void test1StartRegistersTheFiveObjects() {
		assertEquals(1, server.getClientRegistry().allClients().size());
		String links = Arrays.toString(client().getObjectLinks());
		for (String object : new String[] { "</3/0>", "</4/0>", "</23854/0>", "</3311/0>", "</3200/0>" }) {
			assertTrue(links, links.contains(object));
		}
		assertTrue(device.getStarted().get());
	}

	@Test
	public void test2UpdateCycleRenewsTheRegistration() throws Exception {
		// Fails if no update reaches the server within 35 seconds of this call.
		assertTrue(updated.await(35, TimeUnit.SECONDS));
	}

	@Test
	public void test3DeviceObject() {
		assertEquals("RaspberryPi Foundation and Pibrella", read("/3/0/0"));
		// The serial comes from the BoardInfo set by install, which shows the device reads board
		// data through the provider of SystemInfoFactory.
		assertEquals(new RaspberryPiStandIn.BoardInfo().getSerial(), read("/3/0/2"));
	}

	@Test
	public void test4NetworkAddressesAsText() {
		// Only the leading "[" is checked, since the addresses listed depend on the machine
		// running the test.
		assertTrue(read("/4/0/4").startsWith("["));
	}

	@Test
	public void test5Token() {
		assertEquals(DataTransmissionKeys.properties.getProperty("calvomex.token"), read("/23854/0/0"));
		assertEquals(ResponseCode.CHANGED, write("/23854/0/1", "7"));
		assertEquals(ResponseCode.METHOD_NOT_ALLOWED,
				server.send(client(), new ReadRequest("/23854/0/1"), 5000).getCode());
	}

	@Test
	public void test6YellowLed() {
		// The cast holds only because install chose the simulated platform, whose provider lets
		// the test read and set pin states.
		SimulatedGpioProvider gpio = (SimulatedGpioProvider) GpioFactory.getDefaultProvider();
		assertEquals(ResponseCode.CHANGED, write("/3311/0/1", "on"));
		assertEquals(PinState.HIGH, gpio.getState(PibrellaOutput.LED_YELLOW.getPin()));
		assertEquals("on", read("/3311/0/1"));
		assertEquals(ResponseCode.CHANGED, write("/3311/0/1", "off"));
		assertEquals(PinState.LOW, gpio.getState(PibrellaOutput.LED_YELLOW.getPin()));
		// A refused value must leave the LED as it was, so the read after it still gives "off".
		assertEquals(ResponseCode.BAD_REQUEST, write("/3311/0/1", "blue"));
		assertEquals("off", read("/3311/0/1"));
	}

	@Test
	public void test7ButtonCounter() throws Exception {
		SimulatedGpioProvider gpio = (SimulatedGpioProvider) GpioFactory.getDefaultProvider();
		// Two changes to high, each followed by low, must count as exactly two presses.
		for (int press = 0; press < 2; press++) {
			gpio.setState(PibrellaInput.Button.getPin(), PinState.HIGH);
			gpio.setState(PibrellaInput.Button.getPin(), PinState.LOW);
		}
		// Listener events may arrive on another thread, so the counter is polled up to 50 times,
		// 20 ms apart, before the final check.
		for (int wait = 0; wait < 50 && !read("/3200/0/10").equals("2"); wait++) {
			Thread.sleep(20);
		}
		assertEquals("2", read("/3200/0/10"));
		// Executing resource 9 resets the counter that resource 10 reads, so the next read gives
		// "0".
		LwM2mResponse reset = server.send(client(), new ExecuteRequest("/3200/0/9"), 5000);
		assertEquals(ResponseCode.CHANGED, reset.getCode());
		assertEquals("0", read("/3200/0/10"));
	}

	@Test
	public void test8StartWithoutPortThrowsBeforeAnyClient() {
		// With the key removed, start must fail with NumberFormatException. The finally block
		// restores the port so later tests still reach the shared server.
		String port = (String) DataTransmissionKeys.properties.remove("calvomex.port");
		try {
			new LWM2MDevice().start();
		} catch (NumberFormatException expected) {
			return;
		} finally {
			DataTransmissionKeys.properties.setProperty("calvomex.port", port);
		}
		// Reached only when start returns normally, since the catch block returns first.
		throw new AssertionError("no NumberFormatException");
	}

	/** A CoAP server whose "rd" resource answers every register with this code and location /rd/lost. */
	private static CoapServer registrar(final CoAP.ResponseCode code) {
		// Port 0 again lets the system choose a free port; startAgainst reads it back from the
		// first endpoint.
		CoapServer registrar = new CoapServer(0);
		registrar.add(new CoapResource("rd") {
			@Override
			public void handlePOST(CoapExchange exchange) {
				Response response = new Response(code);
				// A registered client sends its updates to this location. No resource answers at
				// /rd/lost, so those updates fail.
				response.getOptions().setLocationPath("rd/lost");
				exchange.respond(response);
			}
		});
		registrar.start();
		return registrar;
	}

	/**
	 * Points the port property at the registrar only while start runs. The finally block restores
	 * it, so the properties name the shared server again even when start throws.
	 */
	private static void startAgainst(CoapServer registrar, LWM2MDevice device) {
		String port = DataTransmissionKeys.properties.getProperty("calvomex.port");
		DataTransmissionKeys.properties.setProperty("calvomex.port",
				String.valueOf(registrar.getEndpoints().get(0).getAddress().getPort()));
		try {
			device.start();
		} finally {
			DataTransmissionKeys.properties.setProperty("calvomex.port", port);
		}
	}

	@Test
	public void test8RejectedRegistrationFailsTheStart() {
		// FORBIDDEN refuses the registration. An IllegalStateException from start is accepted, but
		// either way the device must not count as started.
		CoapServer registrar = registrar(CoAP.ResponseCode.FORBIDDEN);
		LWM2MDevice rejected = new LWM2MDevice();
		try {
			startAgainst(registrar, rejected);
		} catch (IllegalStateException expected) {
		} finally {
			registrar.destroy();
		}
		assertFalse(rejected.getStarted().get());
	}

	@Test
	public void test8UpdateOfALostRegistrationFails() throws Exception {
		CoapServer registrar = registrar(CoAP.ResponseCode.CREATED);
		LWM2MDevice lost = new LWM2MDevice();
		try {
			startAgainst(registrar, lost);
			// Polls up to 70 times, 500 ms apart, for up to 35 seconds, until the update cycle of
			// the device records a failure.
			for (int wait = 0; wait < 70 && lost.getTheException().get() == null; wait++) {
				Thread.sleep(500);
			}
			assertTrue(lost.getTheException().get() instanceof IllegalStateException);
		} finally {
			registrar.destroy();
		}
	}

	@Test
	public void test9CloseStopsAnswering() {
		// Fetched before close, since the registry may drop the client once the device
		// deregisters.
		Client client = client();
		device.close();
		assertFalse(device.getStarted().get());
		// With the device closed, the read gets no answer within 1000 ms, so send gives null.
		assertNull(server.send(client, new ReadRequest("/3/0/0"), 1000));
	}
}
