/*
 * Lets a teacher pick a textbook through four chained drop-downs (subject, grade, publisher,
 * material), each filled by a GET request whose query carries the ids picked at the levels above
 * it, and then saves the teacher's whole list of configured books. The host MaterialActivity
 * supplies the mode (getStatu 0 adds, 1 modifies), the book being modified and the current
 * configured list, and is told to switchFragment(1) after a save. Picks live in a SelectModel;
 * choosing a level clears every lower level's id and field, then fetches the next level. Saving
 * and deleting both post the rebuilt list as JSON to the addOrUpdate endpoint, then post a config
 * update, and on success fire AddMateEvent and ClassNameEvent over EventBus before leaving.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.ClassNameEvent;
import com.mireto.student.entity.AddMateEvent;
import com.mireto.student.entity.BookTag;
import com.mireto.student.entity.ConfigureBook;
import com.mireto.student.entity.SubjectTag;
import com.mireto.teacher.activity.MaterialActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.view.DropDownView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The inflated view is cached in the view field and reused, and onHiddenChanged re-runs initUI
 * whenever the fragment is shown again, so each show re-reads the mode and book from the activity.
 */
public class AddMateFragment extends Fragment {

    /**
     * Cast from getActivity in onAttach, so a host that is not a MaterialActivity fails there with
     * a ClassCastException.
     */
    private MaterialActivity act;
    private View view;
    private Context mContext;

    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_right;

    private TextView tv_subject,tv_grade,tv_publish,tv_material,btnDel;

    /**
     * One drop-down per level; each gets its rows through setDatas once the matching request
     * returns.
     */
    private DropDownView subPop,graPop,pubPop,matPop;
    /**
     * Option lists for the four levels, held as CheckEntity id/name pairs; each is cleared and
     * refilled whenever its level is fetched.
     */
    private List<CheckEntity> subjects = new ArrayList<>();
    private List<CheckEntity> grades = new ArrayList<>();
    private List<CheckEntity> publishes = new ArrayList<>();
    private List<CheckEntity> materials = new ArrayList<>();

    /**
     * Current picks. Its ids go into the level queries, decide whether a drop-down pick is a
     * change, and gate the save and delete buttons, which do nothing while materialId is empty.
     */
    private SelectModel model = new SelectModel();

    /**
     * Used only in modify mode: false keeps the fields locked with delete shown, true unlocks them
     * and makes the right button save. While true, the back button leaves editing instead of
     * leaving the fragment.
     */
    private boolean canEdit;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        act = (MaterialActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and initView run only on the first call, so listeners are bound once and later
        // calls return the same view tree.
        if(view == null) {
            view = inflater.inflate(R.layout.tea_f_add_mate,container,false);

            initView();

        }

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Re-running initUI on show makes the form follow the activity's current mode and modify
        // book.
        if(!hidden) {
            initUI();
        }

    }

    /**
     * Resets the form from the activity's mode. Status 0 replaces the model, clears all four
     * fields, unlocks only subject, hides the right button and delete, and loads subjects. Any
     * other status fills all four fields and the model from getModifyModel, requests each level's
     * options and then locks the fields through initAll.
     */
    private void initUI() {

        if(act.getStatu() == 0) {//添加
            model = new SelectModel();

            tv_subject.setText("");
            tv_subject.setClickable(true);
            tv_subject.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape));
            tv_subject.setPadding(DensityUtil.dip2px(mContext,10),0,DensityUtil.dip2px(mContext,15),0);

