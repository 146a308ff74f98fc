// A plain stand-in for the rxdnssd library's RxDnssd, written from the app's callers; it is not
// the library. Only the three calls the app chains are here.
package com.github.druk.rxdnssd;

import rx.Observable;

public interface RxDnssd {

    /** Emits every service of regType found in domain, and again with isLost() once it leaves. */
    Observable<BonjourService> browse(String regType, String domain);

    /** Adds the host name and port of each found service; lost ones pass unchanged. */
    Observable.Transformer<BonjourService, BonjourService> resolve();

    /** Adds the TXT records and the IPv4 address of each found service; lost ones pass unchanged. */
    Observable.Transformer<BonjourService, BonjourService> queryRecords();
}
