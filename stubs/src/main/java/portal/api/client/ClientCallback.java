package portal.api.client;

/**
 * Stand-in for the game portal's client, which cannot be had: the game's side of a payment.
 */
public interface ClientCallback {

    /** The outcome of a payment: 2 when it was not paid. */
    void onPaymentStatus(int status);
}
