// A plain stand-in for the rxdnssd library's BonjourService, written from the app's callers; it
// is not the library. It holds one browse result as RxDnssdBindable fills it in.
package com.github.druk.rxdnssd;

import java.net.Inet4Address;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BonjourService {

    final String serviceName;
    final String regType;
    final String domain;
    final boolean lost;
    String hostname;
    int port;
    Inet4Address inet4Address;
    Map<String, String> txtRecords = Collections.emptyMap();

    BonjourService(String serviceName, String regType, String domain, boolean lost) {
        this.serviceName = serviceName;
        this.regType = regType;
        this.domain = domain;
        this.lost = lost;
    }

    /** A copy for the next stage of the chain, so an emitted object is never changed later. */
    BonjourService copy() {
        BonjourService s = new BonjourService(serviceName, regType, domain, lost);
        s.hostname = hostname;
        s.port = port;
        s.inet4Address = inet4Address;
        s.txtRecords = new HashMap<String, String>(txtRecords);
        return s;
    }

    public boolean isLost() {
        return lost;
    }

    public String getServiceName() {
        return serviceName;
    }

    public Map<String, String> getTxtRecords() {
        return txtRecords;
    }

    public Inet4Address getInet4Address() {
        return inet4Address;
    }

    @Override
    public String toString() {
        return "BonjourService{name='" + serviceName + "', type='" + regType + "', domain='" + domain
                + "', lost=" + lost + ", host='" + hostname + "', port=" + port
                + ", inet4Address=" + inet4Address + ", txt=" + txtRecords + "}";
    }
}
