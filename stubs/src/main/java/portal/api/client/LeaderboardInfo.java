package portal.api.client;

/**
 * Stand-in for the game portal's client, which cannot be had: a leaderboard, best score first,
 * with a short text for the player.
 */
public final class LeaderboardInfo {
    private final String text;
    private final String[] names;
    private final String[] scores;
    private final String[] dates;

    LeaderboardInfo(String text, String[] names, String[] scores, String[] dates) {
        this.text = text;
        this.names = names;
        this.scores = scores;
        this.dates = dates;
    }

    public String getText() {
        return text;
    }

    public String[] getNames() {
        return names;
    }

    public String[] getScores() {
        return scores;
    }

    public String[] getDates() {
        return dates;
    }
}
