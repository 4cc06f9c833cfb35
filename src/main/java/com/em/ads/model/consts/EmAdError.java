package com.em.ads.model.consts;

/**
 * An error of the ad SDK: a code and its message.
 */
public class EmAdError {
    private final String code;
    private final String msg;

    public EmAdError(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static EmAdError parseErr(String code) {
        return parseErr(code, "");
    }

    /**
     * Known codes get their message, with extraMsg after it; an unknown code keeps extraMsg.
     */
    public static EmAdError parseErr(String code, String extraMsg) {
        String known;
        switch (code) {
            case "9901": known = "bidding ended without a winner"; break;
            case "9902": known = "adapter load failed"; break;
            case "9903": known = "adapter show failed"; break;
            case "9907": known = "no strategy for this slot"; break;
            case "9915": known = "render failed"; break;
            default: return new EmAdError(code, extraMsg);
        }
        return new EmAdError(code, extraMsg == null || extraMsg.isEmpty() ? known : known + ": " + extraMsg);
    }

    @Override
    public String toString() {
        return "EmAdError{code='" + code + "', msg='" + msg + "'}";
    }
}
