/*
 * Stand-in for the app store's billing service, which can't be had here. It takes no money and
 * answers unpaid; only a test's own call to setPaid(true) makes it answer paid.
 */
package billing;

public class BillingStandIn {

    private static boolean paid = false;

    /** For tests: whether the store answers paid from now on. */
    public static void setPaid(boolean answersPaid) {
        paid = answersPaid;
    }

    /** Asks the store to charge this price; true when it was paid. */
    public static boolean charge(int price) {
        return paid;
    }
}
