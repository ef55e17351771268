/*
 * Part of the stand-in for the app's back-end server (see StarServer).
 */
package server;

class TransportApi {

	static void register(StarServer server) {
	}
}
