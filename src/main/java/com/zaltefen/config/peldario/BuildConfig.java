package com.zaltefen.config.peldario;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.zaltefen.config.peldario";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "peldaRioProd_environment";
    public static final String FLAVOR_dev = "prod_environment";
    public static final String FLAVOR_production = "peldaRio";
    public static final boolean TRY_ACR_LOGIN = false;
    public static final int VERSION_CODE = 2086;
    public static final String VERSION_NAME = "2.8.5";
}
