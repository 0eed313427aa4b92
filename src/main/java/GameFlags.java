/**
 * Holds one shared switch; nothing here changes silent, so sound stays on unless set elsewhere.
 */
public final class GameFlags {
	// True turns all sound off.
	public static boolean silent = false;
}
