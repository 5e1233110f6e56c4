/*
 * Stand-in for the ZBar scanner's QrConfig: keeps every option the app sets through the builder,
 * each in the field named after its setter; create() builds the config. One setter keeps its
 * obfuscated name, i, and its field i: a boolean whose library name the app's use does not show.
 */
package cn.bertsir.zbar;

public class QrConfig {

    public String desText;
    public String openAlbumText;
    public String titleText;
    public boolean looperScan;
    public boolean i;
    public boolean playSound;
    public boolean showAlbum;
    public boolean showDes;
    public boolean showLight;
    public boolean showTitle;
    public int cornerColor;
    public int customBarcodeFormat;
    public int lineColor;
    public int lineSpeed;
    public int looperWaitTime;
    public int scanLineStyle;
    public int scanType;
    public int scanViewType;
    public int screenOrientation;
    public int titleBackgroundColor;
    public int titleTextColor;

    public static class Builder {
        private final QrConfig config = new QrConfig();

        public Builder() {
        }

        public Builder setDesText(String value) {
            config.desText = value;
            return this;
        }

        public Builder setOpenAlbumText(String value) {
            config.openAlbumText = value;
            return this;
        }

        public Builder setTitleText(String value) {
            config.titleText = value;
            return this;
        }

        public Builder setLooperScan(boolean value) {
            config.looperScan = value;
            return this;
        }

        public Builder i(boolean value) {
            config.i = value;
            return this;
        }

        public Builder setPlaySound(boolean value) {
            config.playSound = value;
            return this;
        }

        public Builder setShowAlbum(boolean value) {
            config.showAlbum = value;
            return this;
        }

        public Builder setShowDes(boolean value) {
            config.showDes = value;
            return this;
        }

        public Builder setShowLight(boolean value) {
            config.showLight = value;
            return this;
        }

        public Builder setShowTitle(boolean value) {
            config.showTitle = value;
            return this;
        }

        public Builder setCornerColor(int value) {
            config.cornerColor = value;
            return this;
        }

        public Builder setCustombarcodeformat(int value) {
            config.customBarcodeFormat = value;
            return this;
        }

        public Builder setLineColor(int value) {
            config.lineColor = value;
            return this;
        }

        public Builder setLineSpeed(int value) {
            config.lineSpeed = value;
            return this;
        }

        public Builder setLooperWaittime(int value) {
            config.looperWaitTime = value;
            return this;
        }

        public Builder setScanLineStyle(int value) {
            config.scanLineStyle = value;
            return this;
        }

        public Builder setScanType(int value) {
            config.scanType = value;
            return this;
        }

        public Builder setScanViewType(int value) {
            config.scanViewType = value;
            return this;
        }

        public Builder setScreenOrientation(int value) {
            config.screenOrientation = value;
            return this;
        }

        public Builder setTitleBackgroudColor(int value) {
            config.titleBackgroundColor = value;
            return this;
        }

        public Builder setTitleTextColor(int value) {
            config.titleTextColor = value;
            return this;
        }

        public QrConfig create() {
            return config;
        }
    }
}
