/* Stand-in for the Baidu Location SDK's LocationClientOption: the settings the app gives a LocationClient, kept for reading back. */
package com.baidu.location;

public class LocationClientOption {
    private boolean openGps;
    private String addrType;
    private String coorType;
    private int scanSpan;

    public LocationClientOption() {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public String getAddrType() {
        return addrType;
    }

    /**
     * Not applied: fixes come in whatever coordinates the run set, where Baidu converts them to
     * this type.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }

    /** Milliseconds between fixes the app asks for. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }
}
