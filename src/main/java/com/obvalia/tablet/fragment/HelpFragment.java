/*
 * Shows one help page: a screenshot drawable as the image background and a matching title, picked
 * by the section number that newInstance stores in the arguments. Section numbers 1 to 6 each map
 * to one page.
 */
package com.obvalia.tablet.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.prescription.R;

public class HelpFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the section number and onCreateView reads it back.
     */
    private static final String ARG_SECTION_NUMBER = "0";

    private ImageView imageView;

    private Bitmap bmp;

    private TextView tv_help_page_name;

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static HelpFragment newInstance(int sectionNumber) {
	HelpFragment fragment = new HelpFragment();
	Bundle args = new Bundle();
	args.putInt(ARG_SECTION_NUMBER, sectionNumber);
	fragment.setArguments(args);
	return fragment;
    }

    /**
     * Android recreates fragments through this empty constructor and restores the saved arguments.
     */
    public HelpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {

	View rootView = inflater.inflate(R.layout.fragment_help, container,
		false);

	imageView = (ImageView) rootView.findViewById(R.id.iv_help_fragment);
	tv_help_page_name = (TextView) rootView
		.findViewById(R.id.tv_help_page_name);

	// Arguments exist only when the fragment was made by newInstance or restored by the system;
	// built with the bare constructor, getArguments() returns null.
	int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
	// Numbers outside 1 to 6 match no case, leaving the image and title as the layout defines
	// them.
	switch (sectionNumber) {

	case 1:

	    imageView.setBackgroundResource(R.drawable.home_screen);
	    tv_help_page_name.setText("Home Screen");
	    break;

	case 2:

	    imageView.setBackgroundResource(R.drawable.prescription_screen);
	    tv_help_page_name.setText("Prescription Screen");
	    break;

	case 3:

	    imageView.setBackgroundResource(R.drawable.patient_history);
	    tv_help_page_name.setText("Patient History");
	    break;

	case 4:

	    imageView.setBackgroundResource(R.drawable.main_menu);
	    tv_help_page_name.setText("Main Menu");

	    break;
	case 5:

	    imageView.setBackgroundResource(R.drawable.recent_prescriptions);
	    tv_help_page_name.setText("Recent Prescriptions");
	    break;
	case 6:

	    imageView.setBackgroundResource(R.drawable.demo_mode);
	    tv_help_page_name.setText("Demo Mode");
	    break;
	}

	return rootView;
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();
	if (bmp != null)
	    bmp.recycle();
    }
}
