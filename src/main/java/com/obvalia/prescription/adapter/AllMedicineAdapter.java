/*
 * Binds cursor rows of medicines, medical supplies and tests into list rows for a sticky-header
 * list, grouping them under the upper-cased first character of brand_name. Each row's cat_name
 * selects the AppUtil formatter for the text and the icon set. The caller's hmSelectedMedicine
 * map, whose keys are row _id values, marks selected rows with orange colours and icons.
 * setTextToSearch stores the term that highlightText marks in each row's text, and it applies from
 * the next bind onward.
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
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AllMedicineAdapter extends CursorAdapter implements StickyListHeadersAdapter
{
	private final String TAG					= "AllMedicineAdapter";
	private 	  Context mContext         	   	= null;
	private 	  LayoutInflater inflater	   	= null;
	
	private String textToSearch;
	
	/**
	 * The constructor replaces this empty map with the caller's map, so selections the caller adds
	 * show on the next bind. Only the keys are read here.
	 */
	private HashMap<Integer, Integer> hmSelectedMedicine = new HashMap<Integer ,Integer>();
	private static String sections = "0123456789ABCDEFGHIJKLMNOPQRTSUVWXYZ";
	
	public AllMedicineAdapter(Context context, Cursor c, int flags,HashMap<Integer, Integer> hmSelectedMedicine)
	{
		super(context, c, flags);
		mContext			            	   = 	   context;
		inflater 		            	   =       LayoutInflater.from(context);
		this.hmSelectedMedicine            	   = 	   hmSelectedMedicine;
	}
	
	public void setTextToSearch(String textToSearch)
	{
		this.textToSearch = textToSearch;
	}
	
	/**
	 * Unlike the superclass, which returns the old cursor, this returns newCursor, so the return
	 * value cannot be used to close the old cursor.
	 */
	@Override
	public Cursor swapCursor(Cursor newCursor)
	{
		super.swapCursor(newCursor);
		return newCursor;
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) 
	{
		RelativeLayout rlBg 		= (RelativeLayout) convertView.findViewById(R.id.rl_item_bg);
		TextView tvMedicineName 	= (TextView) convertView.findViewById(R.id.tv_medicine_name);
		ImageView ivImageView  	= (ImageView)convertView.findViewById(R.id.iv_medicine_icon);
		
		// getCursor() is already positioned on the row being bound, so it reads the same row as
		// the cursor parameter.
		String sMedicineType = getCursor().getString(getCursor().getColumnIndex("cat_name"));
		String sMedicineDetail;
		
		// Any cat_name other than "medicine" or "medicalsupply", null included, is formatted and
		// drawn as a test.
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
		else  if(TextUtils.equals(sMedicineType, "medicalsupply"))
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
		
		// The row's _id is stored as an Integer tag so click or drag handlers can tell which row
		// was touched.
		tvMedicineName.setTag(getCursor().getInt(getCursor().getColumnIndex("_id")));
		
		// The term set by setTextToSearch is highlighted within the formatted text; it may still
		// be null if no search has been set.
		CharSequence highlightedString = AppUtil.highlightText(sMedicineDetail , textToSearch);
		
		tvMedicineName.setText(highlightedString);

		// Selection is looked up by _id, the same key used to choose the icon above.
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
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup)
	{
		return inflater.inflate(R.layout.item_medicine_list, viewGroup, false);
		
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		HeaderViewHolder holder;
		if (convertView == null) 
		{
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.patient_header_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.patient_header_tv);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (HeaderViewHolder) convertView.getTag();
		}
		//set header text as first char in brand name
		Cursor cursor = getCursor();
		// This moves the shared cursor. That is harmless for binding, because the adapter
		// repositions the cursor before each bindView.
		cursor.moveToPosition(position);
		// A null or empty brand_name fails here. For example, "aspirin" gives the header "A".
		CharSequence headerText = "" + cursor.getString(cursor.getColumnIndex("brand_name")).charAt(0);
		headerText =  headerText.toString().toUpperCase(Locale.getDefault());
				
		holder.text.setText(headerText);
		return convertView;
	}

	@Override
	public long getHeaderId(int position)
	{
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		// The header id is the character code of the upper-cased first letter, so "aspirin" gives
		// 'A' = 65. Rows sharing an id share a header, so rows must be ordered by brand_name to
		// group cleanly.
		return cursor.getString(cursor.getColumnIndex("brand_name")).toUpperCase(Locale.getDefault()).charAt(0);
	}
	
	private class HeaderViewHolder {
	    TextView text;
	}

}
