/*
 * Acknowledges every write with CHANGED without storing the payload; read and execute come from
 * BaseResourceEnabler.
 */
package com.calvomex.demo.iotdemo.resources;

import com.calvomex.demo.iotdemo.model.BaseResourceEnabler;

import org.eclipse.leshan.ResponseCode;
import org.eclipse.leshan.core.node.LwM2mResource;
import org.eclipse.leshan.core.response.LwM2mResponse;

public class WriteOnlyResourceEnabler extends BaseResourceEnabler {
    @Override
    public LwM2mResponse write(LwM2mResource node) {
        return new LwM2mResponse(ResponseCode.CHANGED);
    }

}
