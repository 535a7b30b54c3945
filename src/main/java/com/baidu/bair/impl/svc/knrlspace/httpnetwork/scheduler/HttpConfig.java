/*
 * Holds the HTTP module's tunable integers, each keyed by a cloud item name. The constructor seeds
 * a defaults map, reads every key from LocalChangeManager with its default as fallback into the
 * values map, and registers a callback for the httpnetwork group. Getters read the values map and
 * fall back to the default when the stored number is out of range. onConfigUpdated writes incoming
 * cloud items into LocalChangeManager, while the values map is filled only by the constructor, so
 * the getters reflect the store as it was when the singleton was built.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.scheduler;

import com.baidu.bair.ext.svc.cloud.CloudControlResult.CloudItem;
import com.baidu.bair.impl.svc.localchange.ConfigListener;
import com.baidu.bair.impl.svc.localchange.LocalChangeManager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Config parameters for http module.
 */
public class HttpConfig implements ConfigListener {

    // Singleton pattern.
    private static volatile HttpConfig instance = null;

    /**
     * The defaults and values maps are instance field initialisers, which Java runs before this
     * body, so they already exist here even though they are declared at the end of the class.
     */
    private HttpConfig() {
        // Constructor.
        defaults.put(CLOUD_THREAD_CORE_POOL_SIZE, DEFAULT_THREAD_CORE_POOL_SIZE);
        defaults.put(CLOUD_THREAD_MAX_POOL_SIZE, DEFAULT_THREAD_MAX_POOL_SIZE);
        defaults.put(CLOUD_THREAD_KEEP_ALIVE_TIME, DEFAULT_THREAD_KEEP_ALIVE_TIME);
        defaults.put(CLOUD_CONNECTION_MAX_REQUEST_PER_HOST,
                        DEFAULT_CONNECTION_MAX_REQUEST_PER_HOST);
        defaults.put(CLOUD_CONNECTION_TIMEOUT, DEFAULT_CONNECTION_TIMEOUT);
        defaults.put(CLOUD_CONNECTION_READ_TIMEOUT, DEFAULT_CONNECTION_READ_TIMEOUT);
        defaults.put(CLOUD_CONNECTION_WRITE_TIMEOUT, DEFAULT_CONNECTION_WRITE_TIMEOUT);
        defaults.put(CLOUD_READ_BUF_SIZE, DEFAULT_READ_BUF_SIZE);
        defaults.put(CLOUD_WRITE_BUF_SIZE, DEFAULT_WRITE_BUF_SIZE);
        defaults.put(CLOUD_CHUNK_SIZE, DEFAULT_CHUNK_SIZE);
        defaults.put(CLOUD_NET_CHANGE_WAIT_TIME, DEFAULT_NET_CHANGE_WAIT_TIME);
        defaults.put(CLOUD_NET_SHAKE_DELAY_TIME, DEFAULT_MAX_NET_SHAKE_DELAY_TIME);
        defaults.put(CLOUD_MAX_TO_MEM_SIZE, DEFAULT_MAX_TO_MEM_SIZE);

        // Read the current values, with the defaults as fallback.
        for (String key : defaults.keySet()) {
            // Afterwards every key is present in both maps, which is why the getters can unbox
            // values.get without a null check.
            int value = defaults.get(key);
            values.put(key, LocalChangeManager.getInstance()
                .getInt(key, value));
        }

        // Register callback for localchange module in bair architecture.
        LocalChangeManager.getInstance().registerListener(HTTP_NETWORK_LOCALCHANGE,
                        new HttpConfigCallback(this));
    }

    /**
     * Get instance.
     * @return  instance
     */
    public static HttpConfig getInstance() {
        // Double-checked locking on a volatile field; the first call also performs the
        // LocalChangeManager reads and the listener registration.
        if (instance == null) {
            synchronized (HttpConfig.class) {
                if (instance == null) {
                    instance = new HttpConfig();
                }
            }
        }
        return instance;
    }

