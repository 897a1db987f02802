// Stand-in for the ess file picker (com.ess.filepicker.FilePicker), which no registry serves: the
// pick returns the newest files found in the device's Download and Documents folders (see
// activity.SelectFileActivity), of the given types when there are any, up to the max count.
package com.ess.filepicker;

import android.app.Activity;
import android.content.Intent;

import com.ess.filepicker.activity.SelectFileActivity;

public final class FilePicker {
    private final Activity activity;

    private FilePicker(Activity activity) {
        this.activity = activity;
    }

    public static FilePicker from(Activity activity) {
        return new FilePicker(activity);
    }

    /** 浏览目录选择：不限类型 */
    public SelectCreator chooseForBrowser() {
        return new SelectCreator();
    }

    /** 按类型选择：只选 setFileTypes 给出的扩展名 */
    public SelectCreator chooseForMimeType() {
        return new SelectCreator();
    }

    public final class SelectCreator {
        private int maxCount = 10;
        private String[] fileTypes = new String[0];
        private int requestCode;

        public SelectCreator setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public SelectCreator setFileTypes(String... fileTypes) {
            this.fileTypes = fileTypes;
            return this;
        }

        public SelectCreator requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public void start() {
            Intent intent = new Intent(activity, SelectFileActivity.class);
            intent.putExtra(SelectFileActivity.EXTRA_MAX_COUNT, maxCount);
            intent.putExtra(SelectFileActivity.EXTRA_FILE_TYPES, fileTypes);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
