/*
 * Serves one button-object resource whose read dispatches on the id: id 8 asks PibrellaUtility for
 * the button state, passing the stored value, id 10 returns the live counter, and any other id
 * returns the stored string. Execute resets the counter through the same utility, and write
 * accepts input without storing it.
 */
package com.calvomex.demo.iotdemo.resources;

import com.calvomex.demo.iotdemo.PibrellaUtility;
import com.calvomex.demo.iotdemo.model.BaseResourceEnabler;

import org.eclipse.leshan.ResponseCode;
import org.eclipse.leshan.core.node.LwM2mResource;
import org.eclipse.leshan.core.node.Value;
import org.eclipse.leshan.core.response.LwM2mResponse;
import org.eclipse.leshan.core.response.ValueResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RButtonInfoResourceEnabler extends BaseResourceEnabler{

    /**
     * Obtained from PibrellaUtility.getInstance() in the constructor; read and execute both go
     * through it.
     */
    private PibrellaUtility instance;
    private int id;
    private String value;
    final Logger LOGGER = LoggerFactory.getLogger(RButtonInfoResourceEnabler.class);

    public RButtonInfoResourceEnabler(int id, String value) {
        this.instance = PibrellaUtility.getInstance();
        this.id = id;
        this.value = value;

    }

    @Override
    public ValueResponse read(){
        if (id == 8){
            Value<String> convertedValue = Value.newStringValue(instance.getButtonState(value));

            return new ValueResponse(ResponseCode.CONTENT, new LwM2mResource(id, convertedValue));
        }
        else if (id == 10){
            Value<String> counter = Value.newStringValue(Integer.toString(instance.getButtonCounter()));
            LOGGER.info("Counter value is: " + counter);
            return new ValueResponse(ResponseCode.CONTENT, new LwM2mResource(id,counter));
        }
        else {
            return new ValueResponse(ResponseCode.CONTENT, new LwM2mResource(id, Value.newStringValue(this.value)));
        }
    }

    @Override
    public LwM2mResponse write(LwM2mResource node){
        // The cast expects a String payload; the result is discarded and nothing is stored.
        String indicator = (String) node.getValue().value;

        return new LwM2mResponse(ResponseCode.CHANGED);
    }

    @Override
    public LwM2mResponse execute(byte[] params){
        // This runs whatever the id, so executing any of these resources clears the counter that
        // id 10 reads.
        instance.resetCounter();

        return new LwM2mResponse(ResponseCode.CHANGED);
    }
}
