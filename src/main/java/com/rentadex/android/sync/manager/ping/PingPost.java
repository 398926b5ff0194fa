package com.rentadex.android.sync.manager.ping;

/**
 Request body for a ping.
 */
public class PingPost {
    /**
     * With this default, Gson writes the body as {"testvar":7}.
     */
    public int testvar = 7;
}
