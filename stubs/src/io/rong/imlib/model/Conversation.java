// Stand-in for Rong IM's Conversation (io.rong.imlib.model); the Rong IM cloud is not rebuilt here.
package io.rong.imlib.model;

/**
 * A conversation; only its type is used.
 */
public class Conversation {

    /** Kind of conversation; its lower-case name is the path segment of the conversation Uri. */
    public enum ConversationType {
        /**
         * Only PRIVATE here; the real enum has more, such as GROUP.
         */
        PRIVATE
    }
}
