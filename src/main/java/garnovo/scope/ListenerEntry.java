/*
 * Holds a Logger and a Display for readouts. owner starts as the entry itself, and both callbacks
 * start null.
 */
package garnovo.scope;

/**
 * An entry of a ThrottleGate: receives the formatted cursor readouts.
 */
public class ListenerEntry {

    public interface Logger {
        void log(String text);
    }

    public interface Display {
        void showFrequency(String text);
        void showAmplitude(String text);
    }

    public ListenerEntry owner = this;
    public Logger logger;
    public Display display;
}
