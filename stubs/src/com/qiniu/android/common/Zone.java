// Stand-in for the Qiniu Android SDK's Zone (com.qiniu.android.common). The published zone0 dials fixed public
// addresses, which this network forbids; here it names the upload host of the backend stand-in.
package com.qiniu.android.common;

/**
 * A storage region: the host uploads are posted to.
 */
public final class Zone {

    /** The default region; its upload host is mapped to this machine by stubs/hosts. */
    public static final Zone zone0 = new Zone("http://upload.qiniu.example/");

    public final String upHost;

    private Zone(String upHost) {
        this.upHost = upHost;
    }
}
