// Stand-in for the ess file picker's selection screen. A device's file browser can't be shown
// here: it picks the newest files from the external storage's Download and Documents folders
// (searched recursively), only of the given extensions when any are given, at most the max count,
// and returns them as EssFiles under "extra_result_selection"; with none found, RESULT_CANCELED.
package com.ess.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.ess.filepicker.model.EssFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SelectFileActivity extends Activity {
    public static final String EXTRA_MAX_COUNT = "extra_max_count";
    public static final String EXTRA_FILE_TYPES = "extra_file_types";
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int max = getIntent().getIntExtra(EXTRA_MAX_COUNT, 10);
        String[] types = getIntent().getStringArrayExtra(EXTRA_FILE_TYPES);

        List<File> found = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), types, found);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), types, found);
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        ArrayList<EssFile> selection = new ArrayList<>();
        for (File file : found) {
            if (selection.size() >= max) break;
            selection.add(new EssFile(file.getAbsolutePath()));
        }
        if (selection.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, selection);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private static void collect(File dir, String[] types, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, types, out);
            } else if (file.length() > 0 && matches(file.getName(), types) && !out.contains(file)) {
                out.add(file);
            }
        }
    }

    private static boolean matches(String name, String[] types) {
        if (types == null || types.length == 0) return true;
        String lower = name.toLowerCase(Locale.US);
        for (String type : types) {
            if (lower.endsWith("." + type.toLowerCase(Locale.US))) return true;
        }
        return false;
    }
}
