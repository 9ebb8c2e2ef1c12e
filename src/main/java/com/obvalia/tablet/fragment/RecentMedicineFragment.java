/*
 * Lists up to 50 of the most recently used medicines from the medicine provider through a
 * CursorLoader. It also keeps a count, per medicine id, of how many times each medicine has been
 * dragged into the current prescription. The count map is handed to the list adapter, and every
 * change to it is followed by notifyDataSetChanged. The host must call setDragDropClass before the
 * activity is created, because onActivityCreated either registers the list with it or removes the
 * fragment. A long press reads the row's category and flags and opens the matching medicine,
 * supply or test dialog.
 */
package com.obvalia.tablet.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvalia.prescription.HomeActivity;
import com.obvalia.prescription.R;
import com.obvalia.prescription.adapter.RecentMedicineAdapter;
import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.CustomLogs;
import com.obvalia.prescription.util.DragDropClass;

import java.util.HashMap;

public class RecentMedicineFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private ListView lvRecentMedicine = null;
	private final static String TAG = "RecentMedicineFragment";
	private static final int RECENT_MEDICINE_LOADER = 888;
	private RecentMedicineAdapter adapter = null;
	private HomeActivity mActivity = null;
	/**
	 * Maps a medicine id to the number of times it was dragged in. Ids that are absent count as 0.
	 */
	private HashMap<Integer, Integer> hmSelectedMedicine = null;
	private DragDropClass dragDropClass = null;
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mActivity = (HomeActivity)activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A tab recreated without setDragDropClass leaves; the pager builds it again.
		if (dragDropClass == null) {
			getFragmentManager().beginTransaction().remove(this).commit();
			return;
		}
		setDragListener();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_recent_medicine, container, false);
		initView(view);
		// Called after initView, so the adapter already exists when onLoadFinished delivers the
		// cursor.
		getLoaderManager().initLoader(RECENT_MEDICINE_LOADER, null, this);
		return view;
	}
	
	private void initView(View view){
		lvRecentMedicine = (ListView) view.findViewById(R.id.lv_recent_medicine);
		hmSelectedMedicine = new HashMap<Integer, Integer>();

		adapter = new RecentMedicineAdapter(getActivity(), null, 0, hmSelectedMedicine);
		lvRecentMedicine.setAdapter(adapter);
	}
	
	public void setDragDropClass(DragDropClass dragDropClass){
		this.dragDropClass = dragDropClass;
	}

	public void deselectAllMedicine(){
		if(hmSelectedMedicine != null){
			hmSelectedMedicine.clear();
		}
		// The adapter is created in initView, so this needs onCreateView to have run.
		adapter.notifyDataSetChanged();
	}
	
	public static RecentMedicineFragment newInstance(Bundle bundle){
		RecentMedicineFragment fragment = new RecentMedicineFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		String[] projection = {"_id", "brand_name", "brand_stuff",
			"form", "mg", "cat_name",
			"unit", "frequency", "directions", 
			"other_notes", "newly_medicne", "is_prescribed"};

		// Rows drop out when the brand name is empty or last_used equals the text " NULL ". Rows
		// whose last_used is SQL NULL drop out too, because a != comparison with NULL is never
		// true.
		String selection = "brand_name !=?  AND "
				+ "last_used !=? ";
		String[] selectionArguments = { "", " NULL " };
		
		// "LIMIT 50" is carried in the sort-order string, which gives at most 50 rows, newest
		// last_used first.
		return new CursorLoader(getActivity(), TabletContentProvider.MEDICINE_CONTENT_URI,
				projection, selection, selectionArguments, "last_used DESC"+
				" LIMIT 50");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (adapter != null && cursor != null) {
			// An empty result clears the adapter rather than keeping a cursor with no rows. A null
			// cursor or adapter changes nothing.
			if (cursor.getCount() > 0) {
				adapter.swapCursor(cursor);	
			}else{
				adapter.swapCursor(null);
			}
		}
		
	}
	
	public void resetLoader(){
		// Empties the list first, then runs the query again so that fresh last_used values show.
		adapter.swapCursor(null) ;
		getLoaderManager().restartLoader(RECENT_MEDICINE_LOADER, null, this);
	}
	
	private void setDragListener(){
		CustomLogs.printLog(TAG, "--------------- SetDragListener");
		dragDropClass.setDragView(lvRecentMedicine);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor so the adapter no longer refers to the one the loader is
		// releasing.
		adapter.swapCursor(null) ;
	}
	
	public void selectDraggedMedicine(int iMedicineId){
		
		Integer iMedicineCount = hmSelectedMedicine.get(iMedicineId);
		
		// Example: dragging id 7 twice leaves {7: 2} in the map.
		if(iMedicineCount != null){
			iMedicineCount++;
		}else{
			iMedicineCount = 1;
		}
		hmSelectedMedicine.put(iMedicineId, iMedicineCount);
		adapter.notifyDataSetChanged();
	}
	
	public int getMedicineAddedCount(int iMedicineId){
		
		Integer iMedicineCount = hmSelectedMedicine.get(iMedicineId);
		if(iMedicineCount != null){
			return iMedicineCount;
		}
		return 0;
	}
	
	public void unselectDraggedMedicine(int iMedicineId){
		
		Integer iMedicineCount = hmSelectedMedicine.get(iMedicineId);
		if(iMedicineCount != null){
			// A count going from 2 to 1 keeps the entry, and from 1 to 0 removes it. An id not in
			// the map changes nothing and triggers no refresh.
			iMedicineCount--;
			
			if(iMedicineCount == 0){
				hmSelectedMedicine.remove(iMedicineId);
			}else{
				hmSelectedMedicine.put(iMedicineId, iMedicineCount);
			}
			
			adapter.notifyDataSetChanged();
		}
		
	}

	public void onMedicineLongClick(int med_id, int position) {
		// position must fall within the adapter's current cursor.
		Cursor cursor = (Cursor)adapter.getItem(position);
		
		DialogFragment frag = null;
		// cat_name must be "medicine", "medicalsupply" or "test". For any other value frag stays
		// null and no dialog is shown.
		String sMedicineType = cursor.getString(cursor.getColumnIndex("cat_name"));
		long lMedicineId = cursor.getLong(cursor.getColumnIndex("_id"));
		int iManuallyAdded = cursor.getInt(cursor.getColumnIndex("newly_medicne"));
		boolean isManuallyAdded = AppUtil.intToBoolean(iManuallyAdded);
		boolean isPrescribed = AppUtil.intToBoolean(cursor.getInt(cursor.getColumnIndex("is_prescribed")));
		
		
		// Override manually added flag to false for prescribed items
		if(isPrescribed){
			isManuallyAdded = false;
		}
		
		
		// The long id is narrowed to int to match the map's Integer keys.
		boolean isAddedInCurrentPrescription = hmSelectedMedicine.containsKey((int) lMedicineId);
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_manually_added", isManuallyAdded);
		bundle.putLong("medicine_id", lMedicineId);
		bundle.putBoolean("is_prescription", isAddedInCurrentPrescription);
		
		if (TextUtils.equals(sMedicineType, "medicine")) {
			bundle.putString("medicine_cat","medicine");
			frag = DialogMedicineInfo.newInstance(bundle);
		} else if (TextUtils.equals(sMedicineType, "medicalsupply")) {
			 bundle.putString("medicine_cat","medicalsupply");
			 frag = DialogSupplyInfo.newInstance(bundle);
		} else if (TextUtils.equals(sMedicineType, "test")) {
			bundle.putString("medicine_cat","test");
			 frag = DialogTestInfo.newInstance(bundle);
		}
		if (frag == null) {
			return;
		}
		frag.setArguments(bundle);
		// Shown on this fragment's manager with the tag "medicine".
		frag.show(getFragmentManager(), "medicine");
	}
	
}
