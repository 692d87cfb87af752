/*
 * Inherits every picker setting except the background colour, which DistancePicker fills in on
 * each drawn frame.
 */
package pl.pb.jogger.widgets.distancepicker;

import pl.pb.jogger.widgets.scroller.Set;

public class DistanceSet extends Set {

    @Override
    public String BACKGROUND_COLOR() {
        return "#FFC24030";
    }
}
