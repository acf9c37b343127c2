/*
 * Gathers device identity resources once, at construction: fixed manufacturer and model strings
 * plus serial, firmware build, CPU implementer, model name and CPU temperature read through Pi4J
 * SystemInfo. They are passed as a map keyed by resource id to BaseCalvomexInstanceEnabler, so the
 * temperature is a snapshot string, not a live reading.
 */
package com.calvomex.demo.iotdemo.model;

import com.pi4j.system.SystemInfo;
import com.calvomex.demo.iotdemo.resources.ReadOnlyResourceEnabler;
import com.calvomex.demo.iotdemo.resources.ReadWriteResourceEnabler;
import com.calvomex.demo.iotdemo.resources.ResourceEnabler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfo extends BaseCalvomexInstanceEnabler {
    private static final String INITIAL_UTC_OFFSET = "+05";

    public DeviceInfo(){
        super(createResourceEnablers());
    }

    private static Map<Integer, ResourceEnabler> createResourceEnablers(){

        Map<Integer, ResourceEnabler> resources = new HashMap<>();

        // The SystemInfo calls run in put order, so a failure keeps only the entries already
        // added; if getSerial throws, the map holds just ids 0 and 1.
        try {
            // manufacturer
            resources.put(0, new ReadOnlyResourceEnabler(0, "RaspberryPi Foundation and Pibrella"));

            // model number
            resources.put(1, new ReadOnlyResourceEnabler(1, "RaspberryPiIoTKit"));

            // serial number
            resources.put(2, new ReadOnlyResourceEnabler(2, SystemInfo.getSerial()));

            // firmware version
            resources.put(3, new ReadOnlyResourceEnabler(3, SystemInfo.getOsFirmwareBuild()));

            //device type
            resources.put(19, new ReadOnlyResourceEnabler(19, SystemInfo.getCpuImplementer()));

            //hardware version
            resources.put(20, new ReadOnlyResourceEnabler(20, SystemInfo.getModelName()));

            // cpu temperature
            resources.put(21, new ReadWriteResourceEnabler(21, Float.toString(SystemInfo.getCpuTemperature())));

        } catch (IOException|InterruptedException e) {
            // The error is only printed, so construction still succeeds with the partial map.
            e.printStackTrace();
        }

        return resources;
    }

}
