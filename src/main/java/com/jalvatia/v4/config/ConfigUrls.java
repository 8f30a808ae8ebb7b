package com.jalvatia.v4.config;

/**
 * Addresses of the ad server's report endpoints.
 */
public class ConfigUrls {
	/** Receives how often an ad view refreshed ("tt") when it is destroyed. */
	public static String counterUrl = "http://service.adnetwork.example/core/counter";
}
