/*
 * Resolves host names to IPs through HTTP DNS servers and rewrites URLs to use those IPs.
 * requestUCDNSForIP first checks the static ipCache. On a miss it races three
 * RequestUCDNSAsyncTask threads and blocks the caller until the first success or until all three
 * fail, and the winning response is parsed into ipCache. setUnusedIPFromCacheByHostName moves a
 * host out of ipCache into unusedIpCache, and that retired IP is sent with the next query for the
 * host. The replaceHostURLToIpURL variants swap a URL's host for a given IP or for the cached one.
 */
package com.brivovia.apmsdk.common.dns;

import android.text.TextUtils;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UCDNSHelper
{
    /**
     * Maps host name to resolved IP. It is accessed under the class lock, both by the static
     * synchronized methods and by the listener's explicit synchronized block.
     */
    static Map<String, String> ipCache = new HashMap<String, String>();
    /**
     * Maps host name to an IP the caller has stopped using. RequestUCDNSAsyncTask sends that IP to
     * the server with the next lookup for the host.
     */
    static Map<String, String> unusedIpCache = new HashMap<String, String>();

    /**
     * Each server URL can be overridden through the named system property.
     */
    private static final String primaryServerUrl = System.getProperty("apm.httpdns.primary", "http://203.0.113.1:8080/httpdns/request");
    private static final String secondaryServerUrl = System.getProperty("apm.httpdns.secondary", "http://203.0.113.2:8080/httpdns/request");
    private static final String tertiaryServerUrl = System.getProperty("apm.httpdns.tertiary", "http://203.0.113.3:8080/httpdns/request");

    /**
     * Accepts dotted IPv4 addresses whose first octet is 1 to 255. The other three octets allow 0
     * to 255 with no leading zeros.
     */
    private static Pattern IP_PATTERN = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");

    public static synchronized String getUnusedIPFromCacheByHostName(String hostName)
    {
        if(unusedIpCache.containsKey(hostName))
        {
            return unusedIpCache.get(hostName);
        }
        return null;

    }

    public static synchronized String getIPFromCacheByHostName(String hostName)
    {
        if(ipCache.containsKey(hostName))
        {
            return ipCache.get(hostName);

        }
        return null;
    }

    /**
     * Removing the host from ipCache here forces the next requestUCDNSForIP call for it to query
     * the servers again.
     */
    public static synchronized void setUnusedIPFromCacheByHostName(String hostName,String ip)
    {
        if(unusedIpCache.containsKey(hostName))
        {
            unusedIpCache.remove(hostName);
        }
        if(ipCache.containsKey(hostName)){
            ipCache.remove(hostName);
        }
        unusedIpCache.put(hostName, ip);

    }

    public static boolean isIP(String ip)
    {
        if(TextUtils.isEmpty(ip) || !(ip.length() >=7 && ip.length() <= 15)){
            return false;
        }
        return IP_PATTERN.matcher(ip).find();
    }

    public static String requestUCDNSForIP(String hostNameStr)
    {
        Log.d("UCDNS", "UCDNSHelper# requestUCDNSForIP hostName: " + hostNameStr);

        String ip = null;
        // Input that already looks like an IP is not resolved, and null is returned for it.
        if (!isIP(hostNameStr)) {
            ip = getIPFromCacheByHostName(hostNameStr);

            if (TextUtils.isEmpty(ip)) {

                final RequestUCDNSAsyncTask primaryTask = new RequestUCDNSAsyncTask(primaryServerUrl, hostNameStr);
                final RequestUCDNSAsyncTask secondaryTask = new RequestUCDNSAsyncTask(secondaryServerUrl, hostNameStr);
                final RequestUCDNSAsyncTask tertiaryTask = new RequestUCDNSAsyncTask(tertiaryServerUrl, hostNameStr);

                final Object lock = new Object();

                RequestUCDNSAsyncTask.OnCompleteListener listener = new RequestUCDNSAsyncTask.OnCompleteListener() {

                    // Counts outstanding failures. onComplete sets it to -1 so later successes are
                    // ignored, and later onError calls drive it to -2 and below, so the zero check
                    // never notifies a second time.
                    int remainingCount = 3;

                    private void logResult(RequestUCDNSAsyncTask task, int isSuccess) {
                        if (task == primaryTask) {
                            Log.d("UCDNS", String.format("UCDNS#Req_1,%d", isSuccess));
                        } else if (task == secondaryTask) {
                            Log.d("UCDNS", String.format("UCDNS#Req_2,%d", isSuccess));
                        } else if (task == tertiaryTask) {
                            Log.d("UCDNS", String.format("UCDNS#Req_3,%d", isSuccess));
                        }
                    }

                    // Synchronized on the listener, so callbacks from the three threads run one at
                    // a time and only the first success gets past the -1 check.
                    public synchronized void onComplete(RequestUCDNSAsyncTask task, String result) {
                        if (remainingCount == -1) {
                            return;
                        }

                        remainingCount = -1;

                        Log.d("UCDNS", "UCDNSHelper# onComplete " + task);

                        // Cancelling only stops tasks that have not yet sent their request. Tasks
                        // already in flight still finish and call back.
                        if (task != primaryTask)
                            primaryTask.cancel();
                        if (task != secondaryTask)
                            secondaryTask.cancel();
                        if (task != tertiaryTask)
                            tertiaryTask.cancel();


                        Log.d("UCDNS", "UCDNSHelper# receive: " + result);
                        String[] rs = result.split("\\|");
                        if (rs != null && rs.length > 0) {
                            for (String str : rs) {
                                String[] items = str.split("\\_");
                                if (items == null || items.length < 2)
                                    continue;
                                String[] info = items[0].split("\\`");

                                if (info != null && info.length == 2) {
                                    String errCode = info[0];
                                    if (errCode.equalsIgnoreCase("200")) {
                                        Log.d("UCDNS", "UCDNSHelper# setCache: " + info[1] + " to " + items[1]);
                                        if (!TextUtils.isEmpty(items[1]) && !(items[1].equalsIgnoreCase("empty"))) {
                                            if (isIP(items[1]))
                                                synchronized (UCDNSHelper.class) {
                                                    // The cache key is the host named in the server's
                                                    // record, which need not be the host that was
                                                    // requested.
                                                    ipCache.put(info[1], items[1]);
                                                }
                                        }
                                    }
                                }
                            }
                        }

                        logResult(task, 1);

                        // Notifies only after the cache writes above, so the caller's cache read
                        // after waking sees the result.
                        synchronized (lock) {
                            lock.notify();
                        }

                    }

                    public synchronized void onError(RequestUCDNSAsyncTask task) {
                        --remainingCount;
                        Log.d("UCDNS", "UCDNSHelper# onError " + task);
                        logResult(task, 0);
                        // Wakes the caller only after all three tasks have failed. Its later cache
                        // read then returns null unless another caller has filled the entry.
                        if (remainingCount == 0) {
                            synchronized (lock) {
                                lock.notify();
                            }
                        }
                    }
                };

                primaryTask.setOnCompleteListener(listener);
                secondaryTask.setOnCompleteListener(listener);
                tertiaryTask.setOnCompleteListener(listener);

                try {
                    // 持有锁启动请求线程，它们的notify要等到wait释放锁之后，不会丢失
                    synchronized (lock) {
                        (new Thread(primaryTask)).start();
                        (new Thread(secondaryTask)).start();
                        (new Thread(tertiaryTask)).start();

                        // Waits without a timeout and resumes only on a notify from the listener,
                        // so the calling thread stays blocked until one server answers or all
                        // three fail.
                        lock.wait();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reads the cache again because the winning listener wrote its result into ipCache
                // rather than returning it.
                ip = getIPFromCacheByHostName(hostNameStr);
            }
        }

        return ip;
    }

    public static String replaceHostURLToIpURL(String originUrlStr,String replacementIP)
    {
        if(replacementIP != null){
            URL originUrl = null;
            try {
                originUrl = new URL(originUrlStr);
            } catch (MalformedURLException e) {
                Log.w("UCDNSHelper", " replaceHostURLToIpURL originUrlStr: " + originUrlStr + " replacementIP: " + replacementIP);
                e.printStackTrace();
                return originUrlStr;
            }
            String host = originUrl.getHost();
            if (!isIP(host)) {
                originUrlStr = originUrlStr.replaceFirst(Pattern.quote(host), Matcher.quoteReplacement(replacementIP));
            }
        }
        return originUrlStr;
    }

    /**
     * Uses only ipCache and never queries the servers. It returns null for a malformed URL or an
     * uncached host, but returns the original string when the host is already an IP.
     */
    public static String replaceHostURLToIpURL(String originUrlStr)
    {
        URL originUrl = null;
        try {
            originUrl = new URL(originUrlStr);
        } catch (MalformedURLException e) {
            Log.w("UCDNSHelper", "replaceHostURLToIpURL originUrlStr: " + originUrlStr);
            e.printStackTrace();
            return null;
        }

        String host = originUrl.getHost();
        if (!isIP(host)) {
            String ip = getIPFromCacheByHostName(host);
            if (ip == null) {
                return null;
            }
            originUrlStr = originUrlStr.replaceFirst(Pattern.quote(host), Matcher.quoteReplacement(ip));
        }
        return originUrlStr;
    }

    /**
     * Returns the same URL object when nothing changed or when the rebuilt string fails to parse.
     */
    public static URL replaceHostURLToIpURL(URL originUrl,String replacementIP)
    {
        String originUrlStr = originUrl.toString();
        String targetUrlStr = replaceHostURLToIpURL(originUrlStr, replacementIP);
        if(!originUrlStr.equals(targetUrlStr)){
            try {
                originUrl = new URL(targetUrlStr);
            } catch (MalformedURLException e) {
                Log.w("UCDNSHelper", " replaceHostURLToIpURL targetUrlStr: " + targetUrlStr + " replacementIP: " + replacementIP);
                e.printStackTrace();
            }
        }
        return originUrl;
    }

    /**
     * A null from the string version, meaning the URL was malformed or its host was uncached,
     * leaves the original URL in place.
     */
    public static URL replaceHostURLToIpURL(URL originUrl)
    {
        String originUrlStr = originUrl.toString();
        String targetUrlStr = replaceHostURLToIpURL(originUrlStr);
        if (targetUrlStr != null && !originUrlStr.equals(targetUrlStr)) {
            try {
                originUrl = new URL(targetUrlStr);
            } catch (MalformedURLException e) {
                Log.w("UCDNSHelper", " replaceHostURLToIpURL originUrlStr: " + targetUrlStr);
                e.printStackTrace();
            }
        }
        return originUrl;
    }

    /**
     * Returns "" rather than throwing when the URL is malformed.
     */
    public static String getHostName(String urlStr)
    {
        URL originUrl = null;
        String host = "";
        try {
            originUrl = new URL(urlStr);
            host =originUrl.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return host;
    }

    /**
     * Fills the given log in place, and does nothing for a null log. If the URL is malformed, the
     * raw string is recorded as the host name.
     */
    public static void addStat(boolean result, String urlStr, UCDNSLog log, String reason)
    {
        if(log != null){
            try {
                URL originUrl = new URL(urlStr);
                log.setHostName(originUrl.getHost());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                log.setHostName(urlStr);
            }
            log.setResult(result);
            log.setReason(reason);

        }

    }
}
