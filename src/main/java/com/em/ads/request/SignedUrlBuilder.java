package com.em.ads.request;

import com.em.ads.model.consts.GlobalConst;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs what goes to the EM ad service with the app id, the install id and the time.
 */
public class SignedUrlBuilder {

    /**
     * The leading columns of a report line: code,slotId,uniqueId,timestamp,sign.
     */
    public static String buildReportParams(int code, int slotId) {
        long timestamp = System.currentTimeMillis();
        return code + "," + slotId + "," + GlobalConst.uniqueId + "," + timestamp + ","
                + sign(GlobalConst.appid, code + "," + slotId + "," + GlobalConst.uniqueId + "," + timestamp);
    }

    /**
     * MD5 hex of the app id and the signed content.
     */
    public static String sign(String appId, String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((appId + "|" + content).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
