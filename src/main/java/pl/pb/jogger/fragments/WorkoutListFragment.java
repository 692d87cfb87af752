/*
 * Lists the shared workouts from DataBase through an expandable adapter whose items are either
 * workouts or Stats summary cards. Tapping a summary card sets the graph's start and size in Util
 * and flags MainFragment for a rebuild before switching pages; tapping a workout expands it. A
 * long press on a workout offers edit, which opens AddWorkoutActivity with the id, or delete after
 * a confirmation. After a delete, onDataChange rebuilds the adapter and flags the graph to
 * rebuild. Hint toasts are limited through preference values.
 */
package pl.pb.jogger.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import pl.pb.jogger.AddWorkoutActivity;
import pl.pb.jogger.MainActivity;
import pl.pb.jogger.R;
import pl.pb.jogger.database.DataBase;
import pl.pb.jogger.database.model.Stats;
import pl.pb.jogger.database.model.Workout;
import pl.pb.jogger.interfaces.JoggerCallback;
import pl.pb.jogger.utils.L;
import pl.pb.jogger.utils.Util;
import pl.pb.jogger.utils.adapters.WorkoutListExpandableAdapter;

public class WorkoutListFragment extends ListFragment implements JoggerCallback
{
    public static boolean DATA_CHANGED = false;
    private WorkoutListExpandableAdapter adapter;
    private DataBase db;
    private ListView list;

    public WorkoutListFragment()
    {
    }

    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);
        db = DataBase.getInstance(getActivity());
        // The adapter is built once per fragment from db.list and reused each time the view is
        // created.
        adapter = new WorkoutListExpandableAdapter(db.list, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.fragment_workout_list, container, false);
        db = DataBase.getInstance(getActivity());

        setListAdapter(adapter);
        list = (ListView)rl.findViewById(android.R.id.list);
        // Overscroll effects appear only when the list is longer than the screen.
        list.setOverScrollMode(ListView.OVER_SCROLL_IF_CONTENT_SCROLLS);

        // Needed so a long press calls onCreateContextMenu.
        registerForContextMenu(list);
        handleHint();
        return rl;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        if (v.getId() == android.R.id.list) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            if (info.id != -1) {
                // ID is -1 for elements that are not workouts, so ignore long-tap menu for them
                MenuInflater i = getActivity().getMenuInflater();
                i.inflate(R.menu.list_context_menu, menu);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // Final so the dialog's click listener can use it later; it is the adapter's item id for
        // the pressed row.
        final long workoutId = info.id;
        L.e("id:"+workoutId+ " menu:"+item.getItemId() );
        switch (item.getItemId())
        {
            case R.id.menu_edit:

                Intent i = new Intent(getActivity(), AddWorkoutActivity.class);
                i.putExtra("edit", workoutId);
                startActivity(i);

                break;

            case R.id.menu_remove:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(R.string.onDeleteDialogHeader);
                dialogBuilder.setMessage(R.string.onDeleteDialogText);
                // Not cancelable, so the user must pick a button; the negative button has no
                // listener and only closes the dialog.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(R.string.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The id is turned back into the Workout from the list before the database
                        // delete.
                        db.deleteWorkout(db.getWorkoutFromList(workoutId));
                        // Refreshes this list at once and flags the graph for a rebuild.
                        onDataChange();
                        Toast.makeText(getActivity(), R.string.onDeleteToast, Toast.LENGTH_LONG).show();

                    }
                });
                dialogBuilder.setNegativeButton(R.string.negativeButton, null);
                dialogBuilder.setIcon(R.drawable.ic_remove_bt);

                AlertDialog ad = dialogBuilder.create();
                ad.show();
                break;

        }
        // Returns true for every item, so the selection is treated as handled here.
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        Object o = adapter.getItem(position);

        // Summary cards are checked first; rows that are neither a Stats nor a workout have id -1
        // and are ignored.
        if (o != null && o instanceof Stats) {
            // card with summary clicked
            navigateToGraph((Stats)o);
        }
        else if (id != -1){
            // workout clicked

            if(adapter.expand(position)) {
                // Redraws only when expand reports a change.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void handleHint()
    {
        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if(Util.HINT_LIST)
        {
            Toast.makeText(getActivity(), R.string.hint_list_summary_click, Toast.LENGTH_LONG).show();
            // commit writes synchronously, so the one-time hint stays off even if the app stops
            // right after.
            shp.edit().putBoolean("HINT_LIST", false).commit();
            Util.HINT_LIST = false;
        }

        // The counter goes up and is saved only while it stays at 2 or less, so the hint appears
        // on the first two views of a non-empty list: stored 0 gives 1, stored 1 gives 2, stored 2
        // gives 3 and nothing is shown or saved.
        if (db.list.size() != 0) {
            int firstHintCount = shp.getInt("list_click_hint", 0);
            if (++firstHintCount <= 2) {

                Toast.makeText(getActivity(), R.string.hint_list_click, Toast.LENGTH_LONG).show();
                shp.edit().putInt("list_click_hint", firstHintCount).commit();
            }
        }
    }

    /**
     * Shows the graph with the workouts of the clicked summary
     * @param s summary that was clicked
     */
    private void navigateToGraph(Stats s)
    {
        // start ends at the index of the last workout not dated after s.first. With two such
        // workouts and a later third, start goes -1, 0, 1, then the loop breaks at the third. If
        // the first workout is already later, start stays -1.
        int start = -1;
        for (Workout w : db.list)
        {
            // find last workout not after the first date of the summary
            if (w.date.after(s.first))
                break;
            start++;
        }

        // Stored as a 1-based position, so start 1 becomes 2 and MainFragment subtracts 1 again;
        // start -1 becomes 0, which makes the graph scroll to the end.
        Util.GRAPH_INITIAL = start+1;
        Util.GRAPH_VIEWPORT_SIZE = s.training_days-1;
        // Flags the graph to rebuild with the new start and size once its scrolling is stable,
        // then asks MainActivity to select navigation item 0.
        MainFragment.VIEWPORT_SIZE_CHANGED = true;

        ((MainActivity)getActivity()).onNavigationItemSelected(0, 0);
    }

    @Override
    public void onDataChange()
    {
        L.v("datachanged");
        // The adapter rebuilds its rows, including summary cards, from the current list before the
        // redraw.
        adapter.prepareList(db.list);
        adapter.notifyDataSetChanged();
        // Only flags the graph; MainFragment rebuilds when its scroll state is next reported as
        // stable.
        MainFragment.DATA_CHANGED = true;
    }

    /**
     * The list does not follow the graph, so both graph callbacks do nothing here.
     */
    @Override
    public void onViewPortChange(int first, int last)
    {

    }

    @Override
    public void setScrollState(boolean isStable) {

    }

}
