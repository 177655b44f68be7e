// Stand-in for donglua's PhotoPickerActivity: with no gallery to show, it finishes at once with
// RESULT_OK and PhotoPicker.pendingPicks (cut to MAX_COUNT) under "SELECTED_PHOTOS", or with
// RESULT_CANCELED when pendingPicks is null.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> picks = PhotoPicker.pendingPicks;
        if (picks == null) {
            setResult(RESULT_CANCELED);
        } else {
            // Only MAX_COUNT is read; the camera, GIF, preview and original-photo extras change
            // nothing here, unlike the library's picker.
            int max = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
            ArrayList<String> photos = new ArrayList<>();
            for (String p : picks) {
                if (photos.size() >= max) {
                    break;
                }
                if (p != null && !photos.contains(p)) {
                    photos.add(p);
                }
            }
            Intent data = new Intent();
            data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
