/*
 * Holds one cached string, its expiry time in epoch seconds as DataCacheManager sets it, and a
 * source tag that stays -1 unless given.
 */
package com.brivovia.apmsdk.common.cache;

public class CacheEntry {
    public static final int CACHE_FROM_MEMORY = 0;
    public static final int CACHE_FROM_DATABASE = 1;
	
	public String value;
	public long expireTime;
	public int type = -1;

	public CacheEntry(String aValue, long aExpireTime) {
		value = aValue;
		expireTime = aExpireTime;
	}

    public CacheEntry(String aValue, long aExpireTime, int type) {
        value = aValue;
        expireTime = aExpireTime;
        this.type = type;
    }
}
