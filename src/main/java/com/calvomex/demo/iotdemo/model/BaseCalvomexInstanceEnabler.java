/*
 * Routes the read, write and execute calls Leshan makes on an object instance to resource enablers
 * looked up by resource id, so an object is built by filling a map rather than by overriding each
 * operation. An id missing from the map gets NOT_FOUND. An id in the map that does not support the
 * operation gets whatever its enabler answers, such as METHOD_NOT_ALLOWED from
 * BaseResourceEnabler.
 */
package com.calvomex.demo.iotdemo.model;

import com.calvomex.demo.iotdemo.resources.ResourceEnabler;

import java.util.Map;

import org.eclipse.leshan.ResponseCode;
import org.eclipse.leshan.client.resource.BaseInstanceEnabler;
import org.eclipse.leshan.core.node.LwM2mResource;
import org.eclipse.leshan.core.response.LwM2mResponse;
import org.eclipse.leshan.core.response.ValueResponse;

/**
 * Object instance that hands each operation to the enabler under the resource id; an id with no
 * enabler answers NOT_FOUND.
 */
public class BaseCalvomexInstanceEnabler extends BaseInstanceEnabler {

    /**
     * Kept as given, not copied, so a change made later to the map passed in changes what this
     * instance answers.
     */
    private final Map<Integer, ResourceEnabler> resources;

    public BaseCalvomexInstanceEnabler(Map<Integer, ResourceEnabler> resources) {
        this.resources = resources;
    }

    @Override
    public ValueResponse read(int resourceid) {
        ResourceEnabler resource = resources.get(resourceid);
        return resource == null ? new ValueResponse(ResponseCode.NOT_FOUND) : resource.read();
    }

    @Override
    public LwM2mResponse write(int resourceid, LwM2mResource value) {
        ResourceEnabler resource = resources.get(resourceid);
        return resource == null ? new LwM2mResponse(ResponseCode.NOT_FOUND) : resource.write(value);
    }

    @Override
    public LwM2mResponse execute(int resourceid, byte[] params) {
        ResourceEnabler resource = resources.get(resourceid);
        return resource == null ? new LwM2mResponse(ResponseCode.NOT_FOUND) : resource.execute(params);
    }
}
