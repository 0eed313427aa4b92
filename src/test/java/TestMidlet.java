import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertTrue;

/** Starts the real MIDlet once per JVM in MicroEmulator's Headless and drives it as a user would. */
final class TestMidlet {
	private static boolean started = false;

	interface Condition {
		boolean holds();
	}

	static synchronized void start() {
		if (!started)
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "CMIDlet" });
		started = true;
		waitFor("the engine", () -> CMIDlet.engine != null && Engine.screen != null);
	}

	static MIDletAccess access() {
		return MIDletBridge.getMIDletAccess(CMIDlet.instance);
	}

	// Pauses the MIDlet, then waits out a frame that may still be running.
	static void pause() {
		access().pauseApp();
		sleep(200);
	}

	static void resume() {
		try {
			access().startApp();
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}

	static void waitFor(String what, Condition condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	// The state, then time for its entry hook to finish.
	static void waitForState(int state) {
		waitFor("state " + state, () -> Engine.screen.state == state);
		sleep(500);
	}

	// A key press, then a few frames for it to act.
	static void press(int keyCode) {
		CMIDlet.engine.keyPressed(keyCode);
		sleep(200);
	}

	static boolean frameThreadAlive() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			for (StackTraceElement element : thread.getStackTrace())
				if (element.getClassName().equals("Engine") && element.getMethodName().equals("run"))
					return true;
		return false;
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException exception) {
			throw new RuntimeException(exception);
		}
	}
}
