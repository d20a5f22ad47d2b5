/* Stand-in for the Play billing library (not served): which purchase to acknowledge. */
package billing;

public class AcknowledgeParams extends TokenParams {
    private AcknowledgeParams(String purchaseToken) {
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

        public AcknowledgeParams build() {
            return new AcknowledgeParams(purchaseToken);
        }
    }
}
