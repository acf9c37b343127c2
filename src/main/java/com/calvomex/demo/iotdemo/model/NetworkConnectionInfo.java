/*
 * Builds the connection resources once, at construction. Ids 0 and 23 hold a fixed placeholder
 * text, while ids 4 and 22 each hold the IP address list from Pi4J NetworkInfo, formatted by
 * Arrays.toString as, for example, "[a, b]".
 */
package com.calvomex.demo.iotdemo.model;

import com.pi4j.system.NetworkInfo;
import com.calvomex.demo.iotdemo.resources.ReadOnlyResourceEnabler;
import com.calvomex.demo.iotdemo.resources.ResourceEnabler;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NetworkConnectionInfo extends BaseCalvomexInstanceEnabler {

    public NetworkConnectionInfo(){
        super(createResourceEnablers());
    }

    private static Map<Integer, ResourceEnabler> createResourceEnablers(){
        Map<Integer, ResourceEnabler> resources = new HashMap<>();

        try {
            // network bearer
            resources.put(0, new ReadOnlyResourceEnabler(0, "Not Reported by Device"));

            // ip addresses
            resources.put(4, new ReadOnlyResourceEnabler(4, Arrays.toString(NetworkInfo.getIPAddresses())));

            // SSID
            resources.put(23, new ReadOnlyResourceEnabler(23, "Not Reported by Device"));

            // NetworkInfo is queried a second time here rather than reusing the result stored for
            // id 4.
            resources.put(22, new ReadOnlyResourceEnabler(22, Arrays.toString(NetworkInfo.getIPAddresses())));
        } catch (IOException|InterruptedException e) {
            // After a failure the map keeps only the entries added before the throw; for example,
            // it holds only id 0 if the first address lookup fails.
            e.printStackTrace();
        }

        return resources;
    }

}
