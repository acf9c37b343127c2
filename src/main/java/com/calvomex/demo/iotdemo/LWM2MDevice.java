/*
 * Starts one simulated LwM2M client device: it declares five objects and their resources, binds
 * each object id to a class that serves its values, and registers over TCP with the host and port
 * read from DataTransmissionKeys.properties. After a successful registration it schedules a
 * registration update every 30 seconds on a shared static executor. Update failures are not
 * thrown; they are stored in theException for callers to poll. The started flag reports whether
 * start() got through registration, and close() expects start() to have built the client first.
 */
package com.calvomex.demo.iotdemo;

import com.calvomex.demo.iotdemo.model.DevToken;
import com.calvomex.demo.iotdemo.model.DeviceButtonInfo;
import com.calvomex.demo.iotdemo.model.DeviceInfo;
import com.calvomex.demo.iotdemo.model.DeviceLedInfo;
import com.calvomex.demo.iotdemo.model.NetworkConnectionInfo;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.leshan.ResponseCode;
import org.eclipse.leshan.client.LwM2mClient;
import org.eclipse.leshan.client.californium.LeshanClientBuilder;
import org.eclipse.leshan.client.resource.ObjectsInitializer;
import org.eclipse.leshan.core.model.LwM2mModel;
import org.eclipse.leshan.core.model.ObjectModel;
import org.eclipse.leshan.core.model.ResourceModel;
import org.eclipse.leshan.core.request.RegisterRequest;
import org.eclipse.leshan.core.request.UpdateRequest;
import org.eclipse.leshan.core.response.ErrorCallback;
import org.eclipse.leshan.core.response.LwM2mResponse;
import org.eclipse.leshan.core.response.RegisterResponse;
import org.eclipse.leshan.core.response.ResponseCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to launch the LWM2M device
 */
public class LWM2MDevice {

	/**
	 * An instance logger, but its category is taken from LWM2MDriverProgram, so these lines are
	 * logged under that class's name.
	 */
	final Logger LOGGER = LoggerFactory.getLogger(LWM2MDriverProgram.class);

	/**
	 * Static, so every instance schedules on the same pool; close() shuts it down and swaps in a
	 * fresh one, which stops the update cycles of all instances, not just this one.
	 */
	public static ScheduledExecutorService executor = Executors.newScheduledThreadPool(20);

	private LwM2mClient client;
	private String registrationID;

	/**
	 * Holds only the latest update failure: each new error overwrites the previous one, and
	 * nothing in this class clears it.
	 */
	private AtomicReference<Exception> theException = new AtomicReference<Exception>();
	/**
	 * Stays false if start() throws, because it is set only after registration and scheduling
	 * succeed.
	 */
	private AtomicBoolean started = new AtomicBoolean();

	
	public void start() {

		// create Object models
		Map<Integer, ObjectModel> objectModels = new HashMap<>();
		// Each map key repeats the id given inside the model built by the factory method, and the
		// same five ids are bound to implementing classes below.
		objectModels.put(3, createDeviceObjectModel());
		objectModels.put(4, createNetworkConnectionObjectModel());
		objectModels.put(23854, createDevTokenObjectModel());
		objectModels.put(3311, createLedDeviceObjectModel());
		objectModels.put(3200, createButtonInfoObjectModel());
		LwM2mModel model = new LwM2mModel(objectModels);

		// Create ObjectInitializer
		ObjectsInitializer objectInitializer = new ObjectsInitializer(model);

		// map each object id to its implementing class
		objectInitializer.setClassForObject(3, DeviceInfo.class);
		objectInitializer.setClassForObject(4, NetworkConnectionInfo.class);
		objectInitializer.setClassForObject(23854, DevToken.class);
		objectInitializer.setClassForObject(3311, DeviceLedInfo.class);
		objectInitializer.setClassForObject(3200, DeviceButtonInfo.class);

		// Build a TCP client for the configured server
		String hostName = DataTransmissionKeys.properties.getProperty("calvomex.hostname");
		// Throws NumberFormatException if calvomex.port is missing or not numeric, before any client
		// is built.
		int port = Integer.valueOf(DataTransmissionKeys.properties.getProperty("calvomex.port"));
		LeshanClientBuilder builder = new LeshanClientBuilder()
				.setServerAddress(new InetSocketAddress(hostName, port)).setObjectsInitializer(objectInitializer);

		// The client must be started before the register request below can be sent.
		client = builder.addBindingModeTCPClient().configure().build();
		client.start();

		// Register the client
		String endpoint = UUID.randomUUID().toString();
		// Blocks until the server answers or the request times out; the endpoint is a fresh random
		// UUID, so each start() registers as a new device.
		RegisterResponse response = client.send(new RegisterRequest(endpoint));
		// Only CREATED counts as success; a null (no answer) or any other code aborts start(),
		// leaving the already started client assigned so close() can still stop it.
		if (response == null || response.getCode() != ResponseCode.CREATED) {
			throw new IllegalStateException(
					"Registration failed: " + (response == null ? "no answer" : response.getCode()));
		}
		// This ID, not the endpoint name, identifies the registration in every later update.
		registrationID = response.getRegistrationID();
		System.out.println("Registered with ID: " + registrationID);

		// First update runs 30 seconds after registration; later ones 30 seconds after each
		// previous run ends, because the delay is fixed rather than the rate.
		launchUpdateCycle(client, endpoint, registrationID, hostName, port);

		started.set(true);
	}

