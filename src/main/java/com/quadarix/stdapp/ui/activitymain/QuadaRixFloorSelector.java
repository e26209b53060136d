/*
 * Shows floors as buttons in a vertical list and reports taps to the listener given through
 * setOnFloorSelectionChangedListener. setFloors rebuilds the buttons and tags each one with its
 * MPFloor. setSelectedFloorByZIndex reads those tags to mark one button, so it acts only on
 * buttons created by an earlier setFloors. show only toggles the list's visibility.
 */
package com.quadarix.stdapp.ui.activitymain;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.quadarix.core.FloorSelectionListener;
import com.quadarix.core.MPFloor;
import com.quadarix.core.MPFloorSelectorInterface;
import com.quadarix.stdapp.R;

import java.util.List;

/**
 * The app's floor selector: a button per floor of the current building, the highest on top. The
 * selected floor's button is selected and coloured apart; a tap on a button chooses its floor.
 */
public class QuadaRixFloorSelector implements MPFloorSelectorInterface {

    private final LinearLayout list;

    @Nullable
    private FloorSelectionListener listener;

    /**
     * @param list the selector's list, from layout control_quadarix_floor_selector
     */
    public QuadaRixFloorSelector(LinearLayout list) {
        this.list = list;
    }

    @Override
    public void setFloors(@Nullable List<MPFloor> floors) {
        // The old buttons are cleared first, so a null list leaves the selector empty rather than
        // stale.
        list.removeAllViews();
        if (floors == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(list.getContext());
        for (MPFloor floor : floors) {
            // Passing the list as parent with attach set to false gives the button the list's
            // layout params without adding it yet.
            Button button = (Button) inflater.inflate(R.layout.control_quadarix_floor_selector_button, list, false);
            button.setText(floor.getName());
            button.setTag(floor);
            // The listener field is read at tap time. A listener set after the buttons exist still
            // gets taps, and with none set a tap does nothing.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onFloorSelectionChanged(floor);
                }
            });
            // The floors come lowest first.
            list.addView(button, 0);
        }
    }

    @Override
    public void setSelectedFloorByZIndex(int zIndex) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i);
            // Matches on floor index, not on list position. When no floor matches, as with z-index
            // 5 over floors 0 to 2, every button ends up deselected.
            boolean selected = ((MPFloor) button.getTag()).getFloorIndex() == zIndex;
            button.setSelected(selected);
            button.setBackgroundColor(list.getContext().getColor(selected
                    ? R.color.floorselector_background_btn_selected
                    : R.color.floorselector_background_btn_default));
        }
    }

    @Override
    public void setOnFloorSelectionChangedListener(@Nullable FloorSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(boolean show) {
        list.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
