/*
 * Plain holder for device and app details that PlatAdapter.init fills.
 */
package com.telvinia.tpwin.utils;

class LocalInfo {
    public String version;
    public String imei;
    public String imsi;
    public String model;
}
