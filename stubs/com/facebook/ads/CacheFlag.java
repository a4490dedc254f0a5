// Stand-in for the ad service's SDK (not the real library): what CustomRecyclerAdapter calls.
package com.facebook.ads;

public enum CacheFlag {
    ALL
}