    @Override
    public void onConfigUpdated(Map changes) {
        if (changes != null) {
            // The raw map must hold String keys and CloudItem values, otherwise the casts throw; a
            // null item throws when its hash is read.
            for (String key : (Set<String>) changes.keySet()) {
                CloudItem item = (CloudItem) changes.get(key);
                // Hash 0 and 1 both store the item's value string under its key, 2 removes the
                // key, and any other hash is ignored.
                switch (item.hash) {
                case 0:
                case 1:
                    LocalChangeManager.getInstance().putString(key, item.value);
                    break;

                case 2:  // Delete.
                    LocalChangeManager.getInstance().delete(key);
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Get thread core pool size.
     */
    public final int getThreadCorePoolSize() {
        int poolSize = values.get(CLOUD_THREAD_CORE_POOL_SIZE);
        // The accepted range is 1 to 1000 inclusive, so 0 or 1001 gives the default of 10.
        if (poolSize <= 0 || poolSize > 1000) {
            poolSize = DEFAULT_THREAD_CORE_POOL_SIZE;
        }
        return poolSize;
    }

    /**
     * Get thread max pool size.
     */
    public final int getThreadMaxPoolSize() {
        int maxPoolSize = values.get(CLOUD_THREAD_MAX_POOL_SIZE);
        // Uses the same 1 to 1000 range as the core size, falling back to 15. The two getters are
        // checked separately, so a stored max below the core size is returned as is.
        if (maxPoolSize <= 0 || maxPoolSize > 1000) {
            maxPoolSize = DEFAULT_THREAD_MAX_POOL_SIZE;
        }
        return maxPoolSize;
    }

    /**
     * Get thread keep alive time.
     */
    public final int getThreadKeepAliveTime() {
        int keepAliveTime = values.get(CLOUD_THREAD_KEEP_ALIVE_TIME);
        // Zero is kept and only a negative value falls back to 60, which HttpEngine passes to the
        // executor as seconds.
        if (keepAliveTime < 0) {
            keepAliveTime = DEFAULT_THREAD_KEEP_ALIVE_TIME;
        }
        return keepAliveTime;
    }

    /**
     * Get connection timeout.
     */
    public final int getConnectionTimeout() {
        int connectTime = values.get(CLOUD_CONNECTION_TIMEOUT);
        // The valid range is 1000 to 3600000 inclusive; for example, 500 becomes the 10000
        // default.
        if (connectTime < 1000 || connectTime > 3600000) {
            connectTime = DEFAULT_CONNECTION_TIMEOUT;
        }
        return connectTime;
    }

    /**
     * Get connection read timeout.
     */
    public final int getConnectionReadTimeout() {
        int readTime = values.get(CLOUD_CONNECTION_READ_TIMEOUT);
        // Uses the same inclusive 1000 to 3600000 range as the connect timeout, with a default of
        // 10000.
        if (readTime < 1000 || readTime > 3600000) {
            readTime = DEFAULT_CONNECTION_READ_TIMEOUT;
        }
        return readTime;
    }

    /**
     * Get read buffer size.
     */
    public final int getReadBufferSize() {
        int bufferSize = values.get(CLOUD_READ_BUF_SIZE);
        // The range is 2048 to 1048576 inclusive, so a stored 1024 falls back to 8192.
        if (bufferSize < 2 * 1024 || bufferSize > 1024 * 1024) {
            bufferSize = DEFAULT_READ_BUF_SIZE;
        }
        return bufferSize;
    }

    /**
     * Get chunk size.
     */
    public final int getChunkSize() {
        int chunkSize = values.get(CLOUD_CHUNK_SIZE);
        // Uses the same 2048 to 1048576 bounds as the read buffer, with a default of 8192.
        if (chunkSize < 2 * 1024 || chunkSize > 1024 * 1024) {
            chunkSize = DEFAULT_CHUNK_SIZE;
        }
        return chunkSize;
    }

    // -----------------------------------------------------------------------------------------

    public static final String HTTP_NETWORK_LOCALCHANGE = "httpnetwork";

    // Cloud items.                             // Default:
    public static final String CLOUD_THREAD_CORE_POOL_SIZE = "httpnetwork_thread_core_pool_size";
    /**
     * Each constant is both the key in the defaults and values maps and the key read from and
     * written to LocalChangeManager.
     */
    public static final String CLOUD_THREAD_MAX_POOL_SIZE = "httpnetwork_thread_max_pool_size";
    public static final String CLOUD_THREAD_KEEP_ALIVE_TIME = "httpnetwork_thread_keep_alive_time";
    public static final String CLOUD_CONNECTION_MAX_REQUEST_PER_HOST
                    = "httpnetwork_connection_max_request_per_host"; // 5
    public static final String CLOUD_CONNECTION_TIMEOUT = "httpnetwork_connection_timeout"; // 10s
    public static final String CLOUD_CONNECTION_READ_TIMEOUT = "httpnetwork_connection_read_timeout"; // 10s.
    public static final String CLOUD_CONNECTION_WRITE_TIMEOUT = "httpnetwork_connection_write_timeout"; // 10s.
    public static final String CLOUD_READ_BUF_SIZE = "httpnetwork_read_buf_size"; // 8k
    public static final String CLOUD_WRITE_BUF_SIZE = "httpnetwork_write_buf_size"; // 8k
    public static final String CLOUD_CHUNK_SIZE = "httpnetwork_chunk_size"; // 8k
    public static final String CLOUD_NET_CHANGE_WAIT_TIME = "httpnetwork_net_change_wait_time";
    public static final String CLOUD_NET_SHAKE_DELAY_TIME = "httpnetwork_net_shake_delay_time";
    public static final String CLOUD_MAX_TO_MEM_SIZE = "httpnetwork_max_to_mem_size";

    // Default parameters.
    private static final int DEFAULT_THREAD_CORE_POOL_SIZE = 10;
    /**
     * These fallbacks apply both when a key is missing from the store and when a getter finds its
     * value out of range.
     */
    private static final int DEFAULT_THREAD_MAX_POOL_SIZE = 15;
    private static final int DEFAULT_THREAD_KEEP_ALIVE_TIME = 60;
    private static final int DEFAULT_CONNECTION_MAX_REQUEST_PER_HOST = 5;
    private static final int DEFAULT_CONNECTION_TIMEOUT = 10000;
    private static final int DEFAULT_CONNECTION_READ_TIMEOUT = 10000;
    private static final int DEFAULT_CONNECTION_WRITE_TIMEOUT = 10000;
    private static final int DEFAULT_READ_BUF_SIZE = 8 * 1024;
    private static final int DEFAULT_WRITE_BUF_SIZE = 8 * 1024;
    private static final int DEFAULT_CHUNK_SIZE = 8 * 1024;
    private static final int DEFAULT_NET_CHANGE_WAIT_TIME = 3000;
    private static final int DEFAULT_MAX_NET_SHAKE_DELAY_TIME = 5000;
    private static final int DEFAULT_MAX_TO_MEM_SIZE = 900 * 1024;

    /**
     * Current values by key; every key seeded in defaults has an entry here once the constructor
     * has run.
     */
    Map<String, Integer> values = new ConcurrentHashMap<String, Integer>();

    // Default parameters.
    private Map<String, Integer> defaults = new ConcurrentHashMap<String, Integer>();
}
