package com.em.ads.core.rule;

import com.em.ads.model.bean.BiddingResponse;

import java.util.List;

/**
 * Called once when a parallel request round ends, with every response of the round.
 */
public interface ParallelRequestCallback {
    void callback(List<BiddingResponse> responses);
}
