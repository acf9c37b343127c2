/*
 * Checks the enabler rules with no server or network. Missing resource ids answer NOT_FOUND to all
 * three operations, the executable enabler answers CHANGED, and a read-write enabler reads back
 * what was written.
 */
package com.calvomex.demo.iotdemo;

import static org.junit.Assert.assertEquals;

import org.eclipse.leshan.ResponseCode;
import org.eclipse.leshan.core.node.LwM2mResource;
import org.eclipse.leshan.core.node.Value;
import org.eclipse.leshan.core.response.ValueResponse;
import org.junit.Test;

import com.calvomex.demo.iotdemo.model.DevToken;
import com.calvomex.demo.iotdemo.resources.ExecutableResourceEnabler;
import com.calvomex.demo.iotdemo.resources.ReadWriteResourceEnabler;

public class EnablerRulesTest {

	@Test
	public void resourceWithoutEnablerIsNotFound() {
		// Building DevToken loads DataTransmissionKeys, so calvomex.properties must be on the test
		// classpath. DevToken fills only ids 0 and 1, so id 5 takes the NOT_FOUND branch of each
		// operation.
		DevToken token = new DevToken();
		LwM2mResource node = new LwM2mResource(5, Value.newStringValue("x"));
		assertEquals(ResponseCode.NOT_FOUND, token.read(5).getCode());
		assertEquals(ResponseCode.NOT_FOUND, token.write(5, node).getCode());
		assertEquals(ResponseCode.NOT_FOUND, token.execute(5, null).getCode());
	}

	@Test
	public void executableAnswersChanged() {
		assertEquals(ResponseCode.CHANGED, new ExecutableResourceEnabler().execute(null).getCode());
	}

	@Test
	public void readWriteGivesBackTheWrittenValue() {
		// The starting "40.5" must be replaced, which shows that write changes what read returns.
		ReadWriteResourceEnabler enabler = new ReadWriteResourceEnabler(21, "40.5");
		assertEquals(ResponseCode.CHANGED, enabler.write(new LwM2mResource(21, Value.newStringValue("41.0"))).getCode());
		ValueResponse read = enabler.read();
		assertEquals("41.0", ((LwM2mResource) read.getContent()).getValue().value);
	}
}
