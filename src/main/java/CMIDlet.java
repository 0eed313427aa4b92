/*
 * MIDlet lifecycle hooks: the constructor publishes the instance and creates the shared Engine;
 * start and pause append a marker to Engine.state before delegating to the engine.
 */
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
    public static CMIDlet instance;
    public static Engine engine;

    public CMIDlet() {
        instance = this;
        engine = new Engine();
    }

    public final void startApp() {
        // Yields until the static engine field is non-null, so start is never called on null.
        while(engine == null) {
            Thread.yield();
        }
        Engine.state += "s";
        engine.start();

    }

    public final void pauseApp() {
        Engine.state += "p";
        Engine.pause();
    }

    public final void destroyApp(boolean unconditional) {
        Engine.destroy();
        notifyDestroyed();
    }
}
