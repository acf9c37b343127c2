package com.calvomex.demo.iotdemo.resources;

import com.calvomex.demo.iotdemo.model.BaseResourceEnabler;

import org.eclipse.leshan.ResponseCode;
import org.eclipse.leshan.core.response.LwM2mResponse;

/**
 * Execute always succeeds with CHANGED and ignores params, which may be any array or null.
 */
public class ExecutableResourceEnabler extends BaseResourceEnabler {

    /**
     * Execute for the executable resource. Just return a changed response
     */
    @Override
    public LwM2mResponse execute(byte[] params) {
        return new LwM2mResponse(ResponseCode.CHANGED);
    }
}
