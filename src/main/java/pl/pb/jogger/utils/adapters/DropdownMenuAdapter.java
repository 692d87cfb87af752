/*
 * Feeds a spinner from a list of Pair items. The closed spinner shows either the selected item's
 * name or a fixed title, and the open dropdown shows each item's icon and name in a custom row
 * layout.
 */
package pl.pb.jogger.utils.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.pb.jogger.R;
import pl.pb.jogger.widgets.Pair;

@SuppressLint("ViewConstructor")
public class DropdownMenuAdapter extends ArrayAdapter<Pair>
{

    protected Activity context;

    ArrayList<Pair>    data      = null;

    String             staticTitle = null;

    /**
     * The same list is passed to the superclass and kept in data, so positions match between the
     * two.
     */
    public DropdownMenuAdapter(Activity context, int layoutResourceId, ArrayList<Pair> data, String staticTitle)
    {
        super(context, layoutResourceId, data);
        this.context = context;
        this.data = data;
        this.staticTitle = staticTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view is reused as is. The cast below works because simple_spinner_item's root
        // is a TextView.
        View v = convertView;
        if (v == null)
        {
            LayoutInflater vi = context.getLayoutInflater();
            v = vi.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        // When staticTitle is set, every position shows that same title whatever is selected.
        if (staticTitle == null) ((TextView) v).setText(data.get(position).name);
        else ((TextView) v).setText(staticTitle);
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (row == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.spinner_layout_big, parent, false);
        }

        Pair item = data.get(position);

        // A null item leaves the row as inflated, or with the text and icon of whatever it last
        // showed if it was recycled.
        if (item != null)
        {
            ImageView imageIcon = (ImageView) row.findViewById(R.id.imageIcon);
            TextView textView = (TextView) row.findViewById(R.id.text);

            if (imageIcon != null)
            {
                imageIcon.setImageResource(item.icon);
            }
            if (textView != null)
            {
                textView.setText(item.name);
            }
        }
        return row;
    }

}
