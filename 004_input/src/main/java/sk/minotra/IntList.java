package sk.minotra;

/**
 * Small fixed arrays of int used as lists. 0 marks a free slot, so the values kept must not be 0.
 */
public final class IntList {

	public static void clear(int[] list) {
		for (int i = 0; i < list.length; i++) {
			list[i] = 0;
		}
	}

	/**
	 * Puts the value first and moves the others one slot back; when the list is full, the oldest
	 * falls off its end.
	 */
	public static void push(int[] list, int value) {
		for (int i = list.length - 1; i > 0; i--) {
			list[i] = list[i - 1];
		}
		list[0] = value;
	}

	/**
	 * Puts the value in the first free slot, unless it is there already or the list is full.
	 */
	public static void add(int[] list, int value) {
		if (contains(list, value)) {
			return;
		}
		for (int i = 0; i < list.length; i++) {
			if (list[i] == 0) {
				list[i] = value;
				return;
			}
		}
	}

	public static void remove(int[] list, int value) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] == value) {
				list[i] = 0;
			}
		}
	}

	public static boolean contains(int[] list, int value) {
		for (int i = 0; i < list.length; i++) {
			if (list[i] == value) {
				return true;
			}
		}
		return false;
	}
}
