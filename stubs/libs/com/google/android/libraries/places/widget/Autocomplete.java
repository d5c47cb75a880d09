// Stand-in for Google Places SDK Autocomplete: starts the stand-in AutocompleteActivity and reads its result extras.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import java.util.List;

public class Autocomplete {
    public static Place getPlaceFromIntent(Intent data) {
        return new Place(data.getStringExtra("place_id"), data.getStringExtra("place_name"), data.getStringExtra("place_address"),
                data.hasExtra("place_lat") ? new LatLng(data.getDoubleExtra("place_lat", 0), data.getDoubleExtra("place_lng", 0)) : null);
    }

    public static Status getStatusFromIntent(Intent data) {
        return new Status(data.getIntExtra("status_code", 13), data.getStringExtra("status_message"));
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;

        /**
         * The field list is ignored, so every found field comes back, while the library fills only
         * the requested fields.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) { this.mode = mode; }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class).putExtra("mode", mode.name());
        }
    }
}
