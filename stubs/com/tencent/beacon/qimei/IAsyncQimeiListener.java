// Stand-in for the Beacon analytics SDK's qimei (device id) callback.
package com.tencent.beacon.qimei;

public interface IAsyncQimeiListener {
    void onQimeiDispatch(Qimei qimei);
}
