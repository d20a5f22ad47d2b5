/* Stand-in for the Play billing library (not served): the purchase token a request is about. */
package billing;

import java.util.function.Function;

public class TokenParams {
    private final String purchaseToken;

    TokenParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder<P extends TokenParams> {
        private final Function<String, P> make;
        private String purchaseToken;

        Builder(Function<String, P> make) {
            this.make = make;
        }

        public Builder<P> setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public P build() {
            // A token that was never set gives null here; the library's build throws when no
            // purchase token was set.
            return make.apply(purchaseToken);
        }
    }
}
