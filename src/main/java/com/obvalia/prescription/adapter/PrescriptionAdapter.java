/*
 * Shows a list of prescription items of mixed types. Every row uses one layout in which only the
 * section matching the item's class stays visible. The list starts unset, so setPrescriptionsList
 * must be called before the list asks getCount. Item ids are simply positions.
 */
package com.obvalia.prescription.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvalia.prescription.R;
import com.obvalia.prescription.dto.MedicalSupply;
import com.obvalia.prescription.dto.Medicine;
import com.obvalia.prescription.dto.Note;
import com.obvalia.prescription.dto.Test;

import java.util.ArrayList;

public class PrescriptionAdapter extends BaseAdapter
{
  ArrayList<Object> prescriptions;
  /**
   * These are the four section view ids that setViewsVisibility shows or hides in each row.
   */
  int[] ids = new int[] { R.id.prescription_medicine, R.id.prescription_medical_supply, R.id.prescription_test,
      R.id.prescription_note };
  LayoutInflater inflater;

  public PrescriptionAdapter(Activity activity)
  {
    inflater = activity.getLayoutInflater();
  }

  public void setPrescriptionsList(ArrayList<Object> prescriptions)
  {
    this.prescriptions = prescriptions;
  }

  @Override
  public int getCount()
  {
    return prescriptions.size();
  }

  @Override
  public Object getItem(int position)
  {
    return prescriptions.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View itemView = inflater.inflate(R.layout.list_item_prescriptions, null);
    Object prescription = prescriptions.get(position);
    // An item of any other class leaves the layout's default visibilities as inflated.
    if (prescription instanceof Medicine)
    {
      setViewsVisibility(R.id.prescription_medicine, itemView);
    }
    else if (prescription instanceof MedicalSupply)
    {
      setViewsVisibility(R.id.prescription_medical_supply, itemView);
    }
    else if (prescription instanceof Test)
    {
      setViewsVisibility(R.id.prescription_test, itemView);
    }
    else if (prescription instanceof Note)
    {
      setViewsVisibility(R.id.prescription_note, itemView);
    }
    return itemView;
  }

  /**
   * This shows the section whose id matches and sets the other three to GONE so they take no
   * space. For example, a Test shows prescription_test and hides the medicine, supply and note
   * sections.
   */
  private void setViewsVisibility(int id, View view)
  {
    for (int i = 0; i < ids.length; i++)
    {
      int currId = ids[i];
      if (currId == id)
      {
        view.findViewById(currId).setVisibility(View.VISIBLE);
      }
      else
      {
        view.findViewById(currId).setVisibility(View.GONE);
      }
    }
  }

}
