package sk.minotra.util;

import javax.microedition.lcdui.Canvas;

import sk.minotra.IntList;

public final class Input {

	private static int[] directions = new int[4];
	private static int[] keys = new int[2];
	public static Canvas canvas;
	/** True while a match is played, false in the menus; each screen sets it when it is entered. */
	public static boolean gameMode;

	public static void clear() {
		IntList.clear(keys);
		IntList.clear(directions);
	}

	/**
	 * Drops a held key code without a release, so a touch release no longer finds it down.
	 */
	public static void clear(int keyCode) {
		IntList.remove(keys, keyCode);
	}

	public static void keyPressed(int keyCode) {
		IntList.push(keys, keyCode);
		if (isAction(1, keyCode)) {
			IntList.add(directions, 1);
		}
		if (isAction(2, keyCode)) {
			IntList.add(directions, 2);
		}
		if (isAction(3, keyCode)) {
			IntList.add(directions, 3);
		}
		if (isAction(4, keyCode)) {
			IntList.add(directions, 4);
		}
		if (isAction(5, keyCode)) {
			IntList.add(directions, 5);
		}
	}

	public static void keyReleased(int keyCode) {
		IntList.remove(keys, keyCode);
		if (isAction(1, keyCode)) {
			IntList.remove(directions, 1);
		}
		if (isAction(2, keyCode)) {
			IntList.remove(directions, 2);
		}
		if (isAction(3, keyCode)) {
			IntList.remove(directions, 3);
		}
		if (isAction(4, keyCode)) {
			IntList.remove(directions, 4);
		}
		if (isAction(5, keyCode)) {
			IntList.remove(directions, 5);
		}
	}

	public static boolean isActionHeld() {
		// Only the '5' key counts, not a FIRE game action.
		return IntList.contains(keys, Canvas.KEY_NUM5);
	}

	/** True while the raw key code is down: pressed, and neither released nor dropped. */
	public static boolean isKeyDown(int keyCode) {
		return IntList.contains(keys, keyCode);
	}

	public static boolean isHeld(int dir) {
		return IntList.contains(directions, dir);
	}

	public static boolean isLeftSoftKey(int keyCode) {
		// Either sign matches, so 6 and -6 both count.
		return Math.abs(keyCode) == 6;
	}

	public static boolean isRightSoftKey(int keyCode) {
		return Math.abs(keyCode) == 7;
	}

	/**
	 * Directions 1 to 4 match up, down, left and right by MIDP game action, plus numpad rows or
	 * columns; 5 matches FIRE or '5'. Corner keys count twice, so '1' is both 1 and 3, and '9'
	 * both 2 and 4. Any other dir gives false.
	 */
	public static boolean isAction(int dir, int keyCode) {
		// soft keys have no game action; -9999 marks "none"
		int action = -9999;
		if ((!isLeftSoftKey(keyCode)) && (!isRightSoftKey(keyCode))) {
			// canvas must be set before the first key that isn't a soft key.
			action = canvas.getGameAction(keyCode);
		}
		switch (dir) {
		case 1: {
			if ((keyCode == '1') || (keyCode == '2') || (keyCode == '3')
					|| (action == Canvas.UP)) {
				return true;
			}
			break;
		}
		case 2: {
			if ((keyCode == '7') || (keyCode == '8') || (keyCode == '9')
					|| (action == Canvas.DOWN)) {
				return true;
			}
			break;
		}
		case 3: {
			if ((keyCode == '1') || (keyCode == '4') || (keyCode == '7')
					|| (action == Canvas.LEFT)) {
				return true;
			}
			break;
		}
		case 4: {
			if ((keyCode == '3') || (keyCode == '6') || (keyCode == '9')
					|| (action == Canvas.RIGHT)) {
				return true;
			}
			break;
		}
		case 5: {
			if ((keyCode == '5') || (action == Canvas.FIRE)) {
				return true;
			}
			break;
		}
		}

		return false;
	}
}
