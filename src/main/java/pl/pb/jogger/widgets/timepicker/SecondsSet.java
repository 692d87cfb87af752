/*
 * Overrides the scroller Set's constant getters with fixed values: a gesture multiplier of 45, a
 * "#0099cc" background, and big-bar and text sizes.
 */
package pl.pb.jogger.widgets.timepicker;

import pl.pb.jogger.widgets.scroller.Set;

public class SecondsSet extends Set{

	@Override
	public float GESTURE_MULTIPLICATION_FACTOR() {
		return 45;
	}

	@Override
	public String BACKGROUND_COLOR() {
		return "#0099cc";
	}

	@Override
	public float BIG_BAR_HALF_WIDTH() {
		return 1;
	}

	@Override
	public float BIG_BAR_HEIGHT() {
		return 10;
	}

	@Override
	public float BIG_TEXT_SIZE() {
		return 25;
	}

}
