package de.zentedor.dehoust.app.question;

import android.content.Context;

import app.util.CollectionUtils;
import app.util.StringUtils;
import app.article.BitFlags;
import de.zentedor.dehoust.app.connect.types.AlertType;
import de.zentedor.dehoust.app.connect.mqtt.MqttConnection;

import de.zentedor.dehoust.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code Alert} provides an error description and a remedy hint to be displayed as a combined
 * text, and reports its state via a connection.
 */
public abstract class Alert {
    /// The type of this alert
    private AlertType alertType;

    /// A flag indicating that this instance has been acknowledged
    private boolean acknowledged = false;

    private int reasonRes;
    private int remedyRes;

    Alert(final int reasonRes,
          final int remedyRes,
          final AlertType alertType) {
        this.alertType = alertType;

        this.reasonRes = reasonRes;
        this.remedyRes = remedyRes;
    }

    /**
     * Creates a text describing the referenced error.
     *
     * @param context The context of the calling control
     * @return the reason and remedy text
     */
    public String describe(final Context context) {
        // Result has four lines after a leading line break: the reason label with a colon, the
        // reason, the remedy label with a colon, the remedy.
        String text = "\n" + StringUtils.getResourceString(context, R.string.connect_alert_reason)
                + ":";

        text = text + ("\n" + StringUtils.getResourceString(context, reasonRes));
        text = text + ("\n" + StringUtils.getResourceString(context, R.string.connect_alert_remedy)
                + ":");
        text = text + ("\n" + StringUtils.getResourceString(context, remedyRes));

        return text;
    }

    boolean isAcknowledged() {
        return this.acknowledged;
    }

    void setAcknowledged(final boolean flag) {
        this.acknowledged = flag;
    }

    /**
     * Among the alerts built here, only PumpErrorAlert returns true.
     */
    public abstract boolean isCoded();

    /**
     * Reports this alert's state via the given connection.
     *
     * @param connection the connection to publish to
     * @param station    the station providing the current state
     */
    public abstract void report(final MqttConnection connection, final Station station);

    /**
     * {@code AlertList} wraps all possible system-generated exceptions up in a managed collection.
     */
    public static final class AlertList extends ArrayList<Alert> {
        /// The list of errors considered as system warnings
        private final List<SysErrorAlert> sysErrors;

        /// The list of hardware errors
        private final List<HwErrorAlert> hwErrors;

        /// The pump error
        private final PumpErrorAlert pumpError;

        /**
         * Creates a new, preinitialized {@code AlertList} and generates all possible capsule objects for dedicated
         * handling
         */
        public AlertList() {
            // Holds 11 alerts in this order: seven system errors, three hardware errors, one pump
            // error. The sublists share these instances, so acknowledging through a sublist is
            // visible in this list.
            super();

            // System error codes are the single bits 2, 16, 4, 8, 32, 64 and 128 in list order;
            // bit 1 is not used.
            this.sysErrors = new ArrayList<SysErrorAlert>(7);

            final AlertType alertType = AlertType.DCAlertTypAlert;
            this.sysErrors.add(
                    new SysErrorAlert(R.string.alert_syserror_tankfull_reason,
                            R.string.alert_syserror_tankfull_remedy, alertType, 2)
            );
            this.sysErrors.add(
                    new SysErrorAlert(R.string.alert_syserror_watersensor_reason,
                            R.string.alert_syserror_watersensor_remedy, alertType, 16)
            );
            this.sysErrors.add(
                    new SysErrorAlert(R.string.alert_syserror_tankempty_reason,
                            R.string.alert_syserror_tankempty_remedy, alertType, 4)
            );
            this.sysErrors.add(
                    new SysErrorAlert(R.string.alert_syserror_nonspresponse_reason,
                            R.string.alert_syserror_nonspresponse_remedy, alertType, 8)
            );
            this.sysErrors.add(
                    new SysErrorAlert(R.string.alert_syserror_dpaerror_reason,
                            R.string.alert_syserror_dpaerror_remedy, alertType, 32)
            );
            this.sysErrors.add(
                    new SysErrorAlert(R.string.alert_syserror_nonsp_reason,
                            R.string.alert_syserror_nonsp_remedy, alertType, 64)
            );
            this.sysErrors.add(
                    new SysErrorAlert(R.string.alert_syserror_norwnsp_reason,
                            R.string.alert_syserror_norwnsp_remedy, alertType, 128)
            );
            super.addAll(this.sysErrors);

            // Each hardware code equals its list position, and setHwError uses that position as
            // the module index.
            this.hwErrors = new ArrayList<HwErrorAlert>(3);
            this.hwErrors.add( // hw0
                    new HwErrorAlert(R.string.alert_hwerror0_reason, R.string.alert_hwerror0_remedy, alertType, 0)
            );
            this.hwErrors.add( // hw1
                    new HwErrorAlert(R.string.alert_hwerror1_reason, R.string.alert_hwerror1_remedy, alertType, 1)
            );
            this.hwErrors.add( // hw2
                    new HwErrorAlert(R.string.alert_hwerror2_reason, R.string.alert_hwerror2_remedy, alertType, 2)
            );
            super.addAll(this.hwErrors);

            // Code 20 is what setPumpError compares against and what report publishes, e.g. key
            // "ERRORP20".
            this.pumpError =
                    new PumpErrorAlert(R.string.alert_errorp20_reason, R.string.alert_errorp20_remedy, alertType, 20);
            super.add(this.pumpError);
        }

