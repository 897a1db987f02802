/*
 * Provides previous, next and a third "then" button for a document being shown on the PC side.
 * Each click builds a docRead command whose remarks carry the activity's current resource id,
 * wraps it with the classroom id and pushes it to "/app/command". The fragment keeps no document
 * state of its own, and refreshData does nothing. Every click reads act.getResId() again, so it
 * always targets whatever resource the activity holds at that moment.
 */
package com.mireto.teacher.fragment.shouke;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.GsonBuilder;
import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.teacher.activity.ShoukeActivity;

/**
 * PPT课件
 */
public class SKpptFragment extends Fragment {

    private View view;
    private ShoukeActivity act;
    private Context mContext;

    private ImageView imv_left;
    private ImageView imv_right;
    private ImageView imv_next;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a ShoukeActivity; the click handlers read the resource id from it.
        act = (ShoukeActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused, so the listeners are attached only once per fragment
        // instance.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_sk_ppt, container, false);
            initView();
        }
        return view;
    }

    private void initView() {

        imv_left = view.findViewById(R.id.img_pre);
        imv_right = view.findViewById(R.id.img_next);
        imv_next = view.findViewById(R.id.img_then);

        setClick();
    }

    /**
     * 刷新数据
     */
    public void refreshData() {

    }

    private void setClick() {

        imv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "docRead", "pre");
                // The resource id is read at click time, not at creation, so switching resources
                // in the activity needs no refresh here.
                command.setRemarks(new Remarks(0, 0, "flash", act.getResId()));
                // Unlike the lesson fragment, this EchoModel constructor takes an extra empty
                // string between the classroom id and the command.
                EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, "", command);
                String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
                // Only the instruction word differs between the three buttons: "pre", "next" or
                // "then".
                SpaceUtil.pushMessage("/app/command", objStr);
            }
        });

        imv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "docRead", "next");
                command.setRemarks(new Remarks(0, 0, "flash", act.getResId()));
                EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, "", command);
                String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
                SpaceUtil.pushMessage("/app/command", objStr);
            }
        });

        imv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "docRead", "then");
                command.setRemarks(new Remarks(0, 0, "flash", act.getResId()));
                EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, "", command);
                String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
                SpaceUtil.pushMessage("/app/command", objStr);
            }
        });
    }


}
