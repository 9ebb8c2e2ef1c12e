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
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvalia.prescription.HomeActivity;
import com.obvalia.prescription.R;
import com.obvalia.prescription.adapter.FrequentMedicineAdapter;
import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.CustomLogs;
import com.obvalia.prescription.util.DragDropClass;

import java.util.HashMap;

/**
 * Fragment class for showing the frequent medicine list
 *
 */

public class FrequentMedicineFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener {

	/**
	 * List view to show the medicine. The user can drag the needed medicine to
	 * the letter pad for creating prescription
	 * 
	 */
	private ListView lvMedicineList = null;
	private static final String TAG = "FrequentMedicineFragment";

	/**
	 * CursorAdapter for showing the frequent medicine
	 */
	private FrequentMedicineAdapter adapter = null;

	/**
	 * Parent activity instance
	 */
	private HomeActivity mActivity = null;

	/**
	 * Id for the loading the frequent medicine from the database
	 */
	private static final int FREQUENT_MEDICINE_LOADER = 234;
	/**
	 * Hashmap to store the dragged medicine id as key and number of count as
	 * value
	 */
	private HashMap<Integer, Integer> hmSelectedMedicine = null;

	/**
	 * Instance of the drag drop class for handling the dragging action
	 */
	private DragDropClass dragDropClass = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (HomeActivity) activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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

	/**
	 * Must be called before onActivityCreated, because setDragListener uses this value there.
	 */
	public void setDragDropClass(DragDropClass dragDropClass) {
		this.dragDropClass = dragDropClass;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_frequent_medicine, container, false);
		initView(view);

