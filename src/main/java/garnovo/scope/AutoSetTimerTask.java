/*
 * Timeout task that stops the scope's streaming and ends the auto-set unless it already ended on
 * its own.
 */
package garnovo.scope;

import java.util.TimerTask;

/**
 * Ends an auto-set that has not finished in time.
 */
public class AutoSetTimerTask extends TimerTask {
    public final AutoSet autoSet;

    public AutoSetTimerTask(AutoSet autoSet) {
        this.autoSet = autoSet;
    }

    @Override
    public void run() {
        autoSet.scope.streaming = false;
        // Streaming stops in every case; this check only keeps the end notification from being
        // sent twice.
        if (autoSet.state != AutoSet.AutoSetState.Ended) {
            autoSet.state = AutoSet.AutoSetState.Ended;
            autoSet.scope.notifyAutoSetEnded();
        }
    }
}
