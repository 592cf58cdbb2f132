package stubserver;

/** Stand-in for the app's backend web service (skeleton; see README). */
public class StandInServer {
	public static synchronized void start(int port) {
	}
}
