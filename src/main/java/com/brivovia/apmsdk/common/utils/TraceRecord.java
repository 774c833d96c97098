/*
 * A JSONObject that also mirrors four strings (time, sid, tid and tname) in plain fields. Each
 * setter stores the value and writes it under its JSON key, so the two views match only when
 * changes go through the setters. The static constants hold record counts, flags and a remark
 * length shared by callers.
 */
package com.brivovia.apmsdk.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class TraceRecord extends JSONObject {

    public final static int RECORD_NUM = 30;

    public final static boolean RECORD = true;

    public static boolean SEND = false;

    public final static int REMARK_LENGTH = 1024;

    private final static String KEY_TIME = "time";
    private final static String KEY_TID = "tid";
    private final static String KEY_SID = "sid";
    private final static String KEY_TNAME = "tname";

    private String time;
    private String sid;
    private String tid;
    private String tname;

    public String getTime() {
        return time;
    }

    public String getSid() {
        return sid;
    }

    public String getTid() {
        return tid;
    }

    public String getTname() {
        return tname;
    }

    public void setTime(String time) throws JSONException {
        this.time = time;
        // With org.json, putting a null value removes the key, so a null time clears the JSON
        // entry while the field also becomes null.
        this.put(KEY_TIME, this.time);
    }

    public void setSid(String sid) throws JSONException {
        this.sid = sid;
        this.put(KEY_SID, this.sid);
    }

    public void setTid(String tid) throws JSONException {
        this.tid = tid;
        this.put(KEY_TID, this.tid);
    }

    public void setTname(String tname) throws JSONException {
        this.tname = tname;
        this.put(KEY_TNAME, this.tname);
    }

    @Override
    public int hashCode() {
        // The hash depends only on tname plus a fixed offset, so records with the same tname hash
        // alike. tname must be set first, because a null tname throws NullPointerException here.
        return tname.hashCode() + 10086;
    }

}
