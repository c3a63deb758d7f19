/*
 * Holds the ordered SSID strings chosen for the widget, shown in a RecyclerView beside the network
 * list of WidgetConfigureListView. Strings mostly arrive through myOnDragListener. Each bound row
 * gets one, and a drop inserts the dragged SSID, or every checked one, at the row dropped on,
 * unless the name is already present, then refreshes both adapters. Rows are reordered with
 * onItemMove, removed by position and sorted either way, and rows whose name the network list
 * lacks are painted red. The add, clear and remove methods catch RuntimeException and print it, so
 * a bad index leaves the list unchanged.
 */
package it.zenreno.ssidwifimanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WidgetConfigureRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    /**
     * Case-insensitive duplicates are kept out only by the drop handler's checks; addItem appends
     * without checking.
     */
    public final List<String> items;

    public WidgetConfigureRecyclerView(Context context) {
        WidgetConfigureRecyclerView.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * List.add throws for pos below 0 or above size, and the catch then skips notifyItemInserted,
     * so list and adapter stay in step; a pos equal to size appends.
     */
    private void addItemPosition(String item, int pos) {
        try {
            this.items.add(pos, item);
            MyDebug.Log_d("__addItemPosition__", "items: " + this.items + "  position = " + pos);

            this.notifyItemInserted(pos);
        } catch (final RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void addItem(final String item) {
        try {
            this.items.add(item);
            this.notifyItemInserted(this.items.size() - 1);
        } catch (final RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void clearAll() {
        try {
            // Size is read before clearing so notifyItemRangeRemoved covers every old row; on an
            // empty list the range is zero.
            final int itemSize = this.items.size();
            this.items.clear();
            this.notifyItemRangeRemoved(0, itemSize);
        } catch (final RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first match ignoring case, or -1; the list adapter uses it to colour its rows
     * and to refuse drags of names already here.
     */
    public int getIndexFromItems(String valueToSearch) {
        int ret = -1;
        try {
            for (int i = 0; i < this.items.size(); i++) {
                if (this.items.get(i).equalsIgnoreCase(valueToSearch)) {
                    ret = i;
                    break;
                }
            }
        } catch (final RuntimeException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Returns "" when the position is out of range.
     */
    public String getStrItem(final int position) {
        String item = "";
        try {
            item = this.items.get(position);
        } catch (final RuntimeException e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final WidgetConfigureActivity.TestViewHolder testViewHolder = (WidgetConfigureActivity.TestViewHolder)holder;
        final String item = this.items.get(position);

        testViewHolder.titleTextView.setVisibility(View.VISIBLE);
        testViewHolder.titleTextView.setText(item);

        // Red marks a saved name that the network list does not hold; before widgetAdapter exists
        // the colour is left as the view had it.
        if (WidgetConfigureActivity.widgetAdapter != null) {
            int pos = WidgetConfigureActivity.widgetAdapter.getIndexFromItems(item);
            if (pos != -1) {
                testViewHolder.titleTextView.setTextColor(WidgetConfigureActivity.defaultTextColor);
            } else {
                testViewHolder.titleTextView.setTextColor(Color.RED);
            }
        }

        View viewOnDrag = (View) testViewHolder.titleTextView.getParent();
        if (viewOnDrag != null) {
            MyDebug.Log_d("__startDragListener__", "position = " + position);
            // The bind-time position is kept for the log only. A removal or move shifts rows
            // without rebinding them, so the listener asks the RecyclerView for the row's position.
            viewOnDrag.setOnDragListener(new myOnDragListener(position , testViewHolder.recyclerView, testViewHolder.listView));
        }

    }

    /**
     * The int RecyclerView passes here is the view type, which is ignored, so all rows share one
     * TestViewHolder.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int position) {
        return new WidgetConfigureActivity.TestViewHolder(viewGroup);
    }

    /**
     * Adjacent swaps shift the rows in between by one, matching notifyItemMoved: moving 0 to 2 in
     * [A,B,C,D] gives [B,A,C,D], then [B,C,A,D].
     */
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.items, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * An out-of-range position throws in get and is caught, leaving the list and adapter
     * unchanged.
     */
    public void remove(final int position) {
        try {
            String item = items.get(position);
            if (this.items.contains(item)) {
                MyDebug.Log_d("__remove item___", "position = " + position + "  item = " + item);
                this.items.remove(position);
                notifyItemRemoved(position);
                MyDebug.Log_d("__remove item___", "position = " + position + "  item = " + item + " arraysize = " + items.size());
            }
        } catch (final RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every position may change, so the whole set is rebound; each comparison is logged.
     */
    public void sortFromAtoZ() {
        Collections.sort(this.items, (o1, o2) -> {
            MyDebug.Log_d(o1, o2);
            return o1.compareToIgnoreCase(o2);
        });
        notifyDataSetChanged();
    }

    public void sortFromZtoA() {
        Collections.sort(this.items, (o1, o2) -> {
            MyDebug.Log_d(o1, o2);
            return o2.compareToIgnoreCase(o1);
        });
        notifyDataSetChanged();
    }

    /**
     * Per-row drop target holding the RecyclerView the row sits in and the network-list adapter
     * whose models are read on drop.
     */
    public class myOnDragListener implements View.OnDragListener {
        public final int currentPosition;
        public final RecyclerView currentRecyclerView;
        public final WidgetConfigureListView widgetAdapter;

        public myOnDragListener(int position, RecyclerView rv, WidgetConfigureListView lv) {
            currentPosition = position;
            currentRecyclerView = rv;
            widgetAdapter = lv;
        }

        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
            // Returning true for ACTION_DRAG_STARTED lets this view receive the rest of the drag's
            // events; ACTION_DRAG_ENDED reaches every listener and clears any highlight left
            // behind.
            switch (dragEvent.getAction()) {

                case DragEvent.ACTION_DRAG_ENTERED: {
                    View owner = (View) view.getParent();

                    int savedScrollX = owner.getScrollX();
                    int savedScrollY = owner.getScrollY();

                    int x = (int) owner.getX();
                    int y = (int) owner.getY();

                    // Brings the hovered row fully into view; the scroll offsets and coordinates
                    // read above are only logged.
                    currentRecyclerView.scrollToPosition(currentRecyclerView.getChildAdapterPosition(view));

                    MyDebug.Log_d("__RECYCLERVIEW_ONDRAG__", savedScrollX + " " + savedScrollY + " " + x + " " + y + "   " + "pos:" + currentPosition);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.setBackground(context.getResources().getDrawable(R.drawable.drag_silverframe, null));
                    } else {
                        view.setBackground(context.getResources().getDrawable(R.drawable.drag_silverframe));
                    }


                    return true;
                }
                case DragEvent.ACTION_DRAG_EXITED: {
                    MyDebug.Log_d("__RECYCLERVIEW_ONDRAG__", "ACTION_DRAG_EXITED: " + view + "\n");
                    view.setBackground(null);
                    return true;
                }
                case DragEvent.ACTION_DRAG_STARTED: {
                    MyDebug.Log_d("__RECYCLERVIEW_ONDRAG__", "ACTION_DRAG_STARTED: " + view + "\n");
                    return true;
                }
                case DragEvent.ACTION_DRAG_ENDED: {
                    MyDebug.Log_d("__RECYCLERVIEW_ONDRAG__", "ACTION_DRAG_ENDED: " + view + "\n");
                    view.setBackground(null);
                    return true;
                }
                case DragEvent.ACTION_DROP: {

                    MyDebug.Log_d("__RECYCLERVIEW_ONDRAG__", "ACTION_DROP view: " + view + "  -  currentPosition = " + currentPosition);

                    // The local state is the Utils.PassObject built by the list adapter's
                    // long-press handler, holding the dragged view and its model.
                    Utils.PassObject data = ((Utils.PassObject)dragEvent.getLocalState());
                    MyDebug.Log_d("__RECYCLERVIEW_ONDRAG__", "ACTION_DROP event.getLocalState(): " + data.dataModel.toString() + "\n");

                    ViewGroup owner = (ViewGroup) data.view.getParent();
                    MyDebug.Log_d("__RECYCLERVIEW_ONDRAG__", "ACTION_DROP owner: " + owner + "\n");

                    view.setBackground(null);

                    MyDebug.Log_d("__RECYCLERVIEW_ONDRAG__", "ACTION_DROP getOpString: " + data.dataModel.getSSIDName() + " position = " + currentPosition);

                    if (currentRecyclerView != null) {
                        // Names go in before the row dropped on: dropping on position 2 puts the
                        // new name at 2 and moves that row to 3. If the view is not bound this is
                        // RecyclerView.NO_POSITION (-1), and the insert below is caught and
                        // skipped.
                        int dropPosition = currentRecyclerView.getChildAdapterPosition(view);
                        int countCheckedItens = 0;
                        int count = widgetAdapter.getCount();
                        for (int i = 0; i < count; ++i) {
                            SSIDDataModel item = (SSIDDataModel) widgetAdapter.getItem(i);
                            if (item.getChecked()) {
                                countCheckedItens++;
                            }
                        }

                        // With no checked rows only the dragged SSID is inserted, and only if it
                        // is not already here.
                        if (countCheckedItens == 0) {
                            int pos = getIndexFromItems(data.dataModel.getSSIDName());
                            if (pos == -1 ) {
                                addItemPosition(data.dataModel.getSSIDName(), dropPosition);
                            }
                        } else {
                            // positionToInsert grows only on an actual insert, so checked names
                            // stay together in list order: dropping on 2 with A, B (already
                            // present) and C checked puts A at 2 and C at 3.
                            int positionToInsert = 0;
                            for (int i = 0; i < count; ++i) {
                                SSIDDataModel item = (SSIDDataModel) widgetAdapter.getItem(i);
                                if (item.getChecked()) {
                                    String strItem = item.getSSIDName();
                                    int pos = getIndexFromItems(strItem);
                                    if (pos == -1 ) {
                                        addItemPosition(strItem, dropPosition + positionToInsert);
                                        positionToInsert++;
                                    }
                                }
                            }
                        }

                        // The list adapter is refreshed so names just added lose their green
                        // colour and can no longer be dragged.
                        WidgetConfigureActivity.selectAllSSIDList(false, true);
                        widgetAdapter.notifyDataSetChanged();
                        WidgetConfigureActivity.testAdapter.notifyDataSetChanged();
                        WidgetConfigureActivity.writeMaxItemsAvailable();
                    }

                    return true;
                }
                default:
                    break;
            }

            return true;
        }
    }

}
