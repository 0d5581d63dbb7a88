// Stands in for okhttputils' cache modes.
package com.lzy.okhttputils.cache;

public enum CacheMode {
    /** HTTP rules: a response with ETag or Last-Modified is kept under the cache key; a 304 answer gets it back. */
    DEFAULT,
    /** Nothing is cached. */
    NO_CACHE
}
