// Stand-in for the Beacon analytics SDK's qimei (device id).
package com.tencent.beacon.qimei;

public class Qimei {

    private final String value;

    public Qimei(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
