/* Stand-in for the Play billing library (not served): the products a details query asks for. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    final List<String> skus;

    private SkuDetailsParams(List<String> skus) {
        this.skus = skus;
    }

    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        private final List<String> skus = new ArrayList<>();

        public Builder setSkusList(List<String> skus) {
            this.skus.addAll(skus);
            return this;
        }

        public Builder setType(String type) {
            // The type is ignored here; the library filters by it and will not build without one.
            return this;
        }

        public SkuDetailsParams a() {
            return new SkuDetailsParams(skus);
        }
    }
}
