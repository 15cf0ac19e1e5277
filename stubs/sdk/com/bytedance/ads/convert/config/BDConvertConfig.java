// Stand-in for the ByteDance BDConvert SDK (com.bytedance.ads.convert): config.BDConvertConfig, the settings of
// BDConvert.init.
package com.bytedance.ads.convert.config;

import com.bytedance.ads.convert.depend.CustomOaidCallback;

public class BDConvertConfig {
    private boolean enableLog;
    private CustomOaidCallback customOaidCallback;

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public void setCustomOaidCallback(CustomOaidCallback callback) {
        this.customOaidCallback = callback;
    }

    public CustomOaidCallback getCustomOaidCallback() {
        return customOaidCallback;
    }
}
