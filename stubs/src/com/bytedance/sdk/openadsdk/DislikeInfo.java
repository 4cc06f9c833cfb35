/* Stand-in for the CSJ (Pangle China) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface DislikeInfo {
    List<FilterWord> getFilterWords();
}
