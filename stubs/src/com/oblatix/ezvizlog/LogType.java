// Stand-in for the maker's log library (com.oblatix.ezvizlog, not served): how a record is sent.
package com.oblatix.ezvizlog;

/** How soon a record goes to the log server. */
public enum LogType {
    /** Sent at once, in a batch of its own. */
    INSTANT,
    /** Kept until the next timer tick, then sent with the others. */
    TIMER
}
