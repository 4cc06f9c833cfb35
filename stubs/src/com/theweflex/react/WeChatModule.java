/* Stand-in for the react-native-wechat library: only its image callback type is used here. */
package com.theweflex.react;

import android.graphics.Bitmap;

public class WeChatModule {
    public interface ImageCallback {
        void invoke(Bitmap bitmap);
    }
}
