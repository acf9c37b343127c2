/*
 * Stand-in for the LWM2M server this device registers with: a console server on the served
 * LeshanServer, bound to 127.0.0.1 on port 5683 (a first argument gives another port). It prints
 * each registration, update and deregistration, and sends the lines "read PATH", "write PATH VALUE"
 * and "execute PATH" to the device registered last. It holds no object models, so values are shown
 * as the device sends them.
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.leshan.core.model.LwM2mModel;
import org.eclipse.leshan.core.model.ObjectModel;
import org.eclipse.leshan.core.node.LwM2mNode;
import org.eclipse.leshan.core.node.LwM2mObject;
import org.eclipse.leshan.core.node.LwM2mObjectInstance;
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
import org.eclipse.leshan.server.model.LwM2mModelProvider;

public class LwM2mServerStandIn {

	private static volatile String lastEndpoint;

	/** No object models: each resource is read as the device sends it. */
	public static class NoObjectModels implements LwM2mModelProvider {

		@Override
		public LwM2mModel getObjectModel(Client client) {
			// Leshan's default model provider gives the server the standard object models; this
			// one gives every client an empty map instead.
			return new LwM2mModel(new HashMap<Integer, ObjectModel>());
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5683;
		LeshanServer server = new LeshanServerBuilder().setLocalAddress("127.0.0.1", port)
				.setLocalAddressSecure("127.0.0.1", 0).setObjectModelProvider(new NoObjectModels()).build();
		server.getClientRegistry().addListener(new ClientRegistryListener() {
			@Override
			public void registered(Client client) {
				lastEndpoint = client.getEndpoint();
				print("registered", client);
			}

			@Override
			public void updated(Client client) {
				print("updated", client);
			}

			@Override
			public void unregistered(Client client) {
				print("deregistered", client);
			}
		});
		server.start();
		System.out.println("LWM2M server stand-in listening on 127.0.0.1:" + port);

		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = console.readLine()) != null) {
			String[] words = line.trim().split("\\s+", 3);
			Client client = lastEndpoint == null ? null : server.getClientRegistry().get(lastEndpoint);
			LwM2mResponse response;
			try {
				if (words.length == 2 && words[0].equals("read")) {
					response = server.send(client, new ReadRequest(words[1]), 5000);
				} else if (words.length == 3 && words[0].equals("write")) {
					String path = words[1];
					int resourceId = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
					LwM2mResource node = new LwM2mResource(resourceId, Value.newStringValue(words[2]));
					response = server.send(client, new WriteRequest(path, node, ContentFormat.TEXT, true), 5000);
				} else if (words.length == 2 && words[0].equals("execute")) {
					response = server.send(client, new ExecuteRequest(words[1]), 5000);
				} else {
					System.out.println("usage: read PATH | write PATH VALUE | execute PATH");
					continue;
				}
			} catch (RuntimeException e) {
				System.out.println("failed: " + e);
				continue;
			}
			if (response == null) {
				System.out.println("no answer");
			} else if (response instanceof ValueResponse && ((ValueResponse) response).getContent() != null) {
				System.out.println(response.getCode() + " " + show(((ValueResponse) response).getContent()));
			} else {
				System.out.println(response.getCode());
			}
		}
	}

	/** Each resource as id=value; bytes of a resource the server has no model for are shown as text. */
	private static String show(LwM2mNode node) {
		StringBuilder text = new StringBuilder();
		if (node instanceof LwM2mObject) {
			for (LwM2mObjectInstance instance : ((LwM2mObject) node).getInstances().values()) {
				text.append(show(instance));
			}
		} else if (node instanceof LwM2mObjectInstance) {
			text.append("instance ").append(((LwM2mObjectInstance) node).getId()).append(':');
			for (LwM2mResource resource : ((LwM2mObjectInstance) node).getResources().values()) {
				text.append(' ').append(show(resource));
			}
		} else {
			LwM2mResource resource = (LwM2mResource) node;
			Value<?>[] values = resource.isMultiInstances() ? resource.getValues() : new Value<?>[] { resource.getValue() };
			text.append(resource.getId()).append('=');
			for (Value<?> value : values) {
				text.append(value.value instanceof byte[] ? new String((byte[]) value.value, StandardCharsets.UTF_8)
						: String.valueOf(value.value)).append(values.length > 1 ? ";" : "");
			}
		}
		return text.toString();
	}

	private static void print(String event, Client client) {
		System.out.println(event + ": endpoint " + client.getEndpoint() + ", registration id "
				+ client.getRegistrationId() + ", objects " + Arrays.toString(client.getObjectLinks()));
	}
}
