/*
 * Stores the text of each written value in the inherited field, so the next read answers it. For
 * example, writing "41.0" over "40.5" makes read give "41.0". Execute stays refused.
 */
package com.calvomex.demo.iotdemo.resources;

import org.eclipse.leshan.ResponseCode;
import org.eclipse.leshan.core.node.LwM2mResource;
import org.eclipse.leshan.core.response.LwM2mResponse;

/**
 * Write keeps the written value, which later reads answer.
 */
public class ReadWriteResourceEnabler extends ReadOnlyResourceEnabler {

    public ReadWriteResourceEnabler(int id, String value) {
        super(id, value);
    }

    @Override
    public LwM2mResponse write(LwM2mResource node) {
        this.value = String.valueOf(node.getValue().value);
        return new LwM2mResponse(ResponseCode.CHANGED);
    }
}