            tv_grade.setText("");
            tv_grade.setClickable(false);
            tv_grade.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape_disable));
            tv_grade.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);

            tv_publish.setText("");
            tv_publish.setClickable(false);
            tv_publish.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape_disable));
            tv_publish.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);

            tv_material.setText("");
            tv_material.setClickable(false);
            tv_material.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape_disable));
            tv_material.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);

            tv_right.setText("确定");
            tv_right.setVisibility(View.INVISIBLE);
            btnDel.setVisibility(View.GONE);

            // Flag 1 loads subjects, which pass through filterSubject before reaching the
            // drop-down.
            initDatas(1);
        } else {//修改
            // Each initDatas call is asynchronous but builds its URL immediately from the model,
            // so every call follows the lines that set the ids its query needs: grades use the
            // subject id set just before, publishers the grade id, materials the publisher id.
            ConfigureBook book = act.getModifyModel();
            // A book missing any tag throws a NullPointerException on its getter; the catch prints
            // it and leaves that field and the later ones unset, while the fields filled before it
            // stay.
            try {
                // The subject list loaded here drops every subject already in the activity's list,
                // including the subject of the book being modified.
                initDatas(1);
                tv_subject.setText(book.getSubjectTag().getName());
                model.setSujectId(book.getSubjectTag().getId());
                model.setSujectName(book.getSubjectTag().getName());

                initDatas(2);
                tv_grade.setText(book.getClassTag().getName());
                model.setGradeId(book.getClassTag().getId());
                
                initDatas(3);
                tv_publish.setText(book.getPublisherTag().getName());
                model.setPublishId(book.getPublisherTag().getId());
                
                initDatas(4);
                tv_material.setText(book.getBookTag().getName());
                model.setMaterialId(book.getBookTag().getId());
                model.setMaterialName(book.getBookTag().getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Modify mode always reopens read-only; the first tap on the right button switches to
            // editing.
            canEdit = false;
            tv_right.setText("编辑");
            tv_right.setVisibility(View.VISIBLE);
            
            initAll();
        }

    }
    
    /**
     * Binds the header and the four fields, builds the drop-downs with the theme's highlight
     * color, then binds listeners and resets the form. Runs once, from the first onCreateView.
     */
    private void initView() {

        ll_headview = view.findViewById(R.id.edu_f_change_book_head);
        TextView title = ll_headview.findViewById(R.id.edu_v_headview_title);
        title.setText("添加教材");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);

        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);

        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        // Only index 0, colorPrimary, is read; 0xFF00FF00 is the fallback when the attribute does
        // not resolve. The TypedArray is recycled right after reading.
        TypedArray ta = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary,R.attr.appbglight});
        int hightColor = ta.getColor(0,0xFF00FF00);
        ta.recycle();

        tv_subject = view.findViewById(R.id.edu_f_add_collect_subject);
        subPop = new DropDownView(act,subjects,hightColor);

        tv_grade = view.findViewById(R.id.edu_f_add_collect_grade);
        // Each DropDownView starts out with the subjects list; the grade, publisher and material
        // drop-downs get their own lists through setDatas when their requests return.
        graPop = new DropDownView(act,subjects,hightColor);

        tv_publish = view.findViewById(R.id.edu_f_add_collect_publish);
        pubPop = new DropDownView(act,subjects,hightColor);

        tv_material = view.findViewById(R.id.edu_f_add_collect_material);
        matPop = new DropDownView(act,subjects,hightColor);

        btnDel = view.findViewById(R.id.edu_f_del_collect_btn);
        btnDel.setVisibility(View.GONE);

        // Listeners are bound once here; initUI only changes state and views, so it can run again
        // on every show.
        setClick();
        
        initUI();
	    
    }

    /**
     * Loads one level's options: flag 1 subjects, 2 grades, 3 publishers, 4 materials, each query
     * holding the ids of all higher levels from the model. With no network it only toasts, leaving
     * that drop-down's rows as they were.
     */
    private void initDatas(final int flag) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // Ids are joined into the query as raw strings, so an unset null id appears as the text
        // null and a cleared id as an empty value. Example: subject s1 and grade g2 give a flag 3
        // query of subjectIds=s1&gradeIds=g2.
        String url = "";
        if(flag == 1) {
            url = "https://www.edu-app.example/api/tag/getBooks?type=科目";
        } else if(flag == 2) {
            url = "https://www.edu-app.example/api/tag/getBooks?type=年级&subjectIds="+model.getSujectId();
        } else if(flag == 3) {
            url = "https://www.edu-app.example/api/tag/getBooks?type=出版社&subjectIds="+model.getSujectId()+"&gradeIds="+model.getGradeId();
        } else if(flag == 4) {
            url = "https://www.edu-app.example/api/tag/getBooks?type=教材&subjectIds="+model.getSujectId()+"&gradeIds="+model.getGradeId()+"&publisherIds="+model.getPublishId();
        }
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();

                        // A true result from checkError ends the callback, as do an empty body and
                        // a null parse, each leaving the option list unchanged.
                        boolean error = ConnectUtil.checkError(mContext,json,"请求失败");
                        if(error) {
                            return;
                        }

                        if(TextUtils.isEmpty(json)) {
                            return;
                        }

                        // The body is parsed as an array of BookContent, of which only id and name
                        // are kept.
                        List<BookContent> mDatas = Convert.jsonToList(json,BookContent[].class);
                        if(mDatas == null) {
                            return;
                        }
                        if(flag == 1) {
                            filterSubject(mDatas);
                        } else if(flag == 2) {
                            // Cleared before refilling, so a repeat fetch replaces the rows rather
                            // than appending; the same list instance is then handed to the
                            // drop-down.
                            grades.clear();
                            for(BookContent child : mDatas) {
                                grades.add(new CheckEntity(child.getId(),child.getName()));
                            }

                            graPop.setDatas(grades);
                        } else if(flag == 3) {
                            publishes.clear();
                            for(BookContent child : mDatas) {
                                publishes.add(new CheckEntity(child.getId(),child.getName()));
                            }

                            pubPop.setDatas(publishes);
                        } else if(flag == 4) {
                            materials.clear();
                            for(BookContent child : mDatas) {
                                materials.add(new CheckEntity(child.getId(),child.getName()));
                            }

                            matPop.setDatas(materials);
                        }
                    }
                });
    }
    
    /**
     * Offers only subjects the teacher has not configured yet: a subject is dropped when its id
     * equals the subject tag id of any book in the activity's list. Example: configured books with
     * subject ids a and b and a response of a, b, c leave only c. A null or empty list lets every
     * subject through, and books without a subject tag are skipped.
     */
    private void filterSubject(List<BookContent> mDatas) {
        subjects.clear();

        List<ConfigureBook> configureBookList = act.getMylist();
        for(BookContent child : mDatas) {
            boolean canAdd = true;
            if(configureBookList != null && !configureBookList.isEmpty()) {
                for(ConfigureBook book : configureBookList) {
                    SubjectTag subjectTag = book.getSubjectTag();
                    if(subjectTag != null && TextUtils.equals(child.getId(),subjectTag.getId())) {
                        canAdd = false;
                    }
                }
            }
            if(canAdd) {
                subjects.add(new CheckEntity(child.getId(),child.getName()));
            }
        }

        subPop.setDatas(subjects);
    }

    /**
     * Applies canEdit to all four fields at once, unlike the pick handlers, which unlock one level
     * at a time, so during editing any level can be reopened directly. Right button text and
     * delete visibility follow the same flag: delete shows only while locked.
     */
    private void initAll() {
        tv_subject.setClickable(canEdit);
        tv_grade.setClickable(canEdit);
        tv_publish.setClickable(canEdit);
        tv_material.setClickable(canEdit);

        if(canEdit) {
            tv_subject.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape));
            tv_grade.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape));
            tv_publish.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape));
            tv_material.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape));

            tv_right.setText("保存");
            btnDel.setVisibility(View.GONE);
        } else {
            tv_subject.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape_disable));
            tv_grade.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape_disable));
            tv_publish.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape_disable));
            tv_material.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape_disable));
            tv_right.setText("编辑");
            btnDel.setVisibility(View.VISIBLE);
        }

        // Every field ends with 10dp left and no right padding, whatever padding a pick handler
        // had set.
        tv_subject.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);
        tv_grade.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);
        tv_publish.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);
        tv_material.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling an edit only relocks the fields; the model keeps whatever was picked
                // during editing.
                if(canEdit) {
                    canEdit = false;

                    initAll();
                } else {
                    // Outside editing, back hands control to the activity's fragment 1.
                    act.switchFragment(1);
                }
            }
        });
        
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add mode saves straight away; an empty material id means no material is picked
                // yet, so the tap is ignored.
                if(act.getStatu() == 0) {//添加
                    if(TextUtils.isEmpty(model.getMaterialId())) {
                        return;
                    }
                    
                    // wrapJson returns an empty string when the activity list is null, and that
                    // empty string is still posted.
                    String ss = wrapJson();
                    
                    addMate(ss);
                } else if(act.getStatu() == 1) {//修改
                    // In modify mode the first tap unlocks the fields and the second, with a
                    // material picked, saves.
                    if(!canEdit) {
                        canEdit = true;

                        initAll();
                    } else {
                        if(TextUtils.isEmpty(model.getMaterialId())) {
                            return;
                        }

                        String ss = wrapJson();

                        addMate(ss);
                    }
                }

            }
        });
        
        tv_subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pick callback is replaced on every tap, so it always acts on the current
                // model.
                subPop.showAsDropDown(view);

                subPop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity entity) {

                        // Re-picking the current subject returns early, keeping the lower picks
                        // and their option lists.
                        if(TextUtils.equals(model.getSujectId(),entity.getId())) {
                            return;
                        }

                        // A new subject invalidates everything below it: lower ids and fields are
                        // cleared, grade alone is unlocked, publisher and material are locked, and
                        // the right button hides until a new material is picked. Material name is
                        // cleared with its id because wrapJson sends both.
                        tv_grade.setText("");
                        model.setGradeId("");
                        tv_grade.setClickable(true);
                        tv_grade.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape));
                        tv_grade.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);

                        tv_publish.setText("");
                        model.setPublishId("");
                        tv_publish.setClickable(false);
                        tv_publish.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape_disable));
                        tv_publish.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);

                        tv_material.setText("");
                        model.setMaterialId("");
                        model.setMaterialName("");

                        tv_material.setClickable(false);
                        tv_material.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape_disable));
                        tv_material.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);

                        tv_right.setVisibility(View.INVISIBLE);

                        tv_subject.setText(entity.getName());
                        model.setSujectId(entity.getId());
                        model.setSujectName(entity.getName());
                        // Runs after the new subject id is stored, since the grade query reads it.
                        initDatas(2);
                    }
                });
            }
        });
        
        tv_grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                graPop.showAsDropDown(view);

                graPop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity entity) {
                        // Only the grade id is stored; its name lives only in the field, as
                        // wrapJson sends just subject and material tags.
                        if(TextUtils.equals(model.getGradeId(),entity.getId())) {
                            return;
                        }

                        // A new grade clears publisher and material, unlocks publisher alone and
                        // hides the right button again.
                        tv_publish.setText("");
                        model.setPublishId("");
                        tv_publish.setClickable(true);
                        tv_publish.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape));
                        tv_publish.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);

                        tv_material.setText("");
                        model.setMaterialId("");
                        model.setMaterialName("");

                        tv_material.setClickable(false);
                        tv_material.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape_disable));
                        tv_material.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);

                        tv_right.setVisibility(View.INVISIBLE);
						
                        tv_grade.setPadding(DensityUtil.dip2px(mContext,10),0,DensityUtil.dip2px(mContext,15),0);

                        tv_grade.setText(entity.getName());
                        model.setGradeId(entity.getId());
                        // Runs after the grade id is stored, so the publisher query carries the
                        // new grade.
                        initDatas(3);
                    }
                });

            }
        });
        
        tv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pubPop.showAsDropDown(view);

                pubPop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity entity) {
                        // Re-picking the same publisher keeps the chosen material.
                        if(TextUtils.equals(model.getPublishId(),entity.getId())) {
                            return;
                        }
                        
                        // A new publisher clears the material pick and unlocks the material field
                        // for the list fetched next.
                        tv_material.setText("");
                        model.setMaterialId("");
                        model.setMaterialName("");
                        tv_material.setClickable(true);
                        tv_material.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_tipspriceshape));
                        tv_material.setPadding(DensityUtil.dip2px(mContext,10),0,0,0);

                        tv_right.setVisibility(View.INVISIBLE);
                        
                        tv_publish.setPadding(DensityUtil.dip2px(mContext,10),0,DensityUtil.dip2px(mContext,15),0);
                        tv_publish.setText(entity.getName());

                        model.setPublishId(entity.getId());
                        // Runs after the publisher id is stored, so the material query carries all
                        // three higher ids.
                        initDatas(4);
                    }
                });
            }
        });
        
        tv_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                matPop.showAsDropDown(view);

                matPop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity entity) {
                        // Picks with an empty name are ignored. A valid pick has no same-id check,
                        // and in add mode it is what reveals the right button.
                        if(!TextUtils.isEmpty(entity.getName())) {
                            tv_material.setPadding(DensityUtil.dip2px(mContext,10),0,DensityUtil.dip2px(mContext,15),0);
                            tv_material.setText(entity.getName());
                            model.setMaterialId(entity.getId());
                            model.setMaterialName(entity.getName());

                            tv_right.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        });
        
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete is visible only in locked modify mode, where materialId holds the book
                // being modified, so that book is removed and the remaining list is saved through
                // the same addMate path.
                if(TextUtils.isEmpty(model.getMaterialId())) {
                    return;
                }
                
                String ss = delJson();
                addMate(ss);
                
            }
        });
    }

    /**
     * Builds the list to save; null activity list yields an empty string. Every configured book
     * needs non-null subject and book tags, otherwise a NullPointerException is thrown here.
     */
    private String wrapJson() {
        String json ;

        List<ConfigureBook> configureBookList = act.getMylist();
        if(configureBookList == null) {
            return "";
        }

        // Every configured book is rebuilt from its subject and book tags alone, so no other
        // fields are sent. The entry whose book id matches the selection is dropped and the
        // selection is appended last, so saving an already configured material replaces it instead
        // of duplicating it. In modify mode the book being edited is dropped too, so the selection
        // replaces it. Example: configured [B, A] and selecting B gives [A, B]; selecting C
        // gives [B, A, C], or [A, C] when B is being edited.
        List<ConfigureBook> mList = new ArrayList<>();
        for(ConfigureBook child : configureBookList) {
            ConfigureBook cc = new ConfigureBook();
            cc.setSubjectTag(new SubjectTag(child.getSubjectTag().getId(),child.getSubjectTag().getName()));
            cc.setBookTag(new BookTag(child.getBookTag().getId(),child.getBookTag().getName()));

            if(!TextUtils.equals(child.getBookTag().getId(),model.getMaterialId())
                    && !(act.getStatu() == 1 && TextUtils.equals(child.getBookTag().getId(),act.getModifyModel().getBookTag().getId()))) {
                mList.add(cc);
            }
        }

        // The new entry carries only the subject and material ids and names, taken from the model.
        ConfigureBook child = new ConfigureBook();
        child.setSubjectTag(new SubjectTag(model.getSujectId(),model.getSujectName()));
        child.setBookTag(new BookTag(model.getMaterialId(),model.getMaterialName()));

        mList.add(child);

        // HTML escaping is off so characters such as <, >, & and = in tag names are written as-is
        // instead of as unicode escapes.
        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        json = gs.toJson(mList);
        return json;
    }

    /**
     * Same rebuild as wrapJson with no appended selection: every entry whose book id equals the
     * selected material is dropped. Example: configured [A, B, C] with B selected gives [A, C]; if
     * nothing matches, the list is sent unchanged.
     */
    private String delJson() {
        String json ;

        List<ConfigureBook> configureBookList = act.getMylist();
        if(configureBookList == null) {
            return "";
        }

        List<ConfigureBook> mList = new ArrayList<>();
        for(ConfigureBook child : configureBookList) {
            ConfigureBook cc = new ConfigureBook();
            cc.setSubjectTag(new SubjectTag(child.getSubjectTag().getId(),child.getSubjectTag().getName()));
            cc.setBookTag(new BookTag(child.getBookTag().getId(),child.getBookTag().getName()));

            if(!TextUtils.equals(child.getBookTag().getId(),model.getMaterialId())) {
                mList.add(cc);
            }
        }

        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        json = gs.toJson(mList);
        return json;
    }

    /**
     * Posts the complete list as the books form field, so saving and deleting share this call.
     * Only a parsed status of 200 chains to setConfig; any other result leaves the fragment as it
     * is.
     */
    private void addMate(String json) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-app.example/api/personal/subject/addOrUpdate";

        HttpParams params = new HttpParams();
        params.put("books", json);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();

                        boolean error = ConnectUtil.checkError(mContext,json,"请求失败");
                        if(error) {
                            return;
                        }

                        CommonResult commonResult = Convert.fromJson(json,CommonResult.class);

                        if(commonResult!=null && commonResult.getStatus() == 200) {
                            // The config update runs only after the book list is accepted, so the
                            // two requests happen in order.
                            setConfig("1");
                        }
                    }
                });

    }

    /**
     * Posts enName book with the given value; the only caller passes 1. On status 200 it toasts,
     * posts the two events and returns to fragment 1.
     */
    private void setConfig(String value) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-app.example/api/personal/config/update";

        HttpParams params = new HttpParams();
        params.put("enName", "book");
        params.put("value", value);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();

                        boolean error = ConnectUtil.checkError(mContext,json,"请求失败");
                        if(error) {
                            return;
                        }

                        CommonResult commonResult = Convert.fromJson(json,CommonResult.class);

                        if(commonResult!=null && commonResult.getStatus() == 200) {

                            ToastUtil.showShortToast("配置成功");
                            // Both events go on the default EventBus to whatever subscribers are
                            // registered, before the fragment switch.
                            EventBus.getDefault().post(new AddMateEvent(true));
                            EventBus.getDefault().post(new ClassNameEvent(""));
                            act.switchFragment(1);
                        }
                    }
                });

    }

    /**
     * Holds the ids of the four levels plus the subject and material names, which are the only
     * names wrapJson needs; grade and publisher names are shown in their fields but not stored.
     */
    class SelectModel implements Serializable {
        private static final long serialVersionUID = -591437491544195156L;
        private String sujectId;
        private String gradeId;
        private String publishId;
        private String materialId;

        private String sujectName;
        private String materialName;

        public String getSujectId() {
            return sujectId;
        }

        public void setSujectId(String sujectId) {
            this.sujectId = sujectId;
        }

        public String getGradeId() {
            return gradeId;
        }

        public void setGradeId(String gradeId) {
            this.gradeId = gradeId;
        }

        public String getPublishId() {
            return publishId;
        }

        public void setPublishId(String publishId) {
            this.publishId = publishId;
        }

        public String getMaterialId() {
            return materialId;
        }

        public void setMaterialId(String materialId) {
            this.materialId = materialId;
        }

        public String getSujectName() {
            return sujectName;
        }

        public void setSujectName(String sujectName) {
            this.sujectName = sujectName;
        }

        public String getMaterialName() {
            return materialName;
        }

        public void setMaterialName(String materialName) {
            this.materialName = materialName;
        }
    }
}
