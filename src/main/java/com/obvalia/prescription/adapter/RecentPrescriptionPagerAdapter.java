/*
 * Supplies one RecentPrescriptionFragment page per cursor row. Each page gets the patient built
 * from its row, plus the shared history callback and CopyToCurrent, so every page marks into the
 * same selection object. getCount follows the cursor, and swapCursor replaces it and refreshes the
 * pages. restoreState ignores saved pages, so each page is rebuilt through getItem.
 */
package com.obvalia.prescription.adapter;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obvalia.prescription.dto.CopyToCurrent;
import com.obvalia.prescription.dto.Patient;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.tablet.fragment.RecentPrescriptionFragment;

import java.util.Date;

public class RecentPrescriptionPagerAdapter extends FragmentStatePagerAdapter
{
  private String TAG = "RecentPrescriptionPagerAdapter";
  Cursor cursor;
  private PatientHistoryAdapter.PatientHistoryAdapterCallback historyAdapterCallback = null;
  private CopyToCurrent copyToCurrent;

  public RecentPrescriptionPagerAdapter(FragmentManager fm, Cursor cursor,
      PatientHistoryAdapter.PatientHistoryAdapterCallback historyAdapterCallback, CopyToCurrent copyToCurrent)
  {
    super(fm);
    this.cursor = cursor;
    this.historyAdapterCallback = historyAdapterCallback;
    this.copyToCurrent = copyToCurrent;
  }

  @Override
  public Fragment getItem(int position)
  {
    RecentPrescriptionFragment fragment = null;
    // When the cursor is null, getCount is 0, so the pager has no position to request.
    if (null != cursor)
    {
      // The cursor must sit on this page's row before getPatientDetails reads the columns.
      cursor.moveToPosition(position);
      Patient patient = getPatientDetails();
      fragment = RecentPrescriptionFragment.newInstance(new Bundle());
      fragment.setCopyToCurrentCallback(historyAdapterCallback);
      fragment.setCopyToCurrentDto(copyToCurrent);
      fragment.setPatient(patient);
    }
    return fragment;
  }

  private Patient getPatientDetails()
  {
    Patient patient = new Patient();
    patient.setId(cursor.getInt(cursor.getColumnIndex("patient_id")));
    // The birth date is stored as text and parsed by AppUtil.getDate.
    Date dDob = AppUtil.getDate(cursor.getString(cursor.getColumnIndex("b_date")));
    patient.setbDate(dDob);
    patient.setfName(cursor.getString(cursor.getColumnIndex("f_name")));
    patient.setlName(cursor.getString(cursor.getColumnIndex("l_name")));
    patient.setGender(cursor.getString(cursor.getColumnIndex("gender")));
    // Weight is stored as text. parseInt throws NumberFormatException for null or non-numeric
    // text, and the exception leaves getItem.
    patient.setWeight(Integer.parseInt(cursor.getString(cursor.getColumnIndex("weight"))));
    patient.setPhone(cursor.getString(cursor.getColumnIndex("contact_number")));
    patient.setEmail(cursor.getString(cursor.getColumnIndex("email")));
    patient.setAddress(cursor.getString(cursor.getColumnIndex("address")));
    patient.setNote(cursor.getString(cursor.getColumnIndex("add_note")));
    return patient;
  }

  /**
   * Restored pages are not taken back: they lost the patient, callback and CopyToCurrent that
   * getItem gave them, so getItem builds each page again.
   */
  @Override
  public void restoreState(Parcelable state, ClassLoader loader)
  {
  }

  @Override
  public int getCount()
  {
    return (cursor == null) ? 0 : cursor.getCount();
  }

  public void swapCursor(Cursor c)
  {
    // Passing the same cursor again causes no refresh. The previous cursor is dropped here without
    // being closed.
    if (cursor != c)
    {
      cursor = c;
      notifyDataSetChanged();
    }
  }

  public Cursor getCursor()
  {
    return cursor;
  }
}
