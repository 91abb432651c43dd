package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x Response: what a Request completes with. The code reads
 * nothing from it.
 */
public class Response {
	Response() {
	}
}
