// Stand-in for Rong IM's Message (io.rong.imlib.model); the Rong IM cloud is not rebuilt here.
package io.rong.imlib.model;

/**
 * A chat message; the app only names the type in listener signatures.
 */
public class Message {
}
