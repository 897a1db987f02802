// Stand-in for the Matisse media picker (com.zhihu.matisse), which no registry serves: the pick
// returns the newest files of the chosen types found in the device's Pictures, Movies and DCIM
// folders (see ui.MatisseActivity), up to maxSelectable.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The builder keeps only the type set and maxSelectable (default 1). countable, gridExpectedSize,
 * thumbnailScale, imageEngine and showSingleMediaType return the builder unchanged in this stub,
 * unlike Matisse, which applies them to its picker grid.
 */
public final class Matisse {
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** 选择结果中的文件路径 */
    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(mimeTypes);
    }

    public final class SelectionCreator {
        private final Set<MimeType> mimeTypes;
        private int maxSelectable = 1;

        SelectionCreator(Set<MimeType> mimeTypes) {
            this.mimeTypes = mimeTypes;
        }

        public SelectionCreator countable(boolean countable) {
            return this;
        }

        public SelectionCreator maxSelectable(int maxSelectable) {
            this.maxSelectable = maxSelectable;
            return this;
        }

        public SelectionCreator gridExpectedSize(int size) {
            return this;
        }

        public SelectionCreator thumbnailScale(float scale) {
            return this;
        }

        public SelectionCreator imageEngine(GlideEngine imageEngine) {
            return this;
        }

        public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
            return this;
        }

        public void forResult(int requestCode) {
            ArrayList<String> types = new ArrayList<>();
            for (MimeType type : mimeTypes) types.add(type.name());
            Intent intent = new Intent(activity, MatisseActivity.class);
            intent.putStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES, types);
            intent.putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, maxSelectable);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
