package com.google.android.pano.dialog;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.pano.R;

/**
 * The left side of a dialog: an icon above a title, a breadcrumb and a description.
 */
public class ContentFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_BREADCRUMB = "breadcrumb";
    private static final String ARG_DESCRIPTION = "description";

    private ImageView mIcon;

    public static ContentFragment newInstance(String title, String breadcrumb,
            String description) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_BREADCRUMB, breadcrumb);
        args.putString(ARG_DESCRIPTION, description);
        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_fragment, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.breadcrumb)).setText(args.getString(ARG_BREADCRUMB));
        ((TextView) view.findViewById(R.id.description)).setText(args.getString(ARG_DESCRIPTION));
        mIcon = (ImageView) view.findViewById(R.id.icon);
        return view;
    }

    /**
     * The icon's layout width is fixed, so it tells the width of the image to load into it.
     */
    public ImageView getIcon() {
        return mIcon;
    }
}
