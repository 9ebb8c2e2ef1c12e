/*
 * Binds cursor rows into the same item_medicine_list row layout as the all-medicine list, without
 * headers or search highlighting. cat_name chooses the AppUtil formatter and icon for medicine,
 * medical supply or test. The caller's hmSelectedMedicine map, keyed by row _id, turns selected
 * rows orange on each bind.
 */
package com.obvalia.prescription.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalia.prescription.R;
import com.obvalia.prescription.util.AppUtil;

import java.util.HashMap;

public class FrequentMedicineAdapter extends CursorAdapter
{

	private LayoutInflater inflater = null;
	/**
	 * Replaced by the caller's map in the constructor, so selection changes the caller makes
	 * appear the next time rows are bound.
	 */
	private HashMap<Integer, Integer> hmSelectedMedicine = new HashMap<Integer ,Integer>();
	private Context mContext = null;
	
	
	public FrequentMedicineAdapter(Context context, Cursor c, int flags, HashMap<Integer , Integer> hmSelectedMedicine)
	{
		super(context, c, flags);
		inflater = LayoutInflater.from(context);
		this.hmSelectedMedicine = hmSelectedMedicine;
		mContext = context;
	}
	
	@Override
	public void bindView(View convertView, Context context, Cursor cursor) 
	{
		RelativeLayout rlBg 			= (RelativeLayout) convertView.findViewById(R.id.rl_item_bg);
		TextView tvMedicineName 	= (TextView) convertView.findViewById(R.id.tv_medicine_name);
		ImageView ivImageView  	= (ImageView)convertView.findViewById(R.id.iv_medicine_icon);
		
		String sMedicineType = getCursor().getString(getCursor().getColumnIndex("cat_name"));
		String sMedicineDetail;
		// Any cat_name other than "medicine" or "medicalsupply", including null, falls through to
		// the test branch.
		if(TextUtils.equals(sMedicineType, "medicine"))
		{
			sMedicineDetail = AppUtil.getMedication(getCursor());
			if (hmSelectedMedicine.containsKey(getCursor().getInt(getCursor().getColumnIndex("_id"))))
			{
				Drawable medication = mContext.getResources().getDrawable(R.drawable.capsule_orange);
				ivImageView.setImageDrawable(medication);
			}
			else
			{
				Drawable medication = mContext.getResources().getDrawable(R.drawable.capsule_blue);
				ivImageView.setImageDrawable(medication);
			}
		}
		else if(TextUtils.equals(sMedicineType, "medicalsupply"))
		{
			sMedicineDetail = AppUtil.getMedicalSupply(getCursor());
			if (hmSelectedMedicine.containsKey(getCursor().getInt(getCursor().getColumnIndex("_id"))))
			{
				Drawable supply = mContext.getResources().getDrawable(R.drawable.ic_supply_orange);
				ivImageView.setImageDrawable(supply);
			}
			else
			{
				Drawable supply = mContext.getResources().getDrawable(R.drawable.ic_supply);
				ivImageView.setImageDrawable(supply);
			}
		}
		else
		{
			sMedicineDetail = AppUtil.getMedicalTest(getCursor());
			if (hmSelectedMedicine.containsKey(getCursor().getInt(getCursor().getColumnIndex("_id"))))
			{
				Drawable test = mContext.getResources().getDrawable(R.drawable.ic_test_orange);
				ivImageView.setImageDrawable(test);
			}
			else
			{
				Drawable test = mContext.getResources().getDrawable(R.drawable.ic_test);
				ivImageView.setImageDrawable(test);
			}
		}
		
		// The row's _id is kept as an Integer tag so touch handlers can find the row without the
		// cursor.
		tvMedicineName.setTag(getCursor().getInt(getCursor().getColumnIndex("_id")));
		tvMedicineName.setText(sMedicineDetail);
		
		// The same _id key that chose the icon chooses the orange background and text colour.
		if (hmSelectedMedicine.containsKey(getCursor().getInt(getCursor().getColumnIndex("_id"))))
		{
			rlBg.setBackgroundColor(mContext.getResources().getColor(R.color.orange_color_gradeint));
			tvMedicineName.setTextColor(mContext.getResources().getColor(R.color.orange_color_dark));
		}
		else
		{
			rlBg.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
			tvMedicineName.setTextColor(mContext.getResources().getColor(R.color.patient_name));
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// attachToRoot is false because the list attaches the returned row itself.
		return inflater.inflate(R.layout.item_medicine_list, parent, false);
	}
}
