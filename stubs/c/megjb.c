/* Stand-in for megjb, the native part of the China Mobile billing SDK: an empty library, so that
 * System.loadLibrary("megjb") in the game and in the billing test app loads. */
