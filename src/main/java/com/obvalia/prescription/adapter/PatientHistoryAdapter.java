/*
 * Shows a patient's past prescription items from a database cursor, grouped under sticky headers
 * by parent prescription, and lets the user mark non-note items for copying into the current
 * prescription. Each row's "_id", as a decimal string, is the selection key. onCheckChanged adds
 * or removes that key in the JSONObject held by copyToCurrent, reports the change through the
 * callback and calls notifyDataSetChanged. bindView then redraws each row as checked and
 * highlighted by looking its key up again. The row button and the list item click both lead to
 * onCheckChanged, and onCopyToCurrentCancelled swaps in an empty JSONObject to clear every mark.
 */
package com.obvalia.prescription.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.prescription.R;
import com.obvalia.prescription.dto.CopyToCurrent;
import com.obvalia.prescription.dto.MedicalSupply;
import com.obvalia.prescription.dto.Medicine;
import com.obvalia.prescription.dto.Note;
import com.obvalia.prescription.dto.Test;
import com.obvalia.prescription.util.AppConstants;
import com.obvalia.prescription.util.AppUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * One instance is both the click listener for every row button and the list's item click listener,
 * so both selection paths end in the same toggle.
 */
public class PatientHistoryAdapter extends CursorAdapter implements StickyListHeadersAdapter,
    android.view.View.OnClickListener, AdapterView.OnItemClickListener
{
  private String TAG = "PatientHistoryAdapter";
  private LayoutInflater layoutInflater = null;
  private Gson gson = null;
  private CopyToCurrent copyToCurrent = null;
  private PatientHistoryAdapterCallback callback = null;
  /**
   * When true, history is read-only: rows hide the checkbox, the button is disabled and item
   * clicks change nothing.
   */
  private boolean isFromPatientSelection = false;
  // indicates whether the header is added or not. Since header is added above list, listView's onItemClick provides odd
  // positions. Hence, subtract 1 from it.
  private boolean isHeaderAdded = false;

  /**
   * The id passed to the copy and remove calls is the row's "_id" as a decimal string, the same
   * key stored in copyToCurrent.
   */
  public interface PatientHistoryAdapterCallback
  {
    public void onNoPatientHistory();

    public void onPatientHistory();

    public void onCopyToCurrentCanceled();

    public void onRemovedFromCurrentPrescription(String id);

    public void onCopiedToCurrentPrescription(String id);
  }

  /**
   * The intent flag is read before the cursor check, so a launch with "isFromPatientSelection"
   * true reports no history even when the cursor has rows; a null or empty cursor also reports it
   * at once.
   */
  public PatientHistoryAdapter(FragmentActivity context, Cursor c, boolean autoRequery,
      PatientHistoryAdapterCallback callback, CopyToCurrent copyToCurrent)
  {
    super(context, c, autoRequery);
    layoutInflater = LayoutInflater.from(context);
    gson = new Gson();
    this.callback = callback;
    this.copyToCurrent = copyToCurrent;
    if (null != context.getIntent())
    {
      setFromPatientSelection(context.getIntent().getBooleanExtra("isFromPatientSelection", false));
    }
    if (null == c || c.getCount() == 0 || isFromPatientSelection)
    {
      callback.onNoPatientHistory();
    }

  }

  public void setIsHeaderAdded(boolean flag)
  {
    isHeaderAdded = flag;
  }

  public boolean isFromPatientSelection()
  {
    return isFromPatientSelection;
  }

  public void setFromPatientSelection(boolean isFromPatientSelection)
  {
    this.isFromPatientSelection = isFromPatientSelection;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor)
  {
    // prescription_type chooses which class "prescription_json" is parsed into and which icon is
    // drawn; an unknown type leaves the name and icon views unchanged.
    int type = cursor.getInt(cursor.getColumnIndex("prescription_type"));
    switch (type)
    {
    case AppConstants.MEDICINE_CAT_MEDICINE_INT:
      setMedicinePrescription(view, cursor);
      break;
    case AppConstants.MEDICINE_CAT_MEDICAL_SUPPLY_INT:
      setMedicalSupplyPrescription(view, cursor);
      break;
    case AppConstants.MEDICINE_CAT_TEST_INT:
      setTestPrescription(view, cursor);
      break;
    case AppConstants.MEDICINE_CAT_NOTE_INT:
      setNotePrescription(view, cursor);
      break;
    default:
      break;
    }
    // The button and checkbox are made non-focusable so that the row itself still receives the
    // list's item clicks.
    Button button = ((Button) view.findViewById(R.id.bt_histroy));
    button.setFocusable(false);

    CheckBox checkBox = ((CheckBox) view.findViewById(R.id.ch_histroy));
    checkBox.setFocusable(false);

    String id = "" + cursor.getInt(cursor.getColumnIndex("_id"));

    // The tag carries the row id to onClick, because the shared listener has no other link back to
    // its row.
    button.setTag(id);
    button.setOnClickListener(this);

    // The checked state is set on every bind, in both branches, because a recycled row may still
    // show a previous row's state.
    if (isCopiedToCurrent(cursor))
    {
      checkBox.setChecked(true);
      view.findViewById(R.id.rl_history_parent).setSelected(true);
    }
    else
    {
      checkBox.setChecked(false);
      view.findViewById(R.id.rl_history_parent).setSelected(false);
    }

    // notes cannot be copied to the current prescription
    if (AppConstants.MEDICINE_CAT_NOTE_INT == type || isFromPatientSelection)
    {
      button.setEnabled(false);
      checkBox.setVisibility(View.INVISIBLE);
    }
    else
    {
      button.setEnabled(true);
      checkBox.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent)
  {
    return layoutInflater.inflate(R.layout.patient_history_list_item, null);
  }

  @Override
  public View getHeaderView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
    {
      convertView = layoutInflater.inflate(R.layout.patient_history_list_header_item, null);
    }
    Cursor cursor = getCursor();
    // This moves the adapter's shared cursor, so every method here positions it itself before
    // reading.
    cursor.moveToPosition(position);
    TextView prescriptionNoTv = (TextView) convertView.findViewById(R.id.tv_history_header_prescription_no);
    TextView dateTv = (TextView) convertView.findViewById(R.id.history_header_prescription_date_tv);
    prescriptionNoTv.setText("" + cursor.getInt(cursor.getColumnIndex("parent_prescription_id")));
    dateTv.setText(AppUtil.getCreatedAtInDisplayFormat(cursor.getString(cursor
        .getColumnIndex("created_at"))));
    return convertView;
  }

  @Override
  public long getHeaderId(int position)
  {
    // headers are grouped by the parent prescription id
    Cursor cursor = getCursor();
    // Rows 0 to 2 with parent 7 and row 3 with parent 9 give ids 7, 7, 7, 9: the first three rows
    // share one header and row 3 starts a new one.
    cursor.moveToPosition(position);
    return cursor.getInt(cursor.getColumnIndex("parent_prescription_id"));
  }

  // This method checks whether the medicine of selected prescription is copied to current
  // If copied already then highlight
  private boolean isCopiedToCurrent(Cursor cursor)
  {
    String id = "" + cursor.getInt(cursor.getColumnIndex("_id"));
    // Only the presence of the key is checked; the value stored under it is not read.
    return copyToCurrent.getJsonObject().has(getIdInRequiredForm(id));
  }

  private void setMedicinePrescription(View view, Cursor cursor)
  {
    // The JSON is parsed again each time a row is bound.
    Medicine medicine = gson
        .fromJson(cursor.getString(cursor.getColumnIndex("prescription_json")), Medicine.class);
    if (isCopiedToCurrent(cursor))
    {
      setImgAndText(view, R.drawable.capsule_orange, AppUtil.getMedicineNameInRequiredFormat(medicine),
          R.color.history_list_text_selected);
    }
    else
    {
      setImgAndText(view, R.drawable.capsule_orange, AppUtil.getMedicineNameInRequiredFormat(medicine),
          R.color.history_list_text);
    }
  }

  private void setMedicalSupplyPrescription(View view, Cursor cursor)
  {
    MedicalSupply medicalSupply = gson.fromJson(
        cursor.getString(cursor.getColumnIndex("prescription_json")), MedicalSupply.class);
    if (isCopiedToCurrent(cursor))
    {
      setImgAndText(view, R.drawable.ic_supply_orange, medicalSupply.getMedical_supply_name(),
          R.color.history_list_text_selected);
    }
    else
    {
      setImgAndText(view, R.drawable.ic_supply_orange, medicalSupply.getMedical_supply_name(),
          R.color.history_list_text);
    }
  }

  private void setTestPrescription(View view, Cursor cursor)
  {
    Test test = gson.fromJson(cursor.getString(cursor.getColumnIndex("prescription_json")),
        Test.class);
    if (isCopiedToCurrent(cursor))
    {
      setImgAndText(view, R.drawable.ic_test_orange, test.getTest_name(), R.color.history_list_text_selected);
    }
    else
    {
      setImgAndText(view, R.drawable.ic_test_orange, test.getTest_name(), R.color.history_list_text);
    }
  }

  private void setNotePrescription(View view, Cursor cursor)
  {
    Note note = gson.fromJson(cursor.getString(cursor.getColumnIndex("prescription_json")),
        Note.class);
    if (isCopiedToCurrent(cursor))
    {
      setImgAndText(view, R.drawable.note_orange, note.getNote(), R.color.history_list_text_selected);
    }
    else
    {
      setImgAndText(view, R.drawable.note_orange, note.getNote(), R.color.history_list_text);
    }
  }

  private void setImgAndText(View view, int img_id, String med_name, int color_id)
  {
    TextView textView = (TextView) view.findViewById(R.id.tv_history_medicine_name);
    textView.setText(med_name);
    textView.setTextColor(view.getContext().getResources().getColor(color_id));
    ImageView imageView = (ImageView) view.findViewById(R.id.iv_history_medicine);
    imageView.setImageResource(img_id);
  }

  private String getIdInRequiredForm(String id)
  {
    // The id is returned unchanged, so keys stay plain decimal strings such as "42".
    return id;
  }

  public void onCopyToCurrentCancelled()
  {
    // Replacing the object drops every mark at once. The redraw runs before the callback, so rows
    // are already unchecked when the listener hears of the cancel.
    copyToCurrent.setJsonObject(new JSONObject());
    notifyDataSetChanged();
    callback.onCopyToCurrentCanceled();
  }

  @Override
  public void onClick(View v)
  {
    int click_id = v.getId();
    switch (click_id)
    {
    case R.id.ll_cancel:
      onCopyToCurrentCancelled();
      break;

    case R.id.bt_histroy:
      // The tag is the id string that bindView stored on this button.
      String id = getIdInRequiredForm((String) v.getTag());
      onCheckChanged(id);
      break;
    }
  }

  private void onCheckChanged(String id)
  {
    // This is a toggle. If "42" is already a key, it is removed and
    // onRemovedFromCurrentPrescription("42") is called; otherwise it is put as "42" → "42" and
    // onCopiedToCurrentPrescription("42") is called.
    if (copyToCurrent.getJsonObject().has(id))
    {
      copyToCurrent.getJsonObject().remove(id);
      if (null != callback)
      {
        callback.onRemovedFromCurrentPrescription(id);
      }
    }
    else
    {
      // Add to current prescription.
      try
      {
        copyToCurrent.getJsonObject().put(id, id);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      if (null != callback)
      {
        callback.onCopiedToCurrentPrescription(id);
      }
    }
    // The redraw makes bindView reapply the checkbox and colours for the new selection.
    notifyDataSetChanged();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // With a header above the list, a click on list position 3 refers to cursor row 2.
    position = isHeaderAdded ? position - 1 : position;
    try
    {
      // A click on the header itself gives -1 here. Reading the cursor then throws
      // CursorIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException, which the catch
      // below absorbs.
      Cursor cursor = (Cursor) getItem(position);
      String cursorId = "" + cursor.getInt(cursor.getColumnIndex("_id"));
      // Notes and read-only mode are excluded here by the same rule bindView uses to disable the
      // button.
      if (cursor.getInt(cursor.getColumnIndex("prescription_type")) != AppConstants.MEDICINE_CAT_NOTE_INT
          && !isFromPatientSelection)
      {
        onCheckChanged(cursorId);
      }
    }
    catch (IndexOutOfBoundsException ex)
    {
      ex.printStackTrace();
    }
  }
}
