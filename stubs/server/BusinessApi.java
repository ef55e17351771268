/*
 * Part of the stand-in for the app's back-end server (see StarServer).
 */
package server;

class BusinessApi {

	static void register(StarServer server) {
	}
}
