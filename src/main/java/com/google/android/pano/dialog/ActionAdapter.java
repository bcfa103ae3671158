/*
 * List adapter over an ArrayList of actions that it keeps by reference, not as a copy. Each row is
 * a recycled or newly inflated platform multiple-choice CheckedTextView showing the action's title
 * and check mark.
 */
package com.google.android.pano.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * Shows each action as a row with its title and whether it is checked.
 */
public class ActionAdapter extends BaseAdapter {
    /**
     * Hears of a click on an action; an activity that implements it hears its ActionFragment's.
     */
    public interface Listener {
        public void onActionClicked(Action action);
    }

    private ArrayList<Action> mActions;

    public ActionAdapter(ArrayList<Action> actions) {
        mActions = actions;
    }

    public ArrayList<Action> getActions() {
        return mActions;
    }

    /**
     * Replacing the list calls notifyDataSetChanged so an attached list view redraws; changing the
     * old list in place sends no notification.
     */
    public void setActions(ArrayList<Action> actions) {
        mActions = actions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mActions.size();
    }

    @Override
    public Action getItem(int position) {
        return mActions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an action across a setActions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the cast holds because every row this adapter makes is a
        // CheckedTextView.
        CheckedTextView view = (CheckedTextView) convertView;
        if (view == null) {
            view = (CheckedTextView) LayoutInflater.from(parent.getContext()).inflate(
                    android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        Action action = getItem(position);
        view.setText(action.getTitle());
        view.setChecked(action.isChecked());
        return view;
    }
}
