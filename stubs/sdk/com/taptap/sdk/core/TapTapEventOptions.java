// Stand-in for the TapTap SDK (com.taptap.sdk:tap-core): TapTapEventOptions and its builder, the event settings given to TapTapSdk.init.
package com.taptap.sdk.core;

import org.json.JSONObject;

public class TapTapEventOptions {
    final String channel;
    final boolean autoIAPEventEnabled;
    final boolean overrideBuiltInParameters;
    final JSONObject properties;

    private TapTapEventOptions(Builder builder) {
        this.channel = builder.channel;
        this.autoIAPEventEnabled = builder.autoIAPEventEnabled;
        this.overrideBuiltInParameters = builder.overrideBuiltInParameters;
        this.properties = builder.properties;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String channel;
        private boolean autoIAPEventEnabled = true;
        private boolean overrideBuiltInParameters;
        private JSONObject properties;

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder autoIAPEventEnabled(boolean enabled) {
            this.autoIAPEventEnabled = enabled;
            return this;
        }

        public Builder overrideBuiltInParameters(boolean override) {
            this.overrideBuiltInParameters = override;
            return this;
        }

        public Builder properties(JSONObject properties) {
            this.properties = properties;
            return this;
        }

        public TapTapEventOptions build() {
            return new TapTapEventOptions(this);
        }
    }
}