	/**
	 * Shutting down a scheduled pool cancels its periodic tasks by default, which ends the update
	 * cycle. A new pool is needed because a shut-down executor rejects new tasks, so a later
	 * start() could not schedule otherwise.
	 */
	public void close() {
		LOGGER.info("== calling close in the LWM2MDevice ==");
		executor.shutdown();
		executor = Executors.newScheduledThreadPool(20);

		client.stop();
		client = null;

		started.set(false);
	}

	/**
	 * Returns the live flag, not a copy, so callers see later changes.
	 */
	public AtomicBoolean getStarted() {
		return started;
	}

	/**
	 * Returns the shared reference itself; callers may read or reset it while updates keep writing
	 * to it.
	 */
	public AtomicReference<Exception> getTheException() {
		return theException;
	}

	/**
	 * The registration values captured here are reused on every run; a new registration requires
	 * another start().
	 */
	private void launchUpdateCycle(final LwM2mClient client, final String endpoint, final String registrationId,
			final String hostName, final int port) {
		executor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				updateRegistration(client, endpoint, registrationId, hostName, port);
			}
		}, 30, 30, TimeUnit.SECONDS);
	}

	private void updateRegistration(final LwM2mClient client, final String endpoint, final String registrationId,
			final String hostName, final int port) {
				LOGGER.info("Updating Registration");
				// The host name is resolved again on every update; the answer arrives
				// asynchronously on one of the two callbacks below.
				client.send(
						new UpdateRequest(registrationId, new InetSocketAddress(hostName, port).getAddress(), port),
						new ResponseCallback<LwM2mResponse>() {
							@Override
							public void onResponse(LwM2mResponse response) {
								// Only CHANGED is treated as success; any other code is wrapped in
								// an IllegalStateException and stored.
								if (response.getCode() == ResponseCode.CHANGED) {
									LOGGER.info("registration successful " + response.toString());
								} else {
									theException.set(new IllegalStateException("Update failed: " + response.getCode()));
								}
							}
						}, new ErrorCallback() {

							@Override
							public void onError(Exception e) {
								LOGGER.info("Connection failed ", e);
								// Transport errors are stored as-is. Both callbacks run on client
								// threads, which is why the field is an AtomicReference.
								theException.set(e);
							}
						});
	}

	/**
	 * Button object with three string resources. Counter Reset is also executable (RWE), while the
	 * other two are read-write. Each resource is single-instance and optional.
	 */
	private static ObjectModel createButtonInfoObjectModel() {
		Map<Integer, ResourceModel> resources = new HashMap<>();
		resources.put(8, new ResourceModel(8, "Button State", ResourceModel.Operations.RW,
				false, false, ResourceModel.Type.STRING, "", "", ""));
		resources.put(10, new ResourceModel(10, "Button Counter", ResourceModel.Operations.RW,
				false, false, ResourceModel.Type.STRING, "", "", ""));
		resources.put(9, new ResourceModel(9, "Button Counter Reset", ResourceModel.Operations.RWE,
				false, false, ResourceModel.Type.STRING, "", "", ""));

		// Single-instance, mandatory object; the id must match the key used in start().
		return new ObjectModel(3200, "Button Device Info", "", false, true, resources);
	}
	
	/**
	 * Three read-write string resources, one per LED colour, so the server can both read and set
	 * each.
	 */
	private static ObjectModel createLedDeviceObjectModel() {
		Map<Integer, ResourceModel> resources = new HashMap<>();
		resources.put(0, new ResourceModel(0, "Red LED", ResourceModel.Operations.RW, false, false,
				ResourceModel.Type.STRING, "", "", ""));
		resources.put(1, new ResourceModel(1, "Yellow LED", ResourceModel.Operations.RW, false, false,
				ResourceModel.Type.STRING, "", "", ""));
		resources.put(2, new ResourceModel(2, "Green LED", ResourceModel.Operations.RW, false, false,
				ResourceModel.Type.STRING, "", "", ""));

		return new ObjectModel(3311, "Led Device Info", "", false, true, resources);
	}

	/**
	 * Four read-only string resources, so the server can read them but cannot write them.
	 * Resources 23 and 22 are declared as copies of bearer and IP address under their own ids.
	 */
	private static ObjectModel createNetworkConnectionObjectModel() {
		Map<Integer, ResourceModel> resources = new HashMap<>();
		resources.put(0,
				new ResourceModel(0, "Network Bearer", ResourceModel.Operations.R, false, false,
						ResourceModel.Type.STRING, "", "", ""));
		resources.put(4,
				new ResourceModel(4, "IP Address", ResourceModel.Operations.R, false, false,
						ResourceModel.Type.STRING, "", "", ""));
				resources.put(23,
				new ResourceModel(23, "Network Bearer Copy", ResourceModel.Operations.R, false, false,
						ResourceModel.Type.STRING, "", "", ""));
				resources.put(22,
				new ResourceModel(22, "IP Address Copy", ResourceModel.Operations.R, false, false,
						ResourceModel.Type.STRING, "", "", ""));

		return new ObjectModel(4, "Network Connection", "", false, true, resources);
	}

	/**
	 * Resources 0 to 3 and 21 are read-only; only 19 and 20 accept writes. The CPU temperature is
	 * typed as a string, not a number.
	 */
	private static ObjectModel createDeviceObjectModel() {
		Map<Integer, ResourceModel> resources = new HashMap<>();
		resources.put(0, new ResourceModel(0, "Manufacturer", ResourceModel.Operations.R, false, false,
				ResourceModel.Type.STRING, "", "", ""));
		resources.put(1, new ResourceModel(1, "Model", ResourceModel.Operations.R, false, false,
				ResourceModel.Type.STRING, "", "", ""));
		resources.put(2, new ResourceModel(2, "Serial Number", ResourceModel.Operations.R, false, false,
				ResourceModel.Type.STRING, "", "", ""));
		resources.put(3, new ResourceModel(3, "firmware", ResourceModel.Operations.R, false, false,
				ResourceModel.Type.STRING, "", "", ""));
		resources.put(19,
				new ResourceModel(19, "CPU Version", ResourceModel.Operations.RW, false, false,
						ResourceModel.Type.STRING, "", "", ""));
		resources.put(20,
				new ResourceModel(20, "CPU Model Name", ResourceModel.Operations.RW, false, false,
						ResourceModel.Type.STRING, "", "", ""));

		resources.put(21,
				new ResourceModel(21, "CPU Temperature", ResourceModel.Operations.R, false, false,
						ResourceModel.Type.STRING, "", "", ""));

		return new ObjectModel(3, "Device", "", false, true, resources);
	}

	/**
	 * The token is read-only text, while Validation is a write-only integer: the server can set it
	 * but cannot read it back.
	 */
	private static ObjectModel createDevTokenObjectModel() {
		Map<Integer, ResourceModel> resources = new HashMap<>();
		resources.put(0,
				new ResourceModel(0, "Token", ResourceModel.Operations.R, false, false, ResourceModel.Type.STRING, "", "", ""));
		resources.put(1,
				new ResourceModel(1, "Validation", ResourceModel.Operations.W, false, false, ResourceModel.Type.INTEGER, "", "", ""));

		return new ObjectModel(23854, "Calvomex Device Token", "", false, true, resources);
	}
}
