/*
 * Answers a fixed string as the content of resource id. The value is protected so that
 * ReadWriteResourceEnabler can replace it, and write and execute fall through to the refusals in
 * BaseResourceEnabler.
 */
package com.calvomex.demo.iotdemo.resources;

import com.calvomex.demo.iotdemo.model.BaseResourceEnabler;

import org.eclipse.leshan.ResponseCode;
import org.eclipse.leshan.core.node.LwM2mResource;
import org.eclipse.leshan.core.node.Value;
import org.eclipse.leshan.core.response.ValueResponse;

/**
 * Read answers the string value as resource id; write and execute are not allowed.
 */
public class ReadOnlyResourceEnabler extends BaseResourceEnabler {

    private int id;
    protected String value;

    public ReadOnlyResourceEnabler(int id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public ValueResponse read() {
        return new ValueResponse(ResponseCode.CONTENT, new LwM2mResource(id, Value.newStringValue(value)));
    }
}
