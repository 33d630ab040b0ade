/*
 * Shows one of two guide images, chosen by a page index passed in the fragment's arguments. The
 * index is read in onCreate and applied once the view exists.
 */
package com.melvevia.learntodrive.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvevia.learntodrive.R;

public class GuideFragment extends Fragment {

    /**
     * Key under which whoever creates the fragment stores the page index in its arguments bundle.
     */
    public static final String ARG_GUIDE_INDEX = "GuideIndex";

    private int mGuideIndex;

    public GuideFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the index stays 0, so the first image is shown.
        if (getArguments() != null) {
            mGuideIndex = getArguments().getInt(ARG_GUIDE_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView imgView = view.findViewById(R.id.img_guide);
        // This runs after onCreateView has inflated fragment_guide, so img_guide is present. Index
        // 0 shows the first image; any other value, for example 1 or 5, shows the second.
        if (mGuideIndex == 0) {
            imgView.setImageResource(R.mipmap.ic_guide1);
        } else {
            imgView.setImageResource(R.mipmap.ic_guide2);
        }
    }
}
