/* Stand-in for the Play billing library (not served): which purchase to acknowledge. */
package billing;

public class AcknowledgeParams extends TokenParams {
    private AcknowledgeParams(String purchaseToken) {
        super(purchaseToken);
    }

    public static Builder<AcknowledgeParams> newBuilder() {
        return new Builder<>(AcknowledgeParams::new);
    }
}
