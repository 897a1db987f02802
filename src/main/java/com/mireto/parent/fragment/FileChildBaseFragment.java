/*
 * Shows a list of local files to pick from, filled by a background query and handed to the adapter
 * on the main thread. onCreateView inflates the layout once and calls initView, which sets up the
 * RecyclerView and a FileChildAdapter in its loading state and then starts initDatas. initDatas
 * runs queryFiles on the thread pool; queryFiles asks the subclass's query for the path and size
 * columns, newest first, and turns each row into an SDFile. The result returns through a Handler
 * created with the fragment, and only that posted step touches datas and the adapter.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mireto.R;
import com.mireto.common.utils.ThreadPoolProxyFactory;
import com.mireto.common.view.NormalDecoration;
import com.mireto.parent.adapter.FileChildAdapter;
import com.mireto.parent.entity.SDFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机文件列表的公共部分，用于上传文件时选择；查哪些文件由子类的 query 给出。
 * 勾选与取消由 FileChildAdapter 以 FileAddEvent 通知宿主页面
 */
public abstract class FileChildBaseFragment extends Fragment {

    /**
     * Kept after the first inflate, so coming back to this fragment reuses the same view and does
     * not query again.
     */
    private View view;
    /**
     * Set in onAttach; subclass query methods read it, so no query can run before the fragment is
     * attached.
     */
    protected Context mContext;
    private RecyclerView rv_file;
    private FileChildAdapter adapter;
    /**
     * The one list the adapter shows; it is cleared and refilled only inside the posted runnable.
     */
    private List<SDFile> datas = new ArrayList<>();
    private Handler handler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_file_child, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        rv_file = view.findViewById(R.id.parent_f_file_child_list);
        rv_file.setLayoutManager(new LinearLayoutManager(mContext));
        rv_file.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg),
                (int) mContext.getResources().getDimension(R.dimen.one)));
        adapter = new FileChildAdapter(mContext, datas);
        // The loading state stays on until the first query result is posted back.
        adapter.setShowLoading(true);
        rv_file.setAdapter(adapter);
        initDatas();
    }

    private void initDatas() {
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread, so the subclass's content resolver query happens off
                // the main thread.
                final List<SDFile> files = queryFiles();
                // 查询在线程池里做，列表只在主线程交给 adapter
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        datas.clear();
                        datas.addAll(files);
                        adapter.setShowLoading(false);
                        adapter.setDatas(datas);
                    }
                });
            }
        });
    }

    /**
     * 查询文件
     */
    private List<SDFile> queryFiles() {
        List<SDFile> files = new ArrayList<>();
        String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE};
        Cursor cursor = query(projection, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
        // moveToFirst returns false on an empty result, so an empty cursor yields an empty list
        // and the adapter simply leaves its loading state.
        if (cursor != null && cursor.moveToFirst()) {
            int dataindex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int sizeindex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
            do {
                String path = cursor.getString(dataindex);
                // Size is read as a string, so a null size column reaches SDFile as null.
                String size = cursor.getString(sizeindex);
                // In a do-while, continue still jumps to the moveToNext condition, so a row with
                // no path is skipped without ending the loop.
                if (path == null) continue;
                // The name is the text after the last slash, for example a.pdf from
                // /sdcard/Download/a.pdf; a path with no slash gives lastIndexOf -1, so the whole
                // path is used.
                String name = path.substring(path.lastIndexOf("/") + 1);
                files.add(new SDFile(size, name, path));
            } while (cursor.moveToNext());
        }
        // The cursor is closed whether or not it had rows, since this null check is separate from
        // moveToFirst.
        if (cursor != null) {
            cursor.close();
        }
        return files;
    }

    /**
     * 按 projection 与排序查出要列出的文件
     */
    protected abstract Cursor query(String[] projection, String sortOrder);
}
