/*
 * Maps one resource onto a Pibrella LED pin through the shared PibrellaUtility. The pin itself
 * holds the state, so reads also show changes made by any other holder of the same code.
 */
package com.calvomex.demo.iotdemo.resources;

import com.calvomex.demo.iotdemo.PibrellaUtility;
import com.calvomex.demo.iotdemo.model.BaseResourceEnabler;

import org.eclipse.leshan.ResponseCode;
import org.eclipse.leshan.core.node.LwM2mResource;
import org.eclipse.leshan.core.node.Value;
import org.eclipse.leshan.core.response.LwM2mResponse;
import org.eclipse.leshan.core.response.ValueResponse;

/**
 * One Pibrella LED, named by its code in value: read answers "on" or "off", write takes "on" or
 * "off" and refuses any other value with BAD_REQUEST.
 */
public class RWLedLightsResourceEnabler extends BaseResourceEnabler {

    private PibrellaUtility instance;
    private int id;
    /**
     * The LED code handed to PibrellaUtility, such as "701" for yellow; it is not the value of the
     * resource.
     */
    private String value;

    public RWLedLightsResourceEnabler(int id, String value) {
        this.instance = PibrellaUtility.getInstance();
        this.id = id;
        this.value = value;
    }

    @Override
    public ValueResponse read() {
        Value<String> state = Value.newStringValue(instance.isLedOn(value) ? "on" : "off");
        return new ValueResponse(ResponseCode.CONTENT, new LwM2mResource(id, state));
    }

    @Override
    public LwM2mResponse write(LwM2mResource node) {
        // String.valueOf turns whatever the written value holds into text before the match.
        // Matching is case-sensitive, so "ON" gets BAD_REQUEST and leaves the pin unchanged.
        String state = String.valueOf(node.getValue().value);
        if (!state.equals("on") && !state.equals("off")) {
            return new LwM2mResponse(ResponseCode.BAD_REQUEST);
        }
        instance.setLed(value, state.equals("on"));
        return new LwM2mResponse(ResponseCode.CHANGED);
    }
}
