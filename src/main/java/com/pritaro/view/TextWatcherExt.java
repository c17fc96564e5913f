/*
 * Copies the text of one edit field into the matching property of a Treasure on every keystroke.
 * The constructor fixes which field this watcher serves through a view id, and onTextChanged maps
 * that id to a setter, always flagging the treasure as changed first. Only the change callback
 * does work; the before and after callbacks are empty. getName exposes the last text seen for the
 * name or manufacturer field.
 */
package com.pritaro.view;

import android.text.Editable;
import android.text.TextWatcher;

import com.pritaro.R;
import com.pritaro.model.Treasure;

public class TextWatcherExt implements TextWatcher
{
	/**
	 * Shared object that receives every edit; the watcher writes into it directly rather than
	 * keeping its own values.
	 */
	private Treasure treasure;
	/**
	 * View id that selects which setter onTextChanged calls; an id matching no case still marks
	 * the treasure as changed but stores no text.
	 */
	private int id;
	/**
	 * Null until the name or manufacturer field changes, then the latest full text of whichever of
	 * those two changed last.
	 */
	private String mName;

	public TextWatcherExt(int id, Treasure treasure)
	{
		this.id = id;
		this.treasure = treasure;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Set before the switch so any edit, even one to a field the switch does not handle,
		// counts as a change.
		treasure.setChangedData(true);
		// s is the whole current text, not just the inserted part, so each setter replaces the
		// property outright: typing a then b calls the setter with "a", then with "ab".
		switch (id)
		{
		case R.id.name_edit_text:
			treasure.setName(s.toString());
			mName = s.toString();
			break;
		case R.id.manufacturer_edit_text:
			treasure.setManufacturer(s.toString());
			mName = s.toString();
			break;
		case R.id.description_edit_text:
			treasure.setDescription(s.toString());
			break;
		case R.id.model_edit_text:
			treasure.setModel(s.toString());
			break;
		case R.id.year_of_manufacture_edit_text:
			treasure.setYearOfManufacture(s.toString());
			break;
		case R.id.colors_edit_text:
			treasure.setColors(s.toString());
			break;
		case R.id.type_edit_text:
			treasure.setType(s.toString());
			break;
		case R.id.serial_edit_text:
			treasure.setSerial(s.toString());
			break;
		case R.id.condition_edit_text:
			treasure.setCondition(s.toString());
			break;
		case R.id.physique_edit_text:
			treasure.setCharacteristic(s.toString());
			break;
		case R.id.marks_edit_text:
			treasure.setMarks(s.toString());
			break;
		case R.id.age_edit_text:
			treasure.setAge(s.toString());
			break;
		case R.id.breed_edit_1_text:
			treasure.setBreed1(s.toString());
			break;
		case R.id.breed_edit_2_text:
			treasure.setBreed2(s.toString());
			break;
		case R.id.chip_edit_text:
			treasure.setChip(s.toString());
			break;
		case R.id.withers_edit_text:
			treasure.setWithers(s.toString());
			break;
		case R.id.height_edit_text:
			treasure.setHeight(s.toString());
			break;
		case R.id.mane_edit_text:
			treasure.setMane(s.toString());
			break;
		case R.id.rider_edit_text:
			treasure.setRider(s.toString());
			break;
		case R.id.wheels_edit_text:
			treasure.setWheels(s.toString());
			break;
		case R.id.drive_edit_text:
			treasure.setDrive(s.toString());
			break;
		case R.id.fuel_edit_text:
			treasure.setFuel(s.toString());
			break;
		case R.id.cubic_capacity_edit_text:
			treasure.setCubicCapacity(s.toString());
			break;
		case R.id.shifters_edit_text:
			treasure.setShifters(s.toString());
			break;
		case R.id.plate_edit_text:
			treasure.setPlate(s.toString());
			break;
		case R.id.number_of_doors_edit_text:
			treasure.setNumberOfDoors(s.toString());
			break;
		case R.id.seat_edit_text:
			treasure.setSeat(s.toString());
			break;
		case R.id.spoiler_edit_text:
			treasure.setSpoiler(s.toString());
			break;
		case R.id.starter_edit_text:
			treasure.setStarter(s.toString());
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}

	public String getName()
	{
		return mName;
	}
}
