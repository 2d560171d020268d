/*
 * Holds the state of one station: its id and devices parsed from XML, a settings byte block with a
 * saved copy and CRC bytes, firmware version numbers, operating flags, and a menu of questions.
 * Settings are edited through Parameter encoders and compared with the saved copy. Changed
 * settings are published over an MQTT connection together with a CRC32 string. buildMenu creates
 * every item inactive, so updateMenuStates must run after it, and again whenever the mode, level
 * or flags change. reset and clearSettingsData empty the settings state.
 */
package de.zentedor.dehoust.app.question;

import android.content.Context;

import app.article.ParserDebug;
import app.article.XmlStreamParser;
import app.article.XmlUtils;
import api.loader.XmlItem;
import app.util.ArrayUtils;
import app.util.StringUtils;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.item.Parameter;
import de.zentedor.dehoust.app.connect.mqtt.MqttConnection;
import de.zentedor.dehoust.app.connect.types.DkvType;
import de.zentedor.dehoust.app.connect.types.OnlineStatus;
import de.zentedor.dehoust.app.connect.types.SegmentDatatype;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class Station extends XmlItem {
    private static final String TAG = "d";
    private DkvType kind;
    private final List<Device> devices = new ArrayList<>();
    private Alert.AlertList items = null;
    private String stationId = null;
    private String text = null;
    private String extra = null;
    private boolean autoMode = false;
    private boolean autoDrain = false;
    /**
     * Compared with 1, 2 and 3 in updateMenuStates to activate NSP, NSP1 and NSP2.
     */
    private int nspLevel = 0;
    private boolean emergencyStop = false;
    private boolean autoFlag = false;
    private OnlineStatus connectionStatus;
    private boolean online = false;
    private int stateCode;
    /**
     * Read by isCrcValid as a little-endian int; with fewer than four bytes the check is false.
     */
    private byte[] crcBytes = null;
    private byte[] settings = null;
    /**
     * Copy taken by backupSettings. isSettingsChanged compares against it and resetChanges
     * restores from it.
     */
    private byte[] savedSettings = null;
    private List<Parameter> segments = null;
    /**
     * 0 turns off the OPMode and NOTSTOPP items, 2 activates the listed manual keys, and 3
     * activates the AutoMode items.
     */
    private int operatingMode = 0;
    private String firmwareVersion = null;
    private int versionMajor = 0;
    private int versionMinor = 0;
    private int versionPatch = 0;
    /**
     * -1 means no value, both at start and after reset, and 0 gives the active text. Positive
     * values are seconds shown after the stagnation_protection_in text.
     */
    private int stagnationSeconds = -1;
    private String address = null;
    private String port = null;

    /**
     * Returns the CRC32 as an unsigned decimal string in 0..4294967295, the form that isCrcValid
     * compares and sendSettings publishes. Null input gives an empty string.
     */
    private final String computeCrc(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return String.valueOf(crc.getValue());
    }

    public void setStateCode(int code) {
        this.stateCode = code;
    }

    void setProject(Project project) {

    }

    /**
     * Splits the seconds into days, hours and minutes, leaves out zero units and drops leftover
     * seconds. 90061 gives "1d 1h 1min", 45 gives an empty string, and 3600 gives "1h " with a
     * trailing space.
     */
    private final String formatStagnationTime() {
        int totalSeconds = stagnationSeconds;
        if (totalSeconds == 0) {
            return "";
        }
        int minutes = (totalSeconds / 60) % 60;
        int hours = (totalSeconds / 60 / 60) % 24;
        int days = (totalSeconds / 60 / 60) / 24;
        return String.format(
                Locale.getDefault(),
                "%s%s%s%s%s%s",
                days == 0 ? "" : Integer.toString(days),
                days == 0 ? "" : "d ",
                hours == 0 ? "" : Integer.toString(hours),
                hours == 0 ? "" : "h ",
                minutes == 0 ? "" : Integer.toString(minutes),
                minutes == 0 ? "" : "min"
        );
    }

    /**
     * Every item starts inactive, and updateMenuStates later decides which ones are active.
     */
    private void addMenuItem(Question item) {
        item.setActive(false);
        menuItems.add(item);
    }

    /**
     * The varargs are copied into a new ArrayList before being handed to buildChoices.
     */
    private void addMenuItemWithOptions(Question item, QuestionOption... options) {
        item.buildChoices(new ArrayList<>(Arrays.asList(options)));
        addMenuItem(item);
    }

    public void setAutoMode(boolean flag) {
        autoMode = flag;
    }

    private final void addAutoModeItem() {
        addMenuItemWithOptions(
                new Question("AutoMode", "Automatik", SegmentDatatype.SegmentDatatypeByte.ordinal(), "0", false),
                new QuestionOption("Aus", "0"),
                new QuestionOption("An", "0")
        );
    }

    private final void addAutoModeWaterItem() {
        addMenuItemWithOptions(
                new Question("AutoMode", "Automatik - nur Trinkwasser", SegmentDatatype.SegmentDatatypeByte.ordinal(), "0", false),
                new QuestionOption("Aus", "1"),
                new QuestionOption("An", "1")
        );
    }

    private final void addAutoModeRainItem() {
        addMenuItemWithOptions(
                new Question("AutoMode", "Automatik - nur Regenwasser", SegmentDatatype.SegmentDatatypeByte.ordinal(), "0", false),
                new QuestionOption("Aus", "2"),
                new QuestionOption("An", "2")
        );
    }

    private final void addDummyItem() {
        addMenuItem(new Question("dummy", "Einstellungen (dummy)", SegmentDatatype.SegmentDatatypeInt.ordinal(), "0", false, 0.0d));
    }

    private final void addAutoDrainVentItem() {
        addMenuItemWithOptions(
                new Question("AutoDrainVent", "AutoDrainVent", "Autodrain", SegmentDatatype.SegmentDatatypeByte.ordinal(), "0", false),
                new QuestionOption("Zu", "0"),
                new QuestionOption("Auf", "1")
        );
    }

    private final void setFirmwareVersion(String version) {
        this.firmwareVersion = version;
    }

    private final void addEmergencyStopItem() {
        addMenuItemWithOptions(
                new Question("NOTSTOPP", "Notstopp", SegmentDatatype.SegmentDatatypeByte.ordinal(), "0", false),
                new QuestionOption("Aus", "0"),
                new QuestionOption("An", "1")
        );
    }
    private final void addOperatingModeItem() {
        addMenuItemWithOptions(
                new Question("OPMode", "SetMenuManual", "Manuelle Steuerung", SegmentDatatype.SegmentDatatypeByte.ordinal(), "0", false),
                new QuestionOption("Aus", "0"),
                new QuestionOption("An", "1")
        );
    }

    private final void addNsp1Item() {
        addMenuItemWithOptions(
                new Question("NSP1", "Nachspeisung 2", SegmentDatatype.SegmentDatatypeByte.ordinal(), "0", false),
                new QuestionOption("Zu", "0"),
                new QuestionOption("Auf", "1")
        );
    }

    private final void setSettings(byte[] data) {
        this.settings = data;
    }

    private final void addNsp2Item() {
        addMenuItemWithOptions(
                new Question("NSP2", "Nachspeisung 3", SegmentDatatype.SegmentDatatypeByte.ordinal(), "0", false),
                new QuestionOption("Zu", "0"),
                new QuestionOption("Auf", "1")
        );
    }

    private final void addNspItem() {
        addMenuItemWithOptions(
                new Question("NSP", "Nachspeisung 1", SegmentDatatype.SegmentDatatypeByte.ordinal(), "1", false),
                new QuestionOption("Zu", "0"),
                new QuestionOption("Auf", "1")
        );
    }

    private final void addPump1Item() {
        addMenuItemWithOptions(
                new Question("Pumpe1", "Pumpe1", "Pumpe 1", SegmentDatatype.SegmentDatatypeByte.ordinal(), "1", false),
                new QuestionOption("Aus", "0"),
                new QuestionOption("An", "1")
        );
    }

    private final void addPump2Item() {
        addMenuItemWithOptions(
                new Question("Pumpe2", "Pumpe2", "Pumpe 2", SegmentDatatype.SegmentDatatypeByte.ordinal(), "1", false),
                new QuestionOption("Aus", "0"),
                new QuestionOption("An", "1")
        );
    }

    private final void addRwPumpItem() {
        addMenuItemWithOptions(
                new Question("RWPumpe", "RWPumpe", "Pumpe RW", SegmentDatatype.SegmentDatatypeByte.ordinal(), "0", false),
                new QuestionOption("Aus", "0"),
                new QuestionOption("An", "1")
        );
    }

    /**
     * Null when no dvi node was loaded. The status methods below look at this first device only.
     */
    public final Device getFirstDevice() {
        if (devices.size() > 0) {
            return devices.get(0);
        }
        return null;
    }

    public final DkvType getKind() {
        return kind;
    }

    public final String getFirmwareLabel(Context context) {
        String version = firmwareVersion;
        if (version == null) {
            return StringUtils.getResourceString(context, R.string.firmware);
        }
        return version;
    }

    public String getStationId() {
        return stationId;
    }

    public final List<Parameter> getSegments() {
        return segments;
    }

    /**
     * Falls back to the no_connection text unless setOnline has run and a device exists.
     */
    public String getStatusText(Context context) {
        Device device = getFirstDevice();
        if (online && device != null) {
            return device.shortStatusText(context);
        }
        return StringUtils.getStringResource(context, R.string.no_connection);
    }

    public final byte[] getSettings() {
        return settings;
    }

    /**
     * Filled by buildMenu; getMenuItems hands out this same list.
     */
    private final List<Question> menuItems = new ArrayList<>();

    public List<Question> getMenuItems() {
        return menuItems;
    }

    /**
     * Unlike getStatusText, this also requires the device itself to report online.
     */
    public int getStatusIcon() {
        Device device = getFirstDevice();
        if (online && device != null && device.isOnline()) {
            return R.drawable.icon_connected_link;
        }
        return R.drawable.icon_broken_link;
    }

    public int getStatusColor(Context context) {
        // Green only when the value is exactly 0; both -1 and positive counts give blue.
        int color = stagnationSeconds == 0 ?  R.color.clr_cir_green : R.color.clr_text_blue;
        return context.getResources().getColor(color);
    }

    /**
     * -1 gives the plain label, 0 gives the active text, and any other value gives the
     * stagnation_protection_in text followed by the formatted time.
     */
    public final String getStagnationText(Context context) {
        int seconds = stagnationSeconds;
        if (seconds == 0) {
            return StringUtils.getResourceString(context, R.string.stagnation_protection_active);
        }
        if (seconds == -1) {
            return StringUtils.getResourceString(context, R.string.stagnationsschutz);
        }
        return StringUtils.getResourceString(context, R.string.stagnation_protection_in) + " " + formatStagnationTime();
    }

    public int getAlertColor(Context context) {
        Device device = getFirstDevice();
        // Red when there is no device, or when the station is not marked online but its device
        // reports online. Otherwise the device picks the color.
        if (device == null || (!online && device.isOnline())) {
            return context.getResources().getColor(R.color.clr_cir_red);
        }
        return device.statusColor(context);
    }

    final int getStateCode() {
        return stateCode;
    }

    public void setNspLevel(int level) {
        nspLevel = level;
    }

    public String getText() {
        return text;
    }

    // In operating mode 3 a firmware of version 0.7.80 or newer is required
    public final boolean isFirmwareSupported() {
        if (operatingMode == 3) {
            // 1.0.0 and 0.8.0 pass on the first two tests, 0.7.80 passes on the third, and 0.7.79
            // fails.
            if (versionMajor > 0 || versionMinor > 7 || (versionMinor == 7 && versionPatch >= 80)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isSettingsChanged() {
        // Arrays.equals treats two nulls as equal, so nothing counts as changed before settings
        // exist. XOR with true negates the result.
        return true ^ Arrays.equals(settings, savedSettings);
    }

    // Compares the CRC32 of the settings with the little-endian value stored in crcBytes
    public final boolean isCrcValid() {
        if (settings == null || crcBytes == null || crcBytes.length < 4) {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap(crcBytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        String current = computeCrc(settings);
        // The mask matches the unsigned range of CRC32.getValue. Bytes 78 56 34 12 read as
        // 0x12345678, which is 305419896. FF FF FF FF reads as -1 and becomes 4294967295. Only the
        // first four bytes are used.
        long value = buffer.getInt() & 0xFFFFFFFFL;
        return current.equals(Long.toString(value));
    }

    public final boolean hasFirmware() {
        return firmwareVersion != null;
    }

    public final boolean isReady() {
        // True only after parseSegments, setSettings or applySettings, and setCrcBytes have all
        // supplied data.
        return segments != null && settings != null && crcBytes != null;
    }

    public final boolean hasStagnationTime() {
        return stagnationSeconds != -1;
    }

    /**
     * Rebuilds thirteen items in a fixed order. The three AutoMode variants share one key, and
     * updateMenuStates tells them apart by caption.
     */
    public void buildMenu() {
        menuItems.clear();
        addAutoModeItem();
        addAutoModeWaterItem();
        addAutoModeRainItem();
        addDummyItem();
        addEmergencyStopItem();
        addOperatingModeItem();
        addPump1Item();
        addPump2Item();
        addRwPumpItem();
        addNspItem();
        addNsp1Item();
        addNsp2Item();
        addAutoDrainVentItem();
    }

    public final void createItemList() {
        items = new Alert.AlertList();
    }

    public void setOnline() {
        online = true;
    }

    @Override
    public boolean onNode(final XmlStreamParser stream, int flags) {
        return false;
    }

    public final void updateMenuStates() {
        boolean isNsp = operatingMode == 2;
        boolean isAuto = operatingMode == 3;
        // Keys that are switched on by operating mode 2. Listed keys that buildMenu never creates
        // are simply never met in the loop.
        String[] listVentSta = new String[] {
                "Pumpe1", "Pumpe2", "NSP", "NSP1", "NSP2", "AutoDrainVent",
                "RWPumpe", "Kompressor", "GWPumpe", "DPumpe",
                "VENT0-STATE", "VENT1-STATE", "VENT2-STATE", "VENT3-STATE"
        };
        for (Question item1 : menuItems) {
            String name = item1.getKey();
            if (ArrayUtils.containsRef(name, listVentSta)) {
                if ("NSP".equals(name)) {
                    // Level 2, for example, activates NSP and NSP1 but not NSP2.
                    item1.setActive(nspLevel >= 1 && isNsp);
                }
                else if ("NSP1".equals(name)) {
                    item1.setActive(nspLevel >= 2 && isNsp);
                }
                else if ("NSP2".equals(name)) {
                    item1.setActive(nspLevel >= 3 && isNsp);
                }
                else if ("AutoDrainVent".equalsIgnoreCase(name)) {
                    item1.setActive(autoDrain && isNsp);
                }
                else if ("RWTank".equalsIgnoreCase(name) || "RWPumpe".equalsIgnoreCase(name)) {
                    item1.setActive(autoMode && isNsp);
                }
                else {
                    item1.setActive(isNsp);
                }
            } else if ("AutoMode".equalsIgnoreCase(name)) {
                // && binds tighter than ||, so in mode 3 the plain Automatik item is active by
                // itself. The water and rain variants also need autoMode and markAutoWater.
                item1.setActive(isAuto && (autoMode && autoFlag || item1.getCaption().equalsIgnoreCase("Automatik")));
                // If the current value equals the first option's value, the item is locked on
                // index 1. Otherwise index 0 is selected and the item stays enabled.
                if (item1.getValue().equalsIgnoreCase((String) item1.getOptionValues().get(0))) {
                    item1.setEnabled(false);
                    item1.setSelectedIndex(1);
                } else {
                    item1.setSelectedIndex(0);
                    item1.setEnabled(true);
                }
            } else if ("OPMode".equalsIgnoreCase(name)) {
                // Index 1 is the An option, and it is selected only in mode 2.
                item1.setSelectedIndex(operatingMode == 2 ? 1 : 0);
                item1.setEnabled(operatingMode != 0);
                item1.setActive(operatingMode != 0);
            } else if ("NOTSTOPP".equalsIgnoreCase(name)) {
                // Active and enabled only after markEmergencyStop, and only while the mode is
                // non-zero.
                item1.setActive(operatingMode != 0 && emergencyStop);
                item1.setEnabled(operatingMode != 0 && emergencyStop);
            }
        }
    }

    @Override
    protected final void loadFrom(Node node) {
        ParserDebug.logDebug(TAG, XmlUtils.nodeToString(node, true));
        this.stationId = XmlUtils.getStringAttr(node, "id");
        this.text = XmlUtils.getStringAttr(node, "txt");
        this.extra = XmlUtils.getStringAttr(node, "");
        this.kind = DkvType.fromValue(XmlUtils.getIntAttr(node, "dkv"));
        this.connectionStatus = OnlineStatus.fromValue(XmlUtils.getIntAttr(node, "sta"));
        // The host and port come from the mqt node under dvs/dvi.
        Node nodeDvi = XmlUtils.findChildNode(node, "dvs");
        Node nodeMqt = XmlUtils.findChildNode(XmlUtils.findChildNode(nodeDvi, "dvi"), "mqt");
        this.address = XmlUtils.getStringAttr(nodeMqt, "adr");
        this.port = XmlUtils.getStringAttr(nodeMqt, "mprt");
        List<Node> nodes = XmlUtils.findGrandchildren(node, "dvs", "dvi");
        for (Node dviNode : nodes) {
            Device dev = new Device(dviNode);
            dev.setStatus(this.connectionStatus);
            dev.setPumpType(this.kind);
            String url = "tcp://" + this.address + ":" + this.port;
            dev.setDisplayName(url);
            this.devices.add(dev);
            ParserDebug.logDebug(TAG, "device " + dev + " added");
        }
    }

    /**
     * Unlike reset, this keeps segments, firmware and flags, and it runs whether or not the
     * station is online.
     */
    public final void clearSettingsData() {
        this.savedSettings = null;
        this.settings = null;
        this.crcBytes = null;
    }

    @Override
    public final void visit(Document doc, Node target) {
    }

    /**
     * Publishes only when settings exist and differ from the saved copy. The listener is set
     * first, then the CRC string is sent, then the data. savedSettings is not updated here, so
     * isSettingsChanged stays true until applySettings or backupSettings runs.
     */
    public final boolean sendSettings(MqttConnection mqtt, MqttConnection.ValidListener settingsValidListener) {
        if (mqtt == null) return false;
        if (this.settings == null) return false;
        if (isSettingsChanged()) {
            String crc = computeCrc(this.settings);
            mqtt.setValidListener(settingsValidListener);
            mqtt.publishString("SETOPT_CRC", crc);
            mqtt.publishBytes("SETOPT_DATEN", this.settings);
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
    }

    public void setAutoDrain(boolean autoDrain) {
        this.autoDrain = autoDrain;
    }

    public final void backupSettings() {
        if (this.settings == null) {
            this.savedSettings = null;
        } else {
            // Stores a copy, so later writes into the settings array do not change the saved
            // state.
            this.savedSettings = Arrays.copyOf(this.settings, this.settings.length);
        }
    }

    /**
     * encodeValue receives the current settings and returns the new block. A null result or a null
     * param returns false and leaves settings unchanged.
     */
    public final boolean writeStringValue(Parameter param, String value) {
        if (param != null) {
            byte[] updated = param.encodeValue(value, getSettings());
            if (updated == null) {
                return false;
            }
            setSettings(updated);
            return true;
        }
        return false;
    }

    public final boolean writeBooleanValue(Parameter param, boolean value) {
        // Booleans become "1" or "0", and ints below become their decimal string; both then go
        // through writeStringValue.
        return writeStringValue(param, value ? "1" : "0");
    }

    public final boolean writeIntValue(Parameter param, int value) {
        return writeStringValue(param, String.valueOf(value));
    }

    public final void markAutoWater() {
        this.autoFlag = true;
    }

    public final void markEmergencyStop() {
        this.emergencyStop = true;
    }

    public final void setOperatingMode(int mode) {
        this.operatingMode = mode;
    }

    public final void setStagnationSeconds(int sec) {
        this.stagnationSeconds = sec;
    }

    /**
     * Does nothing unless the station is online. It clears settings, segments, firmware numbers
     * and mode data and sets online to false. It keeps devices, menu items, emergencyStop,
     * autoFlag and stateCode.
     */
    public final void reset() {
        if (online) {
            this.segments = null;
            this.savedSettings = null;
            this.settings = null;
            this.crcBytes = null;
            this.firmwareVersion = null;
            this.versionMajor = 0;
            this.versionMinor = 0;
            this.versionPatch = 0;
            this.stagnationSeconds = -1;
            this.operatingMode = 0;
            this.online = false;
            this.autoMode = false;
            this.autoDrain = false;
            this.nspLevel = 0;
        }
    }

    public final void parseFirmwareVersion(String version) {
        if (version != null) {
            // Pattern.quote makes the dot literal for the split. With three or more parts the
            // numbers are parsed, the first part after "Ver " is replaced by an empty string, so
            // "Ver 0.7.80" gives 0, 7 and 80. Fewer parts keep the old numbers. The raw string is
            // stored in every case, null included.
            String[] parts = StringUtils.splitNullSafe(version, Pattern.quote("."));
            if (parts.length > 2) {
                versionMajor = StringUtils.parseInt(StringUtils.replaceRegexQuick(parts[0], "Ver ", ""));
                versionMinor = StringUtils.parseInt(parts[1]);
                versionPatch = StringUtils.parseInt(parts[2]);
            }
        }
        setFirmwareVersion(version);
    }

    public final void parseSegments(byte[] data) {
        this.segments = Parameter.parseList(data);
    }

    public final List<Alert> getActiveItems() {
        // Collects the alerts whose isAcknowledged is true into a new list. The list is empty if
        // createItemList has not run.
        List<Alert> list = new ArrayList<>();
        if (items != null) {
            for (Alert item1 : items) {
                if (item1.isAcknowledged()) {
                    list.add(item1);
                }
            }
        }
        return list;
    }

    public Alert.AlertList getItemsList() {
        return items;
    }

    public final void applySettings(byte[] bytes) {
        // Settings loaded here are backed up at once, so isSettingsChanged is false right
        // afterwards.
        setSettings(bytes);
        backupSettings();
    }

    public final void setCrcBytes(byte[] data) {
        this.crcBytes = data;
    }

    /**
     * Drops unsaved changes: the settings go back to a copy of the last saved ones.
     */
    public final void resetChanges() {
        this.settings = (savedSettings == null) ? null : Arrays.copyOf(savedSettings, savedSettings.length);
    }
}
