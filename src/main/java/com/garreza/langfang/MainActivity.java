/*
 * Hosts the React Native root component registered under the name langfang.
 */
package com.garreza.langfang;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
    @Override
    protected String getMainComponentName() {
        return "langfang";
    }
}
