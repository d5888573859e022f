package portal.api.client;

/**
 * Stand-in for the game portal's client, which cannot be had: the game learns here when the
 * portal takes the screen and gives it back.
 */
public interface ClientListener {

    void onGainFocus();

    void onLoseFocus();
}
