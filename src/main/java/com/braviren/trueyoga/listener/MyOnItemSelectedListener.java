/*
 * Spinner selection listener that records the chosen item's text and briefly shows it in a toast.
 * Other code reads the choice back through getSelectedCountry. The second string, countrySelected,
 * is changed only through its own setter and never by a selection event.
 */
package com.braviren.trueyoga.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    private String selectedCountry;
    private String countrySelected;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Stores the item's toString() text. The field stays null until the first selection unless
        // setSelectedCountry is called.
        selectedCountry = parent.getItemAtPosition(pos).toString();

        // Showing selected spinner item
        Toast.makeText(parent.getContext(), "Selected Country : " + parent.getItemAtPosition(pos).toString(), Toast.LENGTH_SHORT).show();

    }

    public String getSelectedCountry() {
        return selectedCountry;
    }

    public String getCountrySelected() {
        return countrySelected;
    }

    public void setCountrySelected(String countrySelected) {
        this.countrySelected = countrySelected;
    }

    public void setSelectedCountry(String selectedCountry) {
        this.selectedCountry = selectedCountry;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
