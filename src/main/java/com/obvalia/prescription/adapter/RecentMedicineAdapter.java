/*
 * Binds recently used medicines, medical supplies and tests from a cursor into list rows. Rows
 * whose "_id" is a key in the selection map get an orange icon, background and text colour. The
 * map comes from the caller and is held by reference. This adapter only reads it, so the caller's
 * changes appear the next time rows are bound. "cat_name" chooses both the AppUtil formatter for
 * the row text and the pair of icons.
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

public class RecentMedicineAdapter extends CursorAdapter
{
  /**
   * Layout inflater used to inflate the list item layouts.
   */
  private LayoutInflater inflater = null;

  /**
   * hashmap to store check status of item.
   */
  private HashMap<Integer, Integer> hmSelectedMedicine = new HashMap<Integer, Integer>();

  /**
   * The context is kept to load drawables and colours during binding.
   */
  private Context mContext = null;

  /**
   * RecentMedicineAdapter constructor.
   * 
   * @param context
   *          the context
   * @param c
   *          the cursor
   * @param flags
   *          the flags
   * @param hmSelectedMedicine
   *          the selected items, keyed by id
   */
  public RecentMedicineAdapter(Context context, Cursor c, int flags, HashMap<Integer, Integer> hmSelectedMedicine)
  {
    super(context, c, flags);
    inflater = LayoutInflater.from(context);
    mContext = context;
    // This replaces the empty default map with the caller's map.
    this.hmSelectedMedicine = hmSelectedMedicine;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void bindView(View view, final Context context, Cursor cursor)
  {
    RelativeLayout rlBg = (RelativeLayout) view.findViewById(R.id.rl_item_bg);
    TextView tvMedicineName = (TextView) view.findViewById(R.id.tv_medicine_name);
    ImageView ivImageView = (ImageView) view.findViewById(R.id.iv_medicine_icon);
    // Any cat_name other than "medicine" or "medicalsupply", including null, falls through to the
    // test branch, because TextUtils.equals accepts null.
    String sMedicineType = getCursor().getString(getCursor().getColumnIndex("cat_name"));
    String sMedicineDetail;
    if (TextUtils.equals(sMedicineType, "medicine"))
    {
      sMedicineDetail = AppUtil.getMedication(getCursor());
      // Selection is keyed by the integer "_id"; only the presence of a key matters and the values
      // are not read here.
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
    else if (TextUtils.equals(sMedicineType, "medicalsupply"))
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
    // The tag stores the row's "_id" as an Integer, the same key type that the selection map uses.
    tvMedicineName.setTag(Integer.valueOf(getCursor().getInt(getCursor().getColumnIndex("_id"))));
    tvMedicineName.setText(sMedicineDetail);
    // The background and text colour use the same key test as the icon, so a selected row changes
    // all three together.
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
    // The row is inflated against the parent without attaching, so the list's layout parameters
    // apply while the list itself adds the row.
    return inflater.inflate(R.layout.item_medicine_list, parent, false);
  }
}
