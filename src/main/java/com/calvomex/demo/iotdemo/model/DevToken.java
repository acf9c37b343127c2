/*
 * Builds the token object instance from a fixed map of two entries. Resource 0 answers the token
 * from the loaded properties, resource 1 is handed to WriteOnlyResourceEnabler, and any other id
 * gets NOT_FOUND from the base class.
 */
package com.calvomex.demo.iotdemo.model;

import com.calvomex.demo.iotdemo.DataTransmissionKeys;
import com.calvomex.demo.iotdemo.resources.ReadOnlyResourceEnabler;
import com.calvomex.demo.iotdemo.resources.ResourceEnabler;
import com.calvomex.demo.iotdemo.resources.WriteOnlyResourceEnabler;

import java.util.HashMap;
import java.util.Map;

/**
 * Instance of the device token object: the configured token and a write-only validation.
 */
public class DevToken extends BaseCalvomexInstanceEnabler {

    public DevToken(){
        super(createResourceEnablers());
    }

    /**
     * Static because it runs inside the super call, before the instance exists. The token is read
     * once here, so a later change to the property is not seen. A missing key gives a null value.
     */
    private static Map<Integer, ResourceEnabler> createResourceEnablers(){
        Map<Integer, ResourceEnabler> resources = new HashMap<>();

        // token
        resources.put(0, new ReadOnlyResourceEnabler(0, DataTransmissionKeys.properties.getProperty("calvomex.token")));

        // validation
        resources.put(1, new WriteOnlyResourceEnabler());
        return resources;
    }

}
