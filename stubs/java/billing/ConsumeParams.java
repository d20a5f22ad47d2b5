/* Stand-in for the Play billing library (not served): which purchase to consume. */
package billing;

public class ConsumeParams extends TokenParams {
    private ConsumeParams(String purchaseToken) {
        super(purchaseToken);
    }

    public static Builder<ConsumeParams> newBuilder() {
        return new Builder<>(ConsumeParams::new);
    }
}
