/*
 * Gives every ResourceEnabler a refusing default, so a resource supports exactly the operations
 * its subclass overrides. ReadOnlyResourceEnabler overrides only read, and
 * ReadWriteResourceEnabler adds write, so execute stays refused on both.
 */
package com.calvomex.demo.iotdemo.model;

import com.calvomex.demo.iotdemo.resources.ResourceEnabler;

import org.eclipse.leshan.ResponseCode;
import org.eclipse.leshan.core.node.LwM2mResource;
import org.eclipse.leshan.core.response.LwM2mResponse;
import org.eclipse.leshan.core.response.ValueResponse;

/**
 * Answers METHOD_NOT_ALLOWED to every operation; subclasses override the ones they allow.
 */
public class BaseResourceEnabler implements ResourceEnabler {

    @Override
    public ValueResponse read() {
        return new ValueResponse(ResponseCode.METHOD_NOT_ALLOWED);
    }

    @Override
    public LwM2mResponse write(LwM2mResource node) {
        return new LwM2mResponse(ResponseCode.METHOD_NOT_ALLOWED);
    }

    @Override
    public LwM2mResponse execute(byte[] params) {
        return new LwM2mResponse(ResponseCode.METHOD_NOT_ALLOWED);
    }
}
