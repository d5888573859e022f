package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sk.minotra.TennisPlay.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tennis championship: a new one, its menu, bracket and rankings; matches won lead to the next
 * round and the next cup, and a lost one to the next cup; after a restart the saved championship
 * goes on with its rankings and the next cup's draw; and the rules of the draw they rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TennisChampionshipTest {

    @BeforeClass
    public static void startGame() throws Exception {
        start("memory");
        toMainMenu(0);
    }

    /** Picks the championship in the play menu. */
    private static void championship() throws Exception {
        choose(0);
        waitMenu(PLAY);
        choose(1);
    }

    /** Plays the bracket's next match to a win or a loss, from the intro on. */
    private static void playRound(int winner) throws Exception {
        waitMenu(BRACKET);
        h.key(EmuHarness.FIRE);
        assertEquals(0, shown());
        assertTrue((Boolean) get(match(), "showingIntro"));
        h.key(EmuHarness.SOFT_LEFT);
        win(winner);
        h.key(EmuHarness.SOFT_LEFT);
    }

    @Test
    public void a_eachSideOfADrawGetsARandomPartOfItsOwnScore() {
        // player 0 holds 7200 points and player 14 920: the weaker side draws at most 920 + 230
        for (int i = 0; i < 200; i++) {
            assertEquals(0, MenuScreen.pickWinner(0, 14));
        }
    }

    @Test
    public void b_newChampionshipAsksForSetsThenShowsItsMenuBracketAndRankings() throws Exception {
        championship();
        waitMenu(SETS);
        choose(0);
        waitMenu(CHAMPIONSHIP);
        assertEquals(1, Settings.setCount);
        choose(1);
        waitMenu(RANKINGS);
        assertEquals("RANKINGS 2019", text(get(canvas(), "menu"), "rankingTitle"));
        assertEquals(16, ((String) get(get(canvas(), "menu"), "infoText")).split("\n").length);
        h.key(EmuHarness.SOFT_RIGHT);
        waitMenu(CHAMPIONSHIP);
        choose(0);
        waitMenu(BRACKET);
        assertEquals(15, Settings.bracket[0][0]);
        assertEquals(Settings.bracket[1][0], Settings.opponent);
    }

    @Test
    public void c_wonMatchesLeadToTheNextRoundAndAWonFinalToTheNextCup() throws Exception {
        for (int round = 1; round <= 3; round++) {
            playRound(0);
            waitMenu(BRACKET);
            assertEquals(round, Settings.round);
            int slot = round == 1 ? 8 : round == 2 ? 12 : 14;
            assertTrue(Settings.bracket[0][slot] == 15 || Settings.bracket[1][slot] == 15);
        }
        playRound(0);
        waitMenu(CHAMPIONSHIP);
        assertEquals(1, Settings.tournament);
        assertEquals(0, Settings.round);
        assertEquals(4, GameScreen.tournamentResults[15][0]);
        assertEquals(-9999, Settings.bracket[0][0]);
    }

    @Test
    public void d_aMatchLostInTheLastCupStartsTheSeasonWithANewDraw() throws Exception {
        Settings.tournament = 3;
        choose(0);
        playRound(1);
        waitMenu(CHAMPIONSHIP);
        assertEquals(1, Settings.season);
        assertEquals(0, Settings.tournament);
        assertEquals(-9999, Settings.bracket[0][0]);
    }

    @Test
    public void e_afterACupAndARestartContinueShowsItsRankingsAndDrawsTheNextCup() throws Exception {
        File home = Files.createTempDirectory("tennis").toFile();
        String first = EmuHarness.fork(TennisChampionshipTest.class, home, "new");
        assertTrue(first, first.contains("SETS asked"));
        String second = EmuHarness.fork(TennisChampionshipTest.class, home, "continue");
        assertTrue(second, second.contains("CONTINUE asked"));
        assertTrue(first, first.contains("RANKINGS 1. "));
        assertEquals(line(first, "RANKINGS "), line(second, "RANKINGS "));
        // the next cup, with the player in its first match
        assertEquals(second, "DRAW 3 1 15 true", line(second, "DRAW "));
    }

    private static String line(String output, String start) {
        int at = output.indexOf(start);
        return at < 0 ? null : output.substring(at, output.indexOf('\n', at));
    }

    /**
     * In a JVM of its own, with the record store in files: "new" starts a championship of three
     * sets and loses its first match, which ends the cup; "continue" goes on with the saved one and
     * plays the next cup. Both print the rankings, and "continue" the draw.
     */
    public static void main(String[] args) throws Exception {
        try {
            start("file");
            toMainMenu(0);
            championship();
            h.waitFor("sets or continue", () -> {
                try {
                    return menu() == SETS || menu() == RESUME;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            System.out.println(menu() == SETS ? "SETS asked" : "CONTINUE asked");
            choose(args[0].equals("new") ? 1 : 0);
            waitMenu(CHAMPIONSHIP);
            if (args[0].equals("new")) {
                choose(0);
                playRound(1);
                waitMenu(CHAMPIONSHIP);
            }
            choose(1);
            waitMenu(RANKINGS);
            Object menu = get(canvas(), "menu");
            System.out.println(("RANKINGS " + get(menu, "infoText") + get(menu, "rankingText")).replace('\n', ' '));
            h.key(EmuHarness.SOFT_RIGHT);
            waitMenu(CHAMPIONSHIP);
            if (args[0].equals("continue")) {
                choose(0);
                waitMenu(BRACKET);
                System.out.println("DRAW " + Settings.setCount + " " + Settings.tournament + " " + Settings.bracket[0][0] + " "
                        + (Settings.opponent == Settings.bracket[1][0]));
            }
        } catch (Throwable e) {
            // a game that hangs ends with the JVM
            e.printStackTrace(System.out);
        }
        System.exit(0);
    }
}
