/*
 * Handles the two commands of the top-score form. Back shows the canvas again and drops the form.
 * Send stores the typed name, gives the screen size, the name and the last score to the
 * leaderboard client, replaces the top screen with a MenuScreen and shows the canvas.
 */
package sk.minotra;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import sk.minotra.enemy.GameState;
import sk.minotra.menu.MenuScreen;

final class TopScoreListener implements CommandListener {
    private final Command backCommand;

    private final Command sendCommand;

    private final TextField nameField;

    TopScoreListener(Command backCommand, Command sendCommand, TextField nameField) {
        this.backCommand = backCommand;
        this.sendCommand = sendCommand;
        this.nameField = nameField;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Commands are matched by identity with the instances the form was built with.
        if (command == backCommand) {
            Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.canvas);
            MainCanvas.topScoreForm = null;
        }

        if (command == sendCommand) {
            MainCanvas.playerName = nameField.getString();
            MainCanvas.leaderboard.setScreenSize(MainCanvas.screenWidth, MainCanvas.screenHeight);
            MainCanvas.leaderboard.setPlayerName(MainCanvas.playerName);
            // Sends lastScore, which onGameOver set from the finished run.
            MainCanvas.leaderboard.submitScore(GameState.lastScore);
            MainCanvas.topScoreForm = null;
            GameMidlet.canvas.switchScreen(new MenuScreen(GameMidlet.canvas, false));
            // The canvas is shown only once its stack holds the new screen.
            Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.canvas);
            GameMidlet.canvas.repaint();
        }
    }
}
