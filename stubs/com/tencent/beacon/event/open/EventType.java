// Stand-in for the Beacon analytics SDK's event types.
package com.tencent.beacon.event.open;

public enum EventType {
    NORMAL, REALTIME
}
