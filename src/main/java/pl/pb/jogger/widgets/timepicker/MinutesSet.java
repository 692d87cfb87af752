/*
 * Minutes picker settings: 70 px of drag per unit, its own background colour, and narrower,
 * shorter bars; the rest comes from Set.
 */
package pl.pb.jogger.widgets.timepicker;

import pl.pb.jogger.widgets.scroller.Set;

public class MinutesSet extends Set{
	
	@Override
	public float GESTURE_MULTIPLICATION_FACTOR(){
		return 70f;
	}
	
	@Override
	public String BACKGROUND_COLOR(){
		return "#0099cc";
	}
	
	@Override
	public float BIG_BAR_HALF_WIDTH() {
		return 2f;
	}
	
	@Override
	public float BIG_BAR_HEIGHT(){
		return 20f;
	}
		
}
