/* Stand-in for the Play billing library (not served): the purchase token a request is about. */
package billing;

public class TokenParams {
    private final String purchaseToken;

    TokenParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
