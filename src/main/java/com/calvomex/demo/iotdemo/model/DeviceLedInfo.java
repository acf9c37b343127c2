/*
 * Builds the LED object's resources: ids 0, 1 and 2 each map to an RWLedLightsResourceEnabler with
 * the same id and its own string argument, then go to the BaseCalvomexInstanceEnabler constructor.
 */
package com.calvomex.demo.iotdemo.model;

import com.calvomex.demo.iotdemo.resources.RWLedLightsResourceEnabler;
import com.calvomex.demo.iotdemo.resources.ResourceEnabler;

import java.util.HashMap;
import java.util.Map;

public class DeviceLedInfo extends BaseCalvomexInstanceEnabler {

    public DeviceLedInfo(){
        super(createResourceEnablers());
    }

    private static Map<Integer, ResourceEnabler> createResourceEnablers(){
        Map<Integer, ResourceEnabler> resources = new HashMap<>();

        // Red Lights
        resources.put(0,new RWLedLightsResourceEnabler(0, "700"));

        // Yellow Lights
        resources.put(1,new RWLedLightsResourceEnabler(1, "701"));

        // Green Lights
        resources.put(2,new RWLedLightsResourceEnabler(2, "702"));

        // The keys match the enabler ids; reusing a key would replace the earlier entry.
        return resources;
    }


}
