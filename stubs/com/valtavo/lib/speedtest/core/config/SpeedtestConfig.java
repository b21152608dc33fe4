// Stand-in for the speed test core's settings (LibreSpeed Android client, relocated to com.valtavo.lib.speedtest.core):
// which tests run in which order (P ping, D download, U upload) and for how long.
package com.valtavo.lib.speedtest.core.config;

public class SpeedtestConfig implements Cloneable {
    private String testOrder = "PDU";
    private int downloadMaxTime = 15, uploadMaxTime = 15;
    private boolean autoTime = true;

    public String getTestOrder() { return testOrder; }
    public void setTestOrder(String testOrder) { this.testOrder = testOrder; }
    /** Longest download phase in seconds. */
    public int getDownloadMaxTime() { return downloadMaxTime; }
    public void setDownloadMaxTime(int seconds) { downloadMaxTime = seconds; }
    /** Longest upload phase in seconds. */
    public int getUploadMaxTime() { return uploadMaxTime; }
    public void setUploadMaxTime(int seconds) { uploadMaxTime = seconds; }
    /** When on, a phase may end early once its speed has settled. */
    public boolean getAutoTime() { return autoTime; }
    public void setAutoTime(boolean autoTime) { this.autoTime = autoTime; }

    @Override
    public SpeedtestConfig clone() {
        try {
            return (SpeedtestConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
