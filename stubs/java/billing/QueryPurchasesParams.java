/* Stand-in for the Play billing library (not served): the product type a purchase query asks for. */
package billing;

public class QueryPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setProductType(String productType) {
            // Ignores the type here; the library queries only purchases of the type set.
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
