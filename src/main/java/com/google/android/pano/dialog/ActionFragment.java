package com.google.android.pano.dialog;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists actions; a click on one selects its row and reaches the activity when the activity is an
 * ActionAdapter.Listener.
 */
public class ActionFragment extends Fragment implements AdapterView.OnItemClickListener {
    private final ActionAdapter mAdapter = new ActionAdapter(new ArrayList<Action>());
    private ListView mListView;

    public static ActionFragment newInstance(ArrayList<Action> actions) {
        ActionFragment fragment = new ActionFragment();
        fragment.mAdapter.setActions(actions);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mListView = new ListView(inflater.getContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return mListView;
    }

    public ActionAdapter getAdapter() {
        return mAdapter;
    }

    public AdapterView<?> getScrollAdapterView() {
        return mListView;
    }

    public int getSelectedItemPosition() {
        return mListView.getSelectedItemPosition();
    }

    public void setSelection(int position) {
        mListView.setSelection(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A list in touch mode holds no selection, and the activity reads the clicked row from it.
        mListView.requestFocusFromTouch();
        setSelection(position);
        if (getActivity() instanceof ActionAdapter.Listener) {
            ((ActionAdapter.Listener) getActivity()).onActionClicked(mAdapter.getItem(position));
        }
    }
}
