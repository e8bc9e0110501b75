package com.ralbenix.surancore.API;

public class ConnectionConstants {

    public static String FERRET_DEVELOPMENT_HOST = "dev.vendor.example";

    public static String FERRET_APPROVAL_HOST = "approval.vendor.example";

    public static String FERRET_PRODUCTION_HOST = "api.vendor.example";

    /**
     * FERRET_URL names the same host as FERRET_PRODUCTION_HOST, so change both together.
     */
    public static String FERRET_URL = "https://api.vendor.example";

    // Host of the organisation logos that LogoAPI loads
    public static String LOGO_HOST = "cdn.vendor.example";

    public static String FERRET_VERSION = "2.3";

    // Length in characters of a provisioning code
    public static int PROVISION_CODE_LENGTH = 36;

}
