// Stand-in for the Qiniu Android SDK's Configuration (com.qiniu.android.storage), see common/Zone.java for why.
package com.qiniu.android.storage;

import com.qiniu.android.common.Zone;

/**
 * Upload settings. This stand-in sends every file in one request, so the resumable-upload settings
 * (putThreshhold, recorder) are accepted and not used.
 */
public final class Configuration {

    final Zone zone;
    /** Bytes sent between two progress reports (and cancellation checks). */
    final int chunkSize;
    /** Seconds. */
    final int connectTimeout;
    /** Seconds. */
    final int responseTimeout;

    private Configuration(Builder builder) {
        zone = builder.zone;
        chunkSize = builder.chunkSize;
        connectTimeout = builder.connectTimeout;
        responseTimeout = builder.responseTimeout;
    }

    /** Builder with the SDK's defaults. */
    public static class Builder {
        private Zone zone = Zone.zone0;
        private int chunkSize = 256 * 1024;
        private int connectTimeout = 10;
        private int responseTimeout = 60;

        public Builder zone(Zone zone) {
            this.zone = zone;
            return this;
        }

        public Builder chunkSize(int size) {
            chunkSize = size;
            return this;
        }

        /** Size above which the SDK uploads in blocks; one request is used here whatever the size. */
        public Builder putThreshhold(int size) {
            return this;
        }

        public Builder connectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder responseTimeout(int timeout) {
            responseTimeout = timeout;
            return this;
        }

        /** Keeps block-upload progress for resuming; nothing to resume with one request. */
        public Builder recorder(Recorder recorder) {
            return this;
        }

        /** As {@link #recorder(Recorder)}, with the record name made by keyGen. */
        public Builder recorder(Recorder recorder, KeyGenerator keyGen) {
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
