/*
 * Stand-in for the client builder of a Leshan build with a TCP binding, which no registry serves.
 * Only the members that LWM2MDevice calls; build() hands on to the served LeshanClient, which speaks
 * CoAP over UDP from any local port.
 */
package org.eclipse.leshan.client.californium;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.leshan.client.resource.LwM2mObjectEnabler;
import org.eclipse.leshan.client.resource.ObjectsInitializer;

public class LeshanClientBuilder {

	private InetSocketAddress serverAddress;
	private ObjectsInitializer objectsInitializer;

	public LeshanClientBuilder setServerAddress(InetSocketAddress serverAddress) {
		this.serverAddress = serverAddress;
		return this;
	}

	public LeshanClientBuilder setObjectsInitializer(ObjectsInitializer objectsInitializer) {
		this.objectsInitializer = objectsInitializer;
		return this;
	}

	public TCPConfigBuilder addBindingModeTCPClient() {
		return new TCPConfigBuilder();
	}

	public LeshanClient build() {
		List<LwM2mObjectEnabler> enablers = new ArrayList<LwM2mObjectEnabler>(objectsInitializer.createMandatory());
		return new LeshanClient(new InetSocketAddress(0), serverAddress, enablers);
	}

	public class TCPConfigBuilder {

		public LeshanClientBuilder configure() {
			return LeshanClientBuilder.this;
		}
	}
}
