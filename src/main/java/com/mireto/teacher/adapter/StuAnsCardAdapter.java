/*
 * Shows a numbered answer card for each question, or one placeholder row when the list is empty.
 * Each question row hosts its own nested AnsStuCardAdapter, which gets the question's options or
 * photo items plus the student's answers. That nested list is laid out as a single column, a
 * 3-column grid or a 4-column grid, depending on the question type. Clicks reported by the nested
 * adapter reach the listeners set here only while status is below 2. The setters for status,
 * loading flag and empty message do not refresh the list, so a later setDatas or other refresh is
 * needed before they show.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.student.entity.StuAnswerItem;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.AnswerItem;
import com.mireto.teacher.entity.QuestionModel;

import java.util.ArrayList;
import java.util.List;

public class StuAnsCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context mContext;
  private List<QuestionModel> mDatas = new ArrayList<QuestionModel>();
  /**
   * Type for the placeholder row; a non-empty list uses the default type 0 for every row, which
   * equals NORMAL_VIEW_TYPE.
   */
  private static final int VIEW_TYPE = -1;
  private final int NORMAL_VIEW_TYPE = 0;
  private boolean showLoading;
  private String emptyMsg;
  private PopCallBack callBack;
  private TextCallBackListener cameraCallBack;
  /**
   * Handed to each nested adapter at bind time and read again when a click arrives, so a value of
   * 2 or more blocks both forwarded callbacks.
   */
  private int status;

  public StuAnsCardAdapter(Context context, List<QuestionModel> datas) {
    this.mContext = context;
    // The elements are copied into the adapter's own list, so later changes to the caller's list
    // are not seen until setDatas.
    mDatas.addAll(datas);
  }

  public void setDatas(List<QuestionModel> list) {
    mDatas.clear();
    mDatas.addAll(list);
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(mContext);
    if (viewType == NORMAL_VIEW_TYPE) {
      View view = inflater.inflate(R.layout.edu_v_stu_ans_card, parent, false);
      return new MyViewHolder(view);
    } else {
      View view = inflater.inflate(R.layout.edu_v_space_empty, parent, false);
      return new MyEmptyHolder(view);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    if (viewHolder instanceof MyViewHolder) {
      MyViewHolder holder = (MyViewHolder) viewHolder;
      final QuestionModel entity = mDatas.get(position);
      // Numbering is 1-based: position 0 shows "1、".
      holder.tv_index.setText((position + 1) + "、");
      SpaceUtil.initText(holder.tv_name, entity.getTypeName());
      holder.adapter.setStatus(status);
      List<StuAnswerItem> stuAnswerItems = entity.getStudentAnswerItems();
      // The layout manager is replaced on every bind because a recycled holder may last have shown
      // a question of another type.
      if (entity.getType() == 2) {
        //判断题 正确 错误
        holder.adapter.setDatas(entity.getAnswerItemVoList(), stuAnswerItems);
        holder.rv_option.setLayoutManager(new LinearLayoutManager(mContext));
      } else if (entity.getType() == 3) {
        //拍照上传
        holder.rv_option.setLayoutManager(new GridLayoutManager(mContext, 3));
        // Each stored image path becomes an item of type 3. For example, two paths give the nested
        // adapter three items, the last one with an empty path.
        List<String> imagePaths = entity.getImagePaths();
        List<AnswerItem> items = new ArrayList<>();
        if (imagePaths != null) {
          for (String path : imagePaths) {
            AnswerItem item = new AnswerItem(path, 3);
            items.add(item);
          }
        }
        //加号
        AnswerItem item = new AnswerItem("", 3);
        items.add(item);
        holder.adapter.setDatas(items, stuAnswerItems);
      } else {
        //选项
        holder.adapter.setDatas(entity.getAnswerItemVoList(), stuAnswerItems);
        holder.rv_option.setLayoutManager(new GridLayoutManager(mContext, 4));
      }
      // New listeners are set on each bind so the nested adapter always reports for the question
      // now bound; the camera listener passes that question's entity on.
      holder.adapter.setCallBack(new PopCallBack() {
        @Override
        public void onSuccess() {
          if (callBack != null & status < 2) {
            callBack.onSuccess();
          }
        }
      });
      holder.adapter.setCameraCallBack(new PopCallBack() {
        @Override
        public void onSuccess() {
          if (cameraCallBack != null & status < 2) {
            cameraCallBack.onSuccess(entity);
          }
        }
      });
    } else if (viewHolder instanceof MyEmptyHolder) {
      MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
      holder.InitLoad(mContext, showLoading, emptyMsg);
    }
  }

  @Override
  public int getItemCount() {
    // One row is reported when empty so the placeholder holder can show the loading state or
    // emptyMsg.
    return mDatas.size() > 0 ? mDatas.size() : 1;
  }

  @Override
  public int getItemViewType(int position) {
    //通过判断显示类型，来创建不同的View
    if (mDatas.size() <= 0) {
      return VIEW_TYPE;
    }
    return super.getItemViewType(position);
  }

  public void setShowLoading(boolean showLoading) {
    this.showLoading = showLoading;
  }

  public void setEmptyMsg(String emptyMsg) {
    this.emptyMsg = emptyMsg;
  }

  public void setCallBack(PopCallBack callBack) {
    this.callBack = callBack;
  }

  public void setCameraCallBack(TextCallBackListener cameraCallBack) {
    this.cameraCallBack = cameraCallBack;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  class MyViewHolder extends RecyclerView.ViewHolder {
    TextView tv_index, tv_name;
    RecyclerView rv_option;
    AnsStuCardAdapter adapter;
    List<AnswerItem> datas = new ArrayList<AnswerItem>();

    public MyViewHolder(View convertView) {
      super(convertView);
      tv_index = (TextView) convertView.findViewById(R.id.edu_f_sk_tv_index);
      tv_name = (TextView) convertView.findViewById(R.id.edu_f_tv_drop);
      rv_option = (RecyclerView) convertView.findViewById(R.id.edu_f_sk_rv_card);
      rv_option.setHasFixedSize(true);
      // Nested scrolling is off so scrolling is handled by the outer list rather than the inner
      // grid.
      rv_option.setNestedScrollingEnabled(false);
      // Each holder owns one nested adapter; its list starts empty and is filled through setDatas
      // in onBindViewHolder.
      adapter = new AnsStuCardAdapter(mContext, datas);
      rv_option.setAdapter(adapter);
    }
  }
}
