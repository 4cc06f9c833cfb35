package com.em.ads.model.vo;

import java.io.Serializable;

/**
 * The share (0-100) of requests a channel may get, for one slot or, without slotId, for all.
 */
public class MagnitudeRateVo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer channel;
    private Integer slotId;
    private int magnitudeRate;

    public Integer getChannel() {
        return channel;
    }

    public Integer getSlotId() {
        return slotId;
    }

    public int getMagnitudeRate() {
        return magnitudeRate;
    }
}
