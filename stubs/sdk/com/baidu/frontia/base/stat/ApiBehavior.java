/*
 * Replacement (stubs/sdk) for the SDK's record of one API call, written from its callers: a plain
 * data holder, one field per column of the behavior table.
 */
package com.baidu.frontia.base.stat;

public class ApiBehavior {
    public String ak;
    public String actionName;
    public int errorCode;
    public String networkStatus;
    public String requestParam;
    public String responseParam;
    public long timeStamp;
    public long resTimestamp;
}
