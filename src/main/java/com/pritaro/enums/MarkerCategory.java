/*
 * Map marker kinds, each carrying an integer code from 0 to 12 that getCategory returns.
 */
package com.pritaro.enums;

public enum MarkerCategory {
    FLM_Undefinied(0),
    FLM_Department(1),
    FLM_Policeman(2),
    FLM_Doctor(3),
    FLM_Bicycle(4),
    FLM_Motorcycle(5),
    FLM_Dog(6),
    FLM_Horse(7),
    FLM_Exterior(8),
    FLM_Lion(9),
    FLM_Airport(10),
    FLM_RailwayStation(11),
    FLM_AnimalShelter(12);

    /**
     * As declared, each code equals the constant's ordinal, from FLM_Undefinied at 0 to
     * FLM_AnimalShelter at 12.
     */
    private int markerCategory;
    MarkerCategory(int markerCategory) {
        this.markerCategory = markerCategory;
    }

    public int getCategory() {
        return markerCategory;
    }
}
