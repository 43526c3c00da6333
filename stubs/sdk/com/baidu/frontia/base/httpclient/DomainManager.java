/*
 * Replacement (stubs/sdk) for the SDK's URL registry, written from its callers: the addresses of the
 * push command service and of the PCS file service.
 */
package com.baidu.frontia.base.httpclient;

public class DomainManager {

    private static final String HOST = "https://openapi.baidu.com/frontia";

    private static final DomainManager instance = new DomainManager();

    public static DomainManager get() {
        return instance;
    }

    public String getPushUrl() {
        return HOST + "/push";
    }

    public String getPCSUrl() {
        return HOST + "/pcs";
    }

    public String getPCSUploadUrl() {
        return HOST + "/pcs/upload";
    }

    public String getPCSDownloadUrl() {
        return HOST + "/pcs/download";
    }
}
