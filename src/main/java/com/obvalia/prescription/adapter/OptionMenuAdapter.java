/*
 * Supplies the rows of an options menu list from a caller-owned list of labels, each built from
 * the adapter_option_menu layout. Each row gets a label, an icon chosen by its position, and a
 * background chosen by whether demo mode is stored in TabletSharedPreferences.
 */
package com.obvalia.prescription.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.prescription.R;
import com.obvalia.prescription.database.TabletSharedPreferences;

import java.util.ArrayList;

public class OptionMenuAdapter extends ArrayAdapter<String> {

	private Context context = null;
	private ArrayList<String> arrayMenuOption = null;

	public OptionMenuAdapter(Context context, ArrayList<String> arrayMenuOption) {
		// No items go to the superclass. getCount and getView read arrayMenuOption instead, so
		// ArrayAdapter's own add or remove calls do not change what is shown.
		super(context, android.R.layout.simple_list_item_1);
		this.context = context;
		this.arrayMenuOption = arrayMenuOption;
	}

	@Override
	public int getCount() {
		Log.e("Adp", arrayMenuOption.size() + "");
		return arrayMenuOption.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String menuOptionInstance = arrayMenuOption.get(position);
		LinearLayout menuOptionLayout;

		if (convertView == null) {
			// The cast needs the constructor's context to be an Activity. A recycled view is
			// reused as is, so every property below must be set again on each call.
			menuOptionLayout = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(
					R.layout.adapter_option_menu, null);
		} else {
			menuOptionLayout = (LinearLayout) convertView;
		}

		ImageView adapter_menu_imageview = (ImageView) menuOptionLayout.findViewById(R.id.adapter_menu_imageview);
		TextView adapter_menu_textview = (TextView) menuOptionLayout.findViewById(R.id.adapter_menu_textview);
		adapter_menu_textview.setText(menuOptionInstance);

		// In demo mode the fourth row (position 3) gets the exit background and the others plain
		// green. Outside demo mode every row is blue.
		if (TabletSharedPreferences.getInstance(context).getIsDemoSelected()) {
			if (position == 3)
				menuOptionLayout.setBackgroundResource(R.drawable.green_back_exit);
			else
				menuOptionLayout.setBackgroundResource(R.drawable.green_back);

		} else {
			menuOptionLayout.setBackgroundResource(R.drawable.blue_backg);
		}

		// Only positions 0 to 2 get an icon; a later row shows none, also in a recycled view.
		if (position == 0) {
			adapter_menu_imageview.setImageResource(R.drawable.recent_priscription);
		} else if (position == 1) {
			adapter_menu_imageview.setImageResource(R.drawable.doctor_profile);
		} else if (position == 2) {
			adapter_menu_imageview.setImageResource(R.drawable.help);
		} else {
			adapter_menu_imageview.setImageDrawable(null);
		}

		return menuOptionLayout;
	}

}
