package it.zenreno.ssidwifimanager;

/**
 * Object data class holding the important information of a specific entry
 * SSIDDataModel() Constructor
 */
@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public class SSIDDataModel {
    /**
     * Plain holder for one network entry. Every field is public and also has a matching getter and
     * setter, so either path may change it.
     */
    public String ssid;
    public String bssid;
    public String capabilities;
    public int level;
    public boolean levelavail;
    public int frequency;
    /**
     * Kept as a long, unlike the int fields. Reset to 0, which stands for no timestamp.
     */
    public long timestamp;
    public int Bandwidth;
    public int centerFreq0;
    public int centerFreq1;
    public boolean enabled;
    public boolean checked;

    /**
     * A new entry starts disabled and unchecked, with every scan field at its "no data" value.
     * Only the name is taken from the caller.
     */
    public SSIDDataModel(String name) {
        ssid = name;
        enabled = false;
        checked = false;
        eraseAllAdditionalData();
    }

    /**
     * This function will return all values held on a single string.
     * It is mainly a debug output method to check all the values store as variables.
     *
     * @return String holding all the information
     */
    public String convertToString() {
        // Builds one "Name : value" line per field, each ending in "\n". It covers every field
        // except checked.
        String temp = "SSID : " + ssid + "\n";
        temp = temp + "Enabled : " + enabled + "\n";
        temp = temp + "BSSID : " + bssid + "\n";
        temp = temp + "Capabilities : " + capabilities + "\n";
        temp = temp + "Level : " + level + "\n";
        temp = temp + "LevelAvail : " + levelavail + "\n";
        temp = temp + "Frequency : " + frequency + "\n";
        temp = temp + "Timestamp : " + timestamp + "\n";
        temp = temp + "Bandwidth : " + Bandwidth + "\n";
        temp = temp + "centerFreq0 : " + centerFreq0 + "\n";
        temp = temp + "centerFreq1 : " + centerFreq1 + "\n";
        return temp;
    }

    /**
     * Resets everything except ssid, enabled and checked. Strings become "" rather than null. -1
     * marks frequency, Bandwidth and both center frequencies as unknown. A level of 0 together
     * with levelavail false means no level reading.
     */
    public void eraseAllAdditionalData() {
        bssid = "";
        capabilities = "";
        level = 0;
        levelavail = false;
        frequency = -1;
        timestamp = 0;
        Bandwidth = -1;
        centerFreq0 = -1;
        centerFreq1 = -1;
    }

    /**
     * Extract and return variable bssid
     *
     * @return String of variable bssid
     */
    public String getBSSIDName() {
        return bssid;
    }

    /**
     * Extract and return variable Bandwidth
     *
     * @return Integer of variable Bandwidth
     */
    public int getBandwidth() {
        return Bandwidth;
    }

    /**
     * Extract and return variable capabilities
     *
     * @return String of variable capabilities
     */
    public String getCapabilities() {
        return capabilities;
    }

    /**
     * Extract and return variable centerFreq0
     *
     * @return Integer of variable centerFreq0
     */
    public int getCenterFreq0() {
        return centerFreq0;
    }

    /**
     * Extract and return variable centerFreq1
     *
     * @return Integer of variable centerFreq1
     */
    public int getCenterFreq1() {
        return centerFreq1;
    }

    /**
     * Extract and return variable checked
     *
     * @return Boolean of variable checked
     */
    public boolean getChecked() {
        return checked;
    }

    /**
     * Extract and return variable frequency
     *
     * @return Integer of variable frequency
     */
    public int getFrequency() {
        return frequency;
    }

    /**
     * Extract and return variable level
     *
     * @return Integer of variable level
     */
    public int getLevel() {
        return level;
    }

    /**
     * Extract and return variable levelavail
     *
     * @return Boolean of variable levelavail
     */
    public boolean getLevelAvail() {
        return levelavail;
    }

    /**
     * Extract and return variable enabled
     *
     * @return Boolean of variable enabled
     */
    public boolean getSSIDEnabled() {
        return enabled;
    }

    /**
     * Extract and return variable ssid
     *
     * @return String of variable ssid
     */
    public String getSSIDName() {
        return ssid;
    }

    /**
     * Set the variable bssid
     *
     * @param bssid Variable to set
     */
    public void setBSSIDName(String bssid) {
        this.bssid = bssid;
    }

    /**
     * Set the variable Bandwidth
     *
     * @param bandwidth Variable to set
     */
    public void setBandwidth(int bandwidth) {
        this.Bandwidth = bandwidth;
    }

    /**
     * Set the variable capabilities
     *
     * @param capabilities Variable to set
     */
    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * Set the variable centerFreq0
     *
     * @param centerFreq0 Variable to set
     */
    public void setCenterFreq0(int centerFreq0) {
        this.centerFreq0 = centerFreq0;
    }

    /**
     * Set the variable centerFreq1
     *
     * @param centerFreq1 Variable to set
     */
    public void setCenterFreq1(int centerFreq1) {
        this.centerFreq1 = centerFreq1;
    }

    /**
     * Set the variable checked
     *
     * @param checked Variable to set
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Set the variable frequency
     *
     * @param frequency Variable to set
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * Set the variable level
     *
     * @param level Variable to set
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Set the variable levelavail
     *
     * @param levelavail Variable to set
     */
    public void setLevelavail(boolean levelavail) {
        this.levelavail = levelavail;
    }

    /**
     * Set the variable enabled
     *
     * @param enabled Variable to set
     */
    public void setSSIDEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Set the variable timestamp
     *
     * @param timestamp Variable to set
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