        /**
         * If possible, sets a flag for the error dedicated to the given index,
         * representing the presence of the error.
         *
         * @param ioModule The zero-based module index, covering up to 3 elements (0-2)
         * @param flags    a byte representing the current acknowledged state
         */
        public final void setHwError(final int ioModule, final byte[] flags) {
            // A module index outside 0 to 2 is ignored and no flag changes.
            if (!CollectionUtils.hasIndex(this.hwErrors, ioModule)) {
                return;
            }

            boolean acknowledged = false; // default when flags == null

            // Only a one-byte array holding 1 acknowledges; null, empty or longer arrays, and any
            // other value, clear the flag.
            if (flags != null && flags.length == 1) { // value always == 1 when a flag is set
                acknowledged = flags[0] == 1;
            }
            this.hwErrors.get(ioModule).setAcknowledged(acknowledged);
        }

        /**
         * If the given code matches the pump error, sets its flag,
         * representing the presence of the error.
         *
         * @param pumpError The pump error code
         * @param flags     a byte representing the current acknowledged state
         */
        public final void setPumpError(final int pumpError, final byte[] flags) {
            // Any other code is ignored and the pump flag keeps its state.
            if (pumpError != this.pumpError.getCode()) {
                return;
            }

            boolean acknowledged = false; // default when flags == null

            if (flags != null && flags.length == 1) { // value always == 1 when a flag is set
                acknowledged = flags[0] == 1;
            }
            this.pumpError.setAcknowledged(acknowledged);
        }

        /**
         * Updates all syserror instances according to the given flags, representing the current
         * generated errors.
         *
         * @param flags The integer value of a syserror message, as contained in {@link Station#getStateCode()}
         */
        public final void updateSysErrors(final int flags) {
            // Each alert takes the state of its own bit; e.g. flags 18 (16 + 2) acknowledge tank
            // full and water sensor and clear the rest.
            for (final SysErrorAlert alert : this.sysErrors) {
                alert.setAcknowledged(BitFlags.allBitsSet(flags, alert.getCode()));
            }
        }
    }

    /**
     * {@code PumpErrorAlert} represents a pump error identified by its code.
     */
    private static final class PumpErrorAlert extends Alert {
        private final int code;

        PumpErrorAlert(final int reasonRes,
                       final int remedyRes,
                       final AlertType alertType,
                       final int code) {
            super(reasonRes, remedyRes, alertType);

            this.code = code;
        }

        /**
         * @return {@code true}
         */
        @Override
        public final boolean isCoded() {
            return true;
        }

        /**
         * Publishes the pump error key with the value 0.
         * @param connection to be used
         * @param station not used
         */
        @Override
        public final void report(final MqttConnection connection,
                        final Station station) {
            // The key is ERRORP followed by the code, e.g. ERRORP20, always with the value 0.
            connection.publishString("ERRORP" +
                            StringUtils.formatInt(this.getCode()),
                    StringUtils.formatInt(0));
        }

        final int getCode() {
            return this.code;
        }
    }

    /**
     * {@code HwErrorAlert} is generated for each of the 3 IO hardware module elements.
     */
    private static final class HwErrorAlert extends Alert {
        private final int code;

        HwErrorAlert(final int reasonRes,
                     final int remedyRes,
                     final AlertType alertType,
                     final int code) {
            super(reasonRes, remedyRes, alertType);

            this.code = code;
        }

        /**
         * @return {@code false}
         */
        @Override
        public final boolean isCoded() {
            return false;
        }

        /**
         * Hardware errors are not reported, so this is empty.
         * @param connection not used
         * @param station not used
         */
        @Override
        public final void report(final MqttConnection connection,
                                 final Station station) {
        }
    }

    /**
     * {@code SysErrorAlert} may represent any of the control app's system-generated errors.
     */
    private static final class SysErrorAlert extends Alert {
        private final int code;

        SysErrorAlert(final int reasonRes,
                      final int remedyRes,
                      final AlertType alertType,
                      final int code) {
            super(reasonRes, remedyRes, alertType);

            this.code = code;
        }

        /**
         * @return {@code false}
         */
        @Override
        public final boolean isCoded() {
            return false;
        }

        /**
         * Determines the error value to be reported.
         * @param connection to be used
         * @param station holding message properties
         */
        @Override
        public final void report(MqttConnection connection,
                                 Station station) {
            // Example: state code 22 (16 + 4 + 2) with code 4 publishes "18"; with code 8 nothing
            // is sent.
            int localCode = station.getStateCode();
            // report only when flag is set, not when it is already removed!
            if (BitFlags.allBitsSet(localCode, this.code)) {
                // disable flag and transmit ...
                // bitwise exclusive or: the flag is set now,
                // so applying ^ code disables the flag
                localCode = localCode ^ this.code;
                connection.publishString("syserror", "" + localCode);
            }
        }

        final int getCode() {
            return this.code;
        }
    }
}
