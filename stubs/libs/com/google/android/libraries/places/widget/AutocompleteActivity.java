// Stand-in for Google Places SDK AutocompleteActivity: a search field; the typed place is looked up with the platform
// Geocoder and returned as RESULT_OK with the place, or RESULT_ERROR with a Status. Needs a manifest <activity> entry.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The mode extra is never read, so OVERLAY looks the same as FULLSCREEN here, unlike the
        // library.
        super.onCreate(savedInstanceState);
        EditText query = new EditText(this);
        query.setSingleLine();
        query.setHint(android.R.string.search_go);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString().trim());
            return true;
        });
        setContentView(query);
    }

    private void search(String text) {
        new Thread(() -> {
            Intent data = new Intent();
            int result = RESULT_ERROR;
            try {
                List<Address> found = text.isEmpty() ? null : new Geocoder(this).getFromLocationName(text, 1);
                if (found == null || found.isEmpty()) {
                    data.putExtra("status_code", 9011).putExtra("status_message", "No place found for \"" + text + "\"");
                } else {
                    Address a = found.get(0);
                    String name = a.getFeatureName() != null ? a.getFeatureName() : text;
                    // The place id is the coordinates joined by a comma, not a Places place ID as
                    // the library returns.
                    data.putExtra("place_id", a.getLatitude() + "," + a.getLongitude()).putExtra("place_name", name)
                            .putExtra("place_address", a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : name)
                            .putExtra("place_lat", a.getLatitude()).putExtra("place_lng", a.getLongitude());
                    result = RESULT_OK;
                }
            } catch (Exception e) {
                data.putExtra("status_code", 7).putExtra("status_message", String.valueOf(e.getMessage()));
            }
            int code = result;
            runOnUiThread(() -> {
                setResult(code, data);
                finish();
            });
        }).start();
    }
}
