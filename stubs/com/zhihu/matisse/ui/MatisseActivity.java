// Stand-in for Matisse's picker screen (com.zhihu.matisse.ui.MatisseActivity). A device's gallery
// can't be shown here: it picks the newest files of the requested types from the external
// storage's Pictures, Movies and DCIM folders (searched recursively), at most maxSelectable, and
// returns them; with none found it returns RESULT_CANCELED.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.content.Intent;

import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * All work happens in onCreate, which finishes at once without showing a grid, unlike Matisse's
 * screen, which waits for the user to pick. With no type names in the intent nothing matches, so
 * the result is RESULT_CANCELED. An unknown name makes MimeType.valueOf throw.
 */
public class MatisseActivity extends Activity {
    public static final String EXTRA_MIME_TYPES = "extra_mime_types";
    public static final String EXTRA_MAX_SELECTABLE = "extra_max_selectable";
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<MimeType> types = new ArrayList<>();
        ArrayList<String> names = getIntent().getStringArrayListExtra(EXTRA_MIME_TYPES);
        if (names != null) {
            for (String name : names) types.add(MimeType.valueOf(name));
        }
        int max = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);

        List<File> found = new ArrayList<>();
        String[] folders = {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DCIM};
        for (String folder : folders) {
            collect(Environment.getExternalStoragePublicDirectory(folder), types, found);
        }
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : found) {
            if (paths.size() >= max) break;
            paths.add(file.getAbsolutePath());
            uris.add(Uri.fromFile(file));
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris);
            data.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private static void collect(File dir, List<MimeType> types, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, types, out);
            } else if (file.length() > 0) {
                for (MimeType type : types) {
                    if (type.matches(file.getName())) {
                        if (!out.contains(file)) out.add(file);
                        break;
                    }
                }
            }
        }
    }
}
