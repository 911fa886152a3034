// Stand-in for the Qiniu Android SDK's Recorder (com.qiniu.android.storage), see common/Zone.java for why.
package com.qiniu.android.storage;

/**
 * Store of resumable-upload records. The stand-in uploads in one request and keeps no records, so the
 * type has no members.
 */
public interface Recorder {
}
