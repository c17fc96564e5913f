/*
 * Takes a snapshot of a treasure's map-valued state by reflection and compares two snapshots.
 */
package com.pritaro.utils;

import com.pritaro.model.Treasure;

import java.lang.reflect.Field;
import java.util.HashMap;

public abstract class TreasureComparator {
	
	/**
	 * Scans only the fields declared on the Parse object's runtime class and returns a copy of the
	 * first non-null one whose class is exactly HashMap. It returns null when no field matches or
	 * access fails.
	 */
	public static HashMap getTreasureFields(Treasure _treasure) {

		if (_treasure == null) {
			return null;
		}

		try {

			Field[] fields = _treasure.getParseObject().getClass().getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				Object fieldValue = field.get(_treasure.getParseObject());
				if (fieldValue == null) {
					continue;
				}

				String fieldClassName = fieldValue.getClass().getName();

				if (fieldClassName.equals(HashMap.class.getName())) {
					return new HashMap<String, String>((HashMap) fieldValue);
				}
			}

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return null;
	};

	/**
	 * With both maps present, the result is map equality. Example: a null start against an 8-entry
	 * end gives false.
	 */
	public static boolean compareTreasures(
			HashMap _startState, HashMap _endState) {

		// Without a start state, the end state counts as unchanged only if it is absent or has at most 7 entries
		return (_startState != null || _endState == null || _endState.size() <= 7)
				&& (_startState == null || _startState.equals(_endState));
	}
}