		// This runs after initView so the adapter exists when the first result arrives.
		getLoaderManager().initLoader(FREQUENT_MEDICINE_LOADER, null,this);
		return view;
	}

	/**
	 * Initialize views and other elements related to the frequent medicine
	 * fragment
	 * 
	 * @param view
	 *            root view passed while inflating the fragment
	 */
	private void initView(View view) {
		lvMedicineList = (ListView) view.findViewById(R.id.lv_frequent_medicine);
		// The adapter gets this same map instance. Counts changed here appear after
		// notifyDataSetChanged, so the map must never be replaced.
		hmSelectedMedicine = new HashMap<>();
		adapter = new FrequentMedicineAdapter(getActivity(), null, 0, hmSelectedMedicine);
		lvMedicineList.setAdapter(adapter);
	}

	/**
	 * Deselect all medicine
	 */
	public void deselectAllMedicine() {
		if (hmSelectedMedicine != null) {
			hmSelectedMedicine.clear();
		}
		// The adapter is created in onCreateView, so this must not be called before the view
		// exists.
		adapter.notifyDataSetChanged();

	}

	public void resetLoader() {
		// Detaching the current cursor first leaves the list empty until the restarted load
		// delivers new rows.
		adapter.swapCursor(null);
		getLoaderManager().restartLoader(FREQUENT_MEDICINE_LOADER, null,this);
	}

	/**
	 * Return the instance of the FrequentMedicineFragment
	 * 
	 * @param bundle
	 * @return
	 */
	public static FrequentMedicineFragment newInstance(Bundle bundle) {
		FrequentMedicineFragment fragment = new FrequentMedicineFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = { "_id", "brand_name", "brand_stuff", "form", "mg",
				"cat_name", "unit", "frequency", "directions",
				"other_notes", "newly_medicne", "is_prescribed" };

		// The empty-string argument excludes rows with a blank brand name. Only entries used at
		// least twice are listed.
		String selection = "brand_name !=?  AND frequency >= 2 ";

		String[] selectionArguments = { "" };
		return new CursorLoader(getActivity(),
				TabletContentProvider.MEDICINE_CONTENT_URI, projection, selection,
				selectionArguments, "frequency DESC" + " LIMIT 50");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor leaves the list unchanged, and an empty one is shown as no data.
		if (adapter != null && cursor != null) {
			if (cursor.getCount() > 0) {
				adapter.swapCursor(cursor);
			} else {
				adapter.swapCursor(null);
			}
		}

	}

	/**
	 * Set the drag listener over the listview items
	 */
	private void setDragListener() {
		CustomLogs.printLog(TAG, "--------------- SetDragListener");
		dragDropClass.setDragView(lvMedicineList);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	/**
	 * Set the selected drag medicine detail to hashmap
	 * 
	 * @param medicineId
	 *            medicine id which is currently dragged
	 */
	public void selectDraggedMedicine(int medicineId) {
		// This counts how often each medicine was dragged onto the pad. For example, dragging id 7
		// twice stores 7 → 2.
		Integer iCount = hmSelectedMedicine.get(medicineId);
		if (iCount != null) {
			++iCount;
		} else {
			iCount = 1;
		}
		hmSelectedMedicine.put(medicineId, iCount);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Get the number of medicine added to the letter pad from frequent
	 * medicine fragment
	 * 
	 * @param medicineId
	 * @return
	 */
	public int getMedicineAddedCount(int medicineId) {
		Integer iCount = hmSelectedMedicine.get(medicineId);
		if (iCount != null) {
			return iCount;
		}
		return 0;
	}

	/**
	 * Decrease the selection count of the dragged medicine
	 * 
	 * @param medicineId
	 *            medicine id whose count is decreased
	 */
	public void unselectDraggedMedicine(int medicineId) {
		// An id that is not in the map is ignored. For example, 2 goes to 1 and stays, while 1
		// goes to 0 and its key is removed, so containsKey means "still on the pad".
		Integer iCount = hmSelectedMedicine.get(medicineId);
		if (iCount != null) {
			--iCount;

			if (iCount == 0) {
				hmSelectedMedicine.remove(medicineId);
			} else {
				hmSelectedMedicine.put(medicineId, iCount);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Show the medicine detail popup when user long press on an item in
	 * frequent medicine
	 * 
	 * @param iPosition
	 *            position on which the user has long clicked the item
	 */
	public void onMedicineLongClick(int med_id, int iPosition) {

		Cursor cursor = (Cursor) adapter.getItem(iPosition);
		DialogFragment mDialogFragment = null;
		String sMedicineType = cursor.getString(cursor.getColumnIndex("cat_name"));
		long lMedicineId = cursor.getLong(cursor.getColumnIndex("_id"));
		int iManuallyAdded = cursor.getInt(cursor.getColumnIndex("newly_medicne"));
		boolean isManuallyAdded = AppUtil.intToBoolean(iManuallyAdded);
		boolean isPrescribed=AppUtil.intToBoolean(cursor.getInt(cursor.getColumnIndex("is_prescribed")));
		// A prescribed entry is treated as not manually added, so the dialogs allow editing and
		// deleting it.
		if(isPrescribed){
			isManuallyAdded=false;
		}
		// This is true when the medicine is currently on the pad, meaning its drag count is above
		// zero.
		boolean isPrescription = hmSelectedMedicine.containsKey((int) lMedicineId);
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_manually_added", isManuallyAdded);
		bundle.putLong("medicine_id", lMedicineId);
		bundle.putBoolean("is_prescription", isPrescription);
		// Only these three categories have a detail dialog; any other shows none.
		if (TextUtils.equals(sMedicineType,"medicine")) {
			bundle.putString("medicine_cat","medicine");
			mDialogFragment = DialogMedicineInfo.newInstance(bundle);
		} else if (TextUtils.equals(sMedicineType,"medicalsupply")) {
			bundle.putString("medicine_cat","medicalsupply");
			mDialogFragment = DialogSupplyInfo.newInstance(bundle);
		} else if (TextUtils.equals(sMedicineType,"test")) {
			bundle.putString("medicine_cat","test");
			mDialogFragment = DialogTestInfo.newInstance(bundle);
		}
		if (mDialogFragment == null) {
			return;
		}
		mDialogFragment.setArguments(bundle);
		mDialogFragment.show(getFragmentManager(), "medicine");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int iPosition, long lMedicineId) {
		Object med = AppUtil.getMedicineObjectByType((Cursor) adapter.getItem(iPosition));
		// The adapter must have set an Integer tag on tv_medicine_name, or this cast fails.
		mActivity.onMedicineClick((Integer)view.findViewById(R.id.tv_medicine_name).getTag(),-1, med);
		
	}
}
