package portal.api.client;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the game portal's client, which cannot be had. It keeps the scores submitted while
 * the program runs and the player's name, offers a small catalogue of coin packs, and answers
 * every payment unpaid. Whenever it is handed the screen it takes it, paints a plain screen of its
 * own and gives the screen back on the next key or touch.
 */
public final class ServiceClient {
    private static final String[][] catalogue = {{"1", "10000", "0.99"}, {"2", "25000", "1.99"},
            {"3", "60000", "2.99"}, {"4", "100000", "4.99"}};
    private ClientCallback callback;
    private ClientListener listener;
    private String playerName = "PLAYER";
    private final Vector names = new Vector();
    private final Vector scores = new Vector();
    private final Vector dates = new Vector();
    private String[] screen;
    private Offer payment;
    /** A touch began while this screen was shown; a touch already under way gives nothing back. */
    private boolean touched;

    public static ServiceClient create(MIDlet midlet, int language) {
        return new ServiceClient();
    }

    public void setCallback(ClientCallback callback) {
        this.callback = callback;
    }

    public void setListener(ClientListener listener) {
        this.listener = listener;
    }

    /** The portal shows its welcome. */
    public void initialize() {
        show(new String[] {"GAME PORTAL", "Welcome, " + playerName});
    }

    /** The portal shows its leaderboard. */
    public void refresh() {
        show(new String[] {"LEADERBOARD", getLeaderboardInfo()[0].getText()});
    }

    /** The portal asks to pay for the offer. */
    public void switchScreen(Offer offer) {
        payment = offer;
        show(new String[] {"PAYMENT", offer.getValue() + " coins", offer.getPrice() + " " + offer.getCurrency(),
                "Not paid"});
    }

    private void show(String[] lines) {
        screen = lines;
        touched = false;
        listener.onLoseFocus();
    }

    public void paint(Graphics g) {
        g.setColor(0x203040);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        g.setColor(0xFFFFFF);
        g.setFont(Font.getDefaultFont());
        for (int i = 0; screen != null && i < screen.length; i++) {
            g.drawString(screen[i], 10, 10 + i * Font.getDefaultFont().getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        g.drawString("Press a key", 10, 10 + 5 * Font.getDefaultFont().getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /** Any key gives the screen back; a payment on screen is answered unpaid first. */
    public void keyPressed(int code) {
        if (payment != null) {
            payment = null;
            callback.onPaymentStatus(2);
        }
        screen = null;
        listener.onGainFocus();
    }

    public void pointerPressed(int x, int y) {
        touched = true;
    }

    public void pointerDragged(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
        if (touched) {
            keyPressed(-1);
        }
    }

    public Offer[] getOffers() {
        Offer[] offers = new Offer[catalogue.length];
        for (int i = 0; i < offers.length; i++) {
            offers[i] = new Offer(catalogue[i][0], catalogue[i][1], catalogue[i][2], "EUR");
        }
        return offers;
    }

    /** The scores submitted so far, best first, and the player's rank. */
    public LeaderboardInfo[] getLeaderboardInfo() {
        int count = scores.size();
        String[] bestNames = new String[count];
        String[] bestScores = new String[count];
        String[] bestDates = new String[count];
        int rank = 0;
        for (int i = 0; i < count; i++) {
            int place = 0;
            int score = ((Integer) scores.elementAt(i)).intValue();
            for (int j = 0; j < count; j++) {
                int other = ((Integer) scores.elementAt(j)).intValue();
                if (other > score || (other == score && j < i)) {
                    place++;
                }
            }
            bestNames[place] = (String) names.elementAt(i);
            bestScores[place] = String.valueOf(score);
            bestDates[place] = (String) dates.elementAt(i);
            if (playerName.equals(bestNames[place]) && (rank == 0 || place < rank - 1)) {
                rank = place + 1;
            }
        }
        String text = rank == 0 ? playerName + ": no score yet" : playerName + ": rank " + rank + " of " + count;
        return new LeaderboardInfo[] {new LeaderboardInfo(text, bestNames, bestScores, bestDates)};
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String name) {
        playerName = name;
    }

    /** The stand-in paints into the clip it is given, whatever the size. */
    public void setScreenSize(int width, int height) {
    }

    /** The stand-in speaks English only. */
    public void setLanguage(int language) {
    }

    public void submitScore(int score) {
        Calendar now = Calendar.getInstance();
        names.addElement(playerName);
        scores.addElement(new Integer(score));
        dates.addElement(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH));
    }
}
