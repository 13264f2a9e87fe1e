/*
 * Builds a dialog whose only view is an ImageView, which Picasso fills from the link stored in the
 * fragment's arguments.
 */
package com.cyvaren.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * A dialog that shows the image at the link it is given.
 */
public class ViewImageFragment extends DialogFragment {
    private static final String URL = "url";

    public static ViewImageFragment getInstance(String url) {
        ViewImageFragment fragment = new ViewImageFragment();
        // The link goes into the arguments so that the framework restores it when it recreates the
        // fragment.
        Bundle arguments = new Bundle();
        arguments.putString(URL, url);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        // Lets the view resize to keep the loaded image's aspect ratio.
        imageView.setAdjustViewBounds(true);
        // Picasso loads in the background and sets the image when it is done.
        Picasso.get().load(getArguments().getString(URL)).into(imageView);
        return imageView;
    }
}
