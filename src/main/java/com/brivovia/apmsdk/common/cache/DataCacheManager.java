/*
 * Keeps string values in an in-memory LRU cache that is bounded by an estimated byte size, each
 * value with an expiry time in seconds. set stamps each entry with the current time plus a
 * lifetime. get removes and hides an entry once that time has passed, whereas getNotCareExpire
 * returns it regardless.
 */
package com.brivovia.apmsdk.common.cache;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.LruCache;

public class DataCacheManager {

    /**
     * Minimum budget in estimated bytes, which is 102400. Smaller requested sizes are raised to
     * it.
     */
    public static final int DEFAULT_CACHE_SIZE = 1024 * 100; //默认缓存大小
    private static final String logTag = "DataCacheManager";
	public static final int DELETE_CACHE_DALAY_TIME = 24 * 3600;
	public String mCachePrefix = "cache_";
	
	private LruCache<String, CacheEntry> memoryCache;

	/**
	 * For example, new DataCacheManager(50000) logs a message and uses 102400, while 200000 is
	 * kept as given.
	 */
	@SuppressLint("NewApi")
    public DataCacheManager(int cacheSize) {
		//make sure cacheSize is big enough
		if(cacheSize < DataCacheManager.DEFAULT_CACHE_SIZE){
			Log.d(DataCacheManager.logTag, String.format("DataCache#" + "Specified cache size is too small: %d, use default: %d", cacheSize, DataCacheManager.DEFAULT_CACHE_SIZE));
			cacheSize = DataCacheManager.DEFAULT_CACHE_SIZE;
		}
		//init memory cache
        memoryCache = new LruCache<String, CacheEntry>(cacheSize) {
            protected int entrySize(String k, CacheEntry v) {
                // Only the value is counted, at two bytes per char. For example, a 10-char value
                // uses 20 of the budget, and the key costs nothing.
                return v.value.length() * 2; //Java char is two bytes
            }

            @Override
            protected int sizeOf(String k, CacheEntry v) {
                return entrySize(k, v);
            }
        };
	}

	public boolean deleteExpiredCache(){
		return true;
	}

	@SuppressLint("NewApi")
	public CacheEntry get(String key) {

		//get from memory
        CacheEntry c = memoryCache.get(key);
        if (c != null) {
        	// Expiry is compared in whole seconds. An entry is still returned during its
        	// expireTime second and is removed once the current second is past it.
        	if (c.expireTime < System.currentTimeMillis() / 1000) {
        		memoryCache.remove(key);
        		Log.d(DataCacheManager.logTag, "DataCache#" +"The Key(" + key + ") of value is expire.");
        		c = null;
        	} else {
        		Log.d(DataCacheManager.logTag, "DataCache#"+"Hit Memory Key: " + key);
        		// The cached entry object itself is tagged and returned, so the caller and the
        		// cache share the same instance.
        		c.type = CacheEntry.CACHE_FROM_MEMORY;
        		return c;
        	}
        }

		return null;
	}

	/**
	 * Only builds the prefixed key. get, set and remove use keys exactly as given, so callers must
	 * apply this themselves to get the prefix.
	 */
	public String getCacheKey(String key){
		return mCachePrefix+key;
	}

	@SuppressLint("NewApi")
	public CacheEntry getNotCareExpire(String key){

        //get from memory
        CacheEntry c = memoryCache.get(key);
        if (c != null) {
            Log.d(DataCacheManager.logTag, "DataCache#" +"Hit Memory Key: " + key);
            c.type = CacheEntry.CACHE_FROM_MEMORY;
            return c;
        }
		return null;
	}

	public String getString(String key){

		CacheEntry c = get(key);
		if(c != null){
			switch(c.type){
			case CacheEntry.CACHE_FROM_MEMORY:
				return c.value;
			default:
				if (c.expireTime < System.currentTimeMillis() / 1000) {
					remove(key);
					return null;
				} else {
					return c.value;
				}
			}
		}
		return null;
	} 

	@SuppressLint("NewApi")
	public boolean remove(String key) {

		if (key != null) {
			memoryCache.remove(key);
			return true;
		}

		return false;

	}

	public void set(String key, String value, int cacheTime){
		set(key, value, cacheTime, false);
	}

	@SuppressLint("NewApi")
	public void set(String key, String value, int cacheTime, boolean writeBack) {

		// For example, at 1000 s with cacheTime 60 the entry expires at 1060, and get returns it
		// through second 1060 and drops it at 1061. A negative cacheTime stores an entry that is
		// already expired.
		long expireTime = System.currentTimeMillis() / 1000 + cacheTime;
		memoryCache.put(key, new CacheEntry(value, expireTime, CacheEntry.CACHE_FROM_MEMORY));
	}

	public void setCachePrefix(String cachePrefix){
		mCachePrefix = cachePrefix;
	}

}
