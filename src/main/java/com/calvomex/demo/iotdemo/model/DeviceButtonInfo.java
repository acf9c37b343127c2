/*
 * Builds the button object's resources: ids 8, 9 and 10 each map to an RButtonInfoResourceEnabler
 * with the same id, and the map is handed to the BaseCalvomexInstanceEnabler constructor.
 */
package com.calvomex.demo.iotdemo.model;

import com.calvomex.demo.iotdemo.resources.RButtonInfoResourceEnabler;
import com.calvomex.demo.iotdemo.resources.ResourceEnabler;

import java.util.HashMap;
import java.util.Map;

public class DeviceButtonInfo extends BaseCalvomexInstanceEnabler {

    public DeviceButtonInfo(){
        super(createResourceEnablers());
    }

    /**
     * This is static because it runs as the argument to super; each key must equal the id given to
     * its enabler.
     */
    private static Map<Integer, ResourceEnabler> createResourceEnablers(){
        Map<Integer, ResourceEnabler> resources = new HashMap<>();

        // button state
        resources.put(8,new RButtonInfoResourceEnabler(8, "703"));

        resources.put(9,new RButtonInfoResourceEnabler(9, "0"));

        // button changes counter
        resources.put(10,new RButtonInfoResourceEnabler(10, "0"));
        return resources;
    }

}
