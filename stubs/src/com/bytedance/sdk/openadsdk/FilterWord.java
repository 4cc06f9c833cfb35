/* Stand-in for the CSJ (Pangle China) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.bytedance.sdk.openadsdk;

/** A dislike reason. */
public class FilterWord {
    private final String id;
    private final String name;

    FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
