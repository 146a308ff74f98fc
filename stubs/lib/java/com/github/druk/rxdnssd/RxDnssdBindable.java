// A plain stand-in for the rxdnssd library's RxDnssdBindable, written from the app's callers; it
// is not the library. The DNS-SD work is handed to JmDNS. Like the system daemon the library
// binds to, one JmDNS per process serves every browse and keeps its cache between them. Its
// socket's interface is the loopback address 127.0.0.1, where multicast reaches the device
// stand-ins (see /work/notes/mdns.md).
package com.github.druk.rxdnssd;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action2;
import rx.schedulers.Schedulers;

public class RxDnssdBindable implements RxDnssd {

    static final String INTERFACE_ADDRESS = "127.0.0.1";
    static final long RESOLVE_TIMEOUT_MS = 3000;

    private static JmDNS sJmDNS;

    /** Starts JmDNS at once, as the library binds its daemon here: a browse right after finds it up. */
    public RxDnssdBindable(Context context) {
        new Thread(() -> {
            try {
                jmdns();
            } catch (IOException e) {
                Log.e("RxDnssd", "JmDNS did not start", e);
            }
        }).start();
    }

    /**
     * The host name differs per process, so a responder still caching an earlier run's name
     * causes no conflict (which would hold the first queries back).
     */
    static synchronized JmDNS jmdns() throws IOException {
        if (sJmDNS == null) {
            sJmDNS = JmDNS.create(InetAddress.getByName(INTERFACE_ADDRESS),
                    "rxdnssd-" + Long.toHexString(System.nanoTime()));
        }
        return sJmDNS;
    }

    /** "_dockset._tcp" and "local." give JmDNS's fully qualified "_dockset._tcp.local.". */
    static String fullType(String regType, String domain) {
        String type = regType + "." + domain;
        return type.endsWith(".") ? type : type + ".";
    }

    @Override
    public Observable<BonjourService> browse(final String regType, final String domain) {
        return Observable.create(emitter -> {
            final String type = fullType(regType, domain);
            final JmDNS jmdns;
            try {
                jmdns = jmdns();
            } catch (IOException e) {
                emitter.onError(e);
                return;
            }
            // JmDNS calls back from its own threads and, for cached services, from
            // addServiceListener itself, so the emitter is used under one lock.
            final ServiceListener listener = new ServiceListener() {
                @Override
                public synchronized void serviceAdded(ServiceEvent event) {
                    emitter.onNext(new BonjourService(event.getName(), regType, domain, false));
                }

                @Override
                public synchronized void serviceRemoved(ServiceEvent event) {
                    emitter.onNext(new BonjourService(event.getName(), regType, domain, true));
                }

                @Override
                public void serviceResolved(ServiceEvent event) {
                }
            };
            emitter.setCancellation(() -> jmdns.removeServiceListener(type, listener));
            jmdns.addServiceListener(type, listener);
        }, Emitter.BackpressureMode.BUFFER);
    }

    @Override
    public Observable.Transformer<BonjourService, BonjourService> resolve() {
        return withInfo((resolved, info) -> {
            resolved.hostname = info.getServer();
            resolved.port = info.getPort();
        });
    }

    @Override
    public Observable.Transformer<BonjourService, BonjourService> queryRecords() {
        return withInfo((queried, info) -> {
            Map<String, String> txt = new HashMap<String, String>();
            for (Enumeration<String> names = info.getPropertyNames(); names.hasMoreElements(); ) {
                String name = names.nextElement();
                txt.put(name, info.getPropertyString(name));
            }
            queried.txtRecords = txt;
            queried.inet4Address = info.getInet4Addresses().length > 0 ? info.getInet4Addresses()[0] : null;
        });
    }

    /**
     * Passes lost services through; for found ones asks JmDNS (on an io thread) and hands on a copy that fill has
     * completed from the answer, or nothing when none came in time.
     */
    private static Observable.Transformer<BonjourService, BonjourService> withInfo(
            final Action2<BonjourService, ServiceInfo> fill) {
        return services -> services.flatMap(service -> {
            if (service.lost) {
                return Observable.just(service);
            }
            return Observable.fromCallable(() -> {
                ServiceInfo info = info(service);
                if (info == null) {
                    return null;
                }
                BonjourService copy = service.copy();
                fill.call(copy, info);
                return copy;
            }).subscribeOn(Schedulers.io()).filter(s -> s != null);
        });
    }

    /** Asks JmDNS for the service's SRV, TXT and address records; null if none came in time. */
    private static ServiceInfo info(BonjourService service) throws IOException {
        return jmdns().getServiceInfo(fullType(service.regType, service.domain), service.serviceName, RESOLVE_TIMEOUT_MS);
    }
}
