/* Stand-in for the game engine's native libraries (libltaLoader.so, libltaLoaderd.so,
 * libAllianceWars.so). The engine itself is built elsewhere; these empty libraries only let
 * System.loadLibrary succeed so that the Java side can start. */
void engine_stand_in(void) {}
