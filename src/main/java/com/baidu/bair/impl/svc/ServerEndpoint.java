package com.baidu.bair.impl.svc;

/**
 * Where the SDK's server is: the system property "bair.server" gives its base URL (for example
 * http://127.0.0.1:8080), this machine when unset; each endpoint adds its own path. The code names no
 * host of its own.
 */
public class ServerEndpoint {
	/** Expect the test server's certificate on https. */
	public boolean testMode;
	private final String path;

	public ServerEndpoint(String path) {
		this.path = path;
	}

	public String getUrl() {
		return System.getProperty("bair.server", "http://localhost") + path;
	}
}
