/*
 * Lists the device's text, Word, PowerPoint, PDF and Excel files from the media store and lets the
 * user confirm a selection of them. initView builds the header and list and registers for events,
 * then initDatas scans the files on a pool thread and hands the result to the adapter through the
 * handler. Selection changes arrive as FileAddEvent posts on the main thread and are kept in
 * fileList, whose size drives the confirm label. Tapping that label posts a FileChoseEvent
 * carrying fileList and finishes the activity, and onDestroy undoes the EventBus registration made
 * in initView.
 */
package com.mireto.teacher.fragment.shouke;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ThreadPoolProxyFactory;
import com.mireto.common.view.NormalDecoration;
import com.mireto.parent.adapter.FileChildAdapter;
import com.mireto.parent.entity.FileAddEvent;
import com.mireto.parent.entity.FileChoseEvent;
import com.mireto.parent.entity.SDFile;
import com.mireto.teacher.activity.SKCommonActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SKFileTxtFragment extends Fragment {
    /**
     * Minimum gap in milliseconds between two accepted taps on the confirm label, checked in
     * setClick.
     */
    private static final int FAST_CLICK_DELAY_TIME = 2000;
    private View view;
    private SKCommonActivity act;
    private Context mContext;

    private LinearLayout ll_headview;
    private TextView tv_title;
    private TextView tv_right;
    private ImageView imv_back;

    private RecyclerView rv_manager;

    private FileChildAdapter adapter;

    /**
     * Scan results: the same list object is given to the adapter in the constructor and again in
     * runnableUi, and it is cleared and refilled on a pool thread.
     */
    private List<SDFile> datas = new ArrayList<>();
    Handler handler = new Handler();
    private long lastClickTime = 0;

    /**
     * Files chosen so far, in the order their add events arrived; its size is what the confirm
     * label shows and what FileChoseEvent carries.
     */
    private List<SDFile> fileList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast requires the host to be SKCommonActivity; any other host throws
        // ClassCastException here.
        act = (SKCommonActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so initView, and with it the
        // EventBus registration, runs once per fragment instance; EventBus rejects registering the
        // same subscriber twice.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_sk_file_txt, container, false);
            initView();
        }
        return view;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(FileAddEvent event) {
        // Type 0 appends with no duplicate check; any other type removes one matching entry,
        // compared with SDFile equals. Example: adding A and then B gives a label count of 2, and
        // a remove event for A leaves a count of 1.
        if (event.getType() == 0) {
            fileList.add(event.getFile());
        } else {
            if (fileList.contains(event.getFile())) {
                fileList.remove(event.getFile());
            }
        }
        // An empty selection blanks the label, so no count is shown.
        if (fileList.size() > 0) {
            tv_right.setText("确定(" + fileList.size() + ")");
        } else {
            tv_right.setText("");
        }
    }

    private void initView() {

        ll_headview = view.findViewById(R.id.edu_f_sk_file_headview);
        tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        tv_title.setText("增加文件");
        tv_right.setText("");
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        rv_manager = view.findViewById(R.id.edu_f_space_list);
        rv_manager.setLayoutManager(new LinearLayoutManager(act));
        rv_manager.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg),
                (int) act.getResources().getDimension(R.dimen.one)));
        adapter = new FileChildAdapter(mContext, datas);
        // The loading state stays until runnableUi delivers the scan result.
        adapter.setShowLoading(true);
        rv_manager.setAdapter(adapter);

        // Registration comes after tv_right is found, because onRefreshEvent writes to it.
        EventBus.getDefault().register(this);

        initDatas();
        setClick();
    }

    private void initDatas() {

        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                datas.clear();
                queryFiles();

                // The handler posts runnableUi to the looper it was created with, so the adapter
                // is updated there rather than on the pool thread.
                handler.post(runnableUi);
            }
        });
    }


    /**
     * 查询文件
     */
    private void queryFiles() {
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE};
        // The eight "like ?" clauses are joined with "or", and the selection args bind to the
        // placeholders in order. SQLite LIKE ignores ASCII case, so ".PDF" also matches. "%.doc"
        // does not match ".docx", so that suffix has its own pattern.
        Cursor cursor = act.getContentResolver().query(Uri.parse("content://media/external/file"), projection,
                MediaStore.Files.FileColumns.DATA + " like ? or " + MediaStore.Files.FileColumns.DATA + " like ? or " +
                        MediaStore.Files.FileColumns.DATA + " like ? or " + MediaStore.Files.FileColumns.DATA + " like ?" +
                        " or " + MediaStore.Files.FileColumns.DATA + " like ? or " + MediaStore.Files.FileColumns.DATA
                        + " like ? or " + MediaStore.Files.FileColumns.DATA + " like ? or "
                        + MediaStore.Files.FileColumns.DATA + " like ?", new String[]{"%.txt",
                        "%.doc", "%.docx", "%.ppt", "%.pptx", "%.pdf", "%.xls", "%.xlsx"},
                null);
        // moveToFirst returns false for an empty result, so when no file matches, datas stays
        // empty.
        if (cursor != null && cursor.moveToFirst()) {
            // 索引
            int idindex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            int dataindex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int sizeindex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);

            do {
                String id = cursor.getString(idindex);
                String path = cursor.getString(dataindex);
                String size = cursor.getString(sizeindex);

                // The name is the text after the last slash, so /sdcard/docs/a.pdf gives a.pdf;
                // with no slash, lastIndexOf returns -1 and the whole path is kept.
                int dot = path.lastIndexOf("/");
                String name = path.substring(dot + 1);
                datas.add(new SDFile(size, name, path));

            } while (cursor.moveToNext());
        }
        // The cursor is closed even when it had no rows.
        if (cursor != null) {
            cursor.close();
        }

    }


    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            adapter.setDatas(datas);
        }
    };

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.finish();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //两次点击按钮之间的点击间隔不能少于2000毫秒
                if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) return;
                // The stamp is updated before the selection check, so a tap with nothing selected
                // still blocks taps for the next 2000 ms; because lastClickTime starts at 0, the
                // first tap passes.
                lastClickTime = System.currentTimeMillis();
                if (fileList.size() > 0) {
                    // The event carries the fileList object itself, and then the host activity is
                    // closed.
                    EventBus.getDefault().post(new FileChoseEvent(fileList));
                    act.finish();
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the single registration in initView.
        EventBus.getDefault().unregister(this);
    }
}
