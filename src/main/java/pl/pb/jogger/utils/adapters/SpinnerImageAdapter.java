package pl.pb.jogger.utils.adapters;

import android.app.Activity;

import java.util.ArrayList;

import pl.pb.jogger.widgets.Pair;

/**
 * DropdownMenuAdapter without a static title: the closed spinner shows the chosen item's name.
 */
public class SpinnerImageAdapter extends DropdownMenuAdapter
{
    public SpinnerImageAdapter(Activity context, int layoutResourceId, ArrayList<Pair> data)
    {
        super(context, layoutResourceId, data, null);
    }
}
