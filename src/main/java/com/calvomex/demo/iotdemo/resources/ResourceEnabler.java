package com.calvomex.demo.iotdemo.resources;

import org.eclipse.leshan.core.node.LwM2mResource;
import org.eclipse.leshan.core.response.LwM2mResponse;
import org.eclipse.leshan.core.response.ValueResponse;

/**
 * read, write and execute operations of a single resource
 */
public interface ResourceEnabler {

    /**
     * Each call answers one operation on one resource with a response code.
     */
    ValueResponse read();

    LwM2mResponse write(LwM2mResource node);

    LwM2mResponse execute(byte[] params);
}
