/*
 * Snapshots the threads alive at call time into TraceRecord entries, all stamped with one
 * formatted time and the session id.
 */
package com.brivovia.apmsdk.common.utils;

import com.brivovia.apmsdk.common.CommonVars;

import java.util.Date;

import org.json.JSONArray;

/**
 * 运行轨迹：导出时刻存活线程的记录(时间、会话ID、线程ID和名称)
 */
public class OpInfo {

    /**
     * @return 最多 {@link TraceRecord#RECORD_NUM} 条 TraceRecord
     */
    public static JSONArray dumpTrace() {
        JSONArray trace = new JSONArray();
        String time = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
        try {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // The size check comes before each add, so the array stops at exactly RECORD_NUM
                // entries; which threads make the cut follows the map's iteration order.
                if (trace.length() >= TraceRecord.RECORD_NUM) {
                    break;
                }
                TraceRecord record = new TraceRecord();
                record.setTime(time);
                record.setSid(CommonVars.SESSION_ID);
                record.setTid(String.valueOf(thread.getId()));
                record.setTname(thread.getName());
                trace.put(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trace;
    }
}
