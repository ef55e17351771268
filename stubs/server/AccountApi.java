/*
 * Part of the stand-in for the app's back-end server (see StarServer): the account paths.
 */
package server;

class AccountApi {

	static void register(StarServer server) {
	}
}
