/*
 * Runs one settings send on its own thread and turns either a validity report from the connection
 * or a timeout into one boolean result. run asks the device to send its settings and then sleeps
 * 20 seconds. If onValidChanged arrives before the thread is interrupted, finish uses the reported
 * state; otherwise finish(false) runs after the wait. finish stores the result for get, backs up
 * settings on success, hands the task to its listener, and interrupts, which also detaches the
 * task from the session.
 */
package de.zentedor.dehoust.app.item;

import app.core.events.ValueSupplier;
import app.util.ListenerThread;
import app.settings.Callback;
import de.zentedor.dehoust.app.question.Station;
import de.zentedor.dehoust.app.connect.mqtt.MqttConnection;

public final class PollTask extends ListenerThread.ListenerHolderThread<Callback<? super PollTask>> implements MqttConnection.ValidListener, ValueSupplier<Boolean> {

    private final MqttConnection session;

    private final Station device;

    private boolean completed = false;

    public PollTask(MqttConnection session, Station device) {
        this.session = session;
        this.device = device;
    }

    private void finish(boolean completed) {
        synchronized (this) {
            this.completed = completed;
        }

        if (completed) {
            device.backupSettings();
        }

        Callback<? super PollTask> listener = takeListener();

        if (listener != null) {
            listener.accept(this);
        }

        interrupt();
    }

    @Override
    public void onValidChanged(boolean valid) {
        if (!isInterrupted()) {
            finish(valid);
        }
    }

    @Override
    public void interrupt() {
        session.setValidListener(null);

        super.interrupt();
    }

    @Override
    public Boolean get() {
        synchronized (this) {
            return completed;
        }
    }

    @Override
    public void run() {
        // A failed send skips the wait and reports false at once.
        if (device.sendSettings(session, this)) {
            sleepFor(20_000L);
        }

        if (!isInterrupted()) {
            finish(false);
        }
    }
}
