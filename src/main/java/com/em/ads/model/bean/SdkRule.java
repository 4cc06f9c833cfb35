package com.em.ads.model.bean;

import java.io.Serializable;

/**
 * A waterfall rule of the config. The SDK keeps the list but reads none of its fields.
 */
public class SdkRule implements Serializable {
    private static final long serialVersionUID = 1L;
}
