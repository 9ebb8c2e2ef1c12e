/*
 * Builds and manages the on-screen editing form for one MedicalSupply in a prescription. The
 * constructor stores its arguments and then builds the view: it wires the close and unit buttons,
 * fills the fields from the MedicalSupply, and sets hints on phones. Run validateData before
 * toJSON, because toJSON copies the edited text back into the same MedicalSupply and parses the
 * quantity without checking it. Tapping close removes the form from the container and passes the
 * item's id to the callback.
 */
package com.obvalia.prescription.formats;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obvalia.prescription.R;
import com.obvalia.prescription.dto.MedicalSupply;
import com.obvalia.prescription.util.AppUtil;

public class MedicalSupplyPrescription extends PrescriptionFormatsBaseClass
		implements OnClickListener {

	Activity mActivity;
	LinearLayout prescriptionContainer;
	private MedicalSupply medicalSupply;

	private Button bt_medical_supply_close;
	private PrescriptionFormatsCallback callback = null;
	private EditText etDispenseQnt;
	private EditText etDispenseUnit;
	private EditText etDirections;
	private EditText etOtherNotes;
	View medicalSupplyView;

	public MedicalSupplyPrescription(Activity mActivity,
			LinearLayout prescriptionContainer, MedicalSupply medicalSupply,
			View dropMedHereView, PrescriptionFormatsCallback callback) {
		super(mActivity, prescriptionContainer, dropMedHereView, callback);
		this.mActivity = mActivity;
		this.prescriptionContainer = prescriptionContainer;
		this.medicalSupply = medicalSupply;
		this.callback = callback;
		// This call runs last because building the view reads mActivity and medicalSupply, which
		// must already be assigned.
		generateMedicalSupplyView();
	}

	private void generateMedicalSupplyView() {

		medicalSupplyView = mActivity
				.getLayoutInflater()
				.inflate(R.layout.prescription_medical_supply_format, null);
		bt_medical_supply_close = (Button) medicalSupplyView
				.findViewById(R.id.bt_medical_supply_close);
		// Widens the close button's touch area by 5 on each side within its parent view.
		AppUtil.increaseTouchArea((View) bt_medical_supply_close.getParent(),
				bt_medical_supply_close, 5, 5, 5, 5);
		bt_medical_supply_close.setOnClickListener(this);

		addPrescriptionFormatView(medicalSupplyView);
		medicalSupplyView.setTag(medicalSupply);

		etDispenseQnt = (EditText) medicalSupplyView
				.findViewById(R.id.dispnese_quantity_et);
		etDispenseUnit = (EditText) medicalSupplyView
				.findViewById(R.id.dispnese_quantity_unit_et);
		etDirections = (EditText) medicalSupplyView
				.findViewById(R.id.directions_et);
		etOtherNotes = (EditText) medicalSupplyView
				.findViewById(R.id.other_notes_et);
		setClickListenerToUnit();

		// setData runs only after every EditText has been looked up, since it writes into each of
		// them.
		setData();
		// This replaces the MedicalSupply tag set above, so the view's tag ends up holding this
		// formatter object.
		medicalSupplyView.setTag(this);
		ifPhoneSetHintText();

	}

	private void ifPhoneSetHintText() {

		// Hints are set only when AppUtil reports a phone. Other devices keep the layout's own
		// hints.
		if (AppUtil.checkIfPhone(mActivity)) {
			AppUtil.setHint(etOtherNotes, R.string.days_hint);
			AppUtil.setHint(etDispenseQnt, R.string.hint_quantity);
			AppUtil.setHint(etDispenseUnit, R.string.unit);
			AppUtil.setHint(etDirections, R.string.directions);
		}
	}

	private void setClickListenerToUnit() {
		medicalSupplyView.findViewById(R.id.dispnense_unit_bt)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						addPopUpMenu();

					}
				});

	}

	private void setData() {
		TextView textView = (TextView) medicalSupplyView
				.findViewById(R.id.tv_title);
		textView.setText(medicalSupply.getMedical_supply_name());
		// Concatenating with "" turns the result of AppUtil.getIntOrDouble into text. doubleValue
		// needs a non-null quantity, which the MedicalSupply constructor supplies as 1.0 unless it
		// is later set to null.
		etDispenseQnt.setText(""
				+ AppUtil.getIntOrDouble(medicalSupply.getDispense_quantity().doubleValue()));
		etDispenseUnit.setText(medicalSupply.getDispense_unit());
		etDirections.setText(medicalSupply.getDirections());
		etOtherNotes.setText(medicalSupply.getOther_notes());
	}

	/**
	 * Shows a popup menu anchored to the unit text field each time the unit button is tapped.
	 */
	private void addPopUpMenu() {

		PopupMenu menu = new PopupMenu(mActivity,
				medicalSupplyView.findViewById(R.id.dispnese_quantity_unit_et));
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.getMenu().add("Unit");
		menu.show();

	}

	@Override
	public void onClick(View v) {
		// The view is removed before the note-view check, so that check sees the container without
		// this form. The callback receives the item's id, not the view.
		prescriptionContainer.removeView(medicalSupplyView);
		callback.onFormatRemoved(medicalSupply.getId());
		checkIfIsOnlyNoteViewPresent();
	}

	/**
	 * Checks the unit first and then the quantity, and marks only the first blank field. For
	 * example, with both fields blank, only the unit field shows an error and false is returned.
	 * It checks only for blank input, so a quantity such as "abc" passes.
	 */
	public boolean validateData() {
		boolean valid = false;
		if (AppUtil.checkIfBlank(etDispenseUnit)) {
			AppUtil.setError(etDispenseUnit, R.string.pl_en_dispense_unit);
		} else if (AppUtil.checkIfBlank(etDispenseQnt)) {
			AppUtil.setError(etDispenseQnt, R.string.pl_en_dispense_quantity);
		} else {
			valid = true;
		}
		return valid;
	}

	public MedicalSupply toJSON() {
		// Double.parseDouble throws NumberFormatException for text such as "abc", and validateData
		// rejects only blank input.
		medicalSupply.setDispense_quantity(Double.parseDouble(AppUtil.getText(etDispenseQnt)));
		medicalSupply.setDispense_unit(AppUtil.getText(etDispenseUnit));
		medicalSupply.setDirections(AppUtil.getText(etDirections));
		medicalSupply.setOther_notes(AppUtil.getText(etOtherNotes));
		// Returns the same MedicalSupply instance this form holds, now carrying the edited values,
		// not a copy.
		return medicalSupply;

	}

	public MedicalSupply getMedicalSupply() {
		return medicalSupply;
	}

}
