/* Stand-in for the Baidu speech synthesis SDK and the loudspeaker (a speech service, not available here). Called members only. */
package com.baidu.tts.chainofresponsibility.logger;

public class LoggerProxy {
    private static boolean printable;

    public static void printable(boolean value) {
        printable = value;
    }
}
