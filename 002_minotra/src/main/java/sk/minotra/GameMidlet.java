/*
 * MIDlet entry point: the constructor records the instance and sets up resources, startApp creates
 * the canvas on first start and later only resumes it, and pauseApp and shutdown hand pausing and
 * exit to the canvas and the sound player.
 */
package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	public static GameMidlet instance = null;
	public static MainCanvas canvas = null;

	public GameMidlet() {
		instance = this;
		Resources.init(this, "/scroller/");
		new Startup();
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new MainCanvas();
			Display.getDisplay(this).setCurrent(canvas);
		} else
			canvas.showNotify();
	}

	protected void pauseApp() {
		canvas.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void shutdown() {
		MainCanvas.soundManager.stop();
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

}
