// Stand-in for the Beacon analytics SDK's report result.
package com.tencent.beacon.event.open;

public class EventResult {

    public long eventID;
    public int errorCode;
    public String errMsg;

    public EventResult(long eventID, int errorCode, String errMsg) {
        this.eventID = eventID;
        this.errorCode = errorCode;
        this.errMsg = errMsg;
    }
}
