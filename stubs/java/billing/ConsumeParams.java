/* Stand-in for the Play billing library (not served): which purchase to consume. */
package billing;

public class ConsumeParams extends TokenParams {
    private ConsumeParams(String purchaseToken) {
        super(purchaseToken);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
