// Stand-in for the Baidu ad network SDK, which cannot be had here: it never loads an ad.
package com.baidu.mobad.feeds;

import java.util.HashMap;
import java.util.Map;

public class RequestParameters {
    private final Map<String, String> mExtras = new HashMap<String, String>();

    public static class Builder {
        private final RequestParameters mParams = new RequestParameters();

        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public Builder addExtra(String key, String value) {
            mParams.mExtras.put(key, value);
            return this;
        }

        public RequestParameters build() {
            return mParams;
        }
    }
}
