/*
 * Hosts the material library screens, a list (MateExFragment) and an add screen (AddMateFragment),
 * in the edu_content container. onCreate starts with the fragment named by the "fragment" extra.
 * switchFragment(int) then moves between the two with hide/show under tags "A" and "B". The
 * editing state, mylist, statu and modifyModel, is only stored here and read and written through
 * accessors.
 */
package com.mireto.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.student.entity.ConfigureBook;
import com.mireto.teacher.fragment.AddMateFragment;
import com.mireto.teacher.fragment.MateExFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材库
 */

public class MaterialActivity extends BaseActivity{

    private MateExFragment mateExFragment;
    private AddMateFragment addMateFragment;
    /**
     * The starting fragment built by loadFragment. switchFragment reuses it when its type matches,
     * so the screen already in the container is not duplicated.
     */
    Fragment changeFragment;
    /**
     * The fragment hidden on the next switch. It stays null until loadFragment sets it, and until
     * then switchFragment(int) ignores calls.
     */
    private Fragment currentFragment;

    private String frgName;

    //编辑用的数据集合
    private List<ConfigureBook> mylist = new ArrayList<>();

    //编辑状态标记
    private int statu;
    //需要修改时，取得需要修改的model
    private ConfigureBook modifyModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        loadFragment();
    }

    /**
     * Exposes the launching intent to the hosted fragments.
     */
    public Intent getDataIntent(){
        return getIntent();
    }

    /**
     * 切换fragment
     */
    public void switchFragment(int i){
        // Code 1 shows the list and code 2 shows the add screen. Other codes do nothing.
        if (currentFragment != null) {
            switch (i) {
                case 1:  //材料列表
                    if (mateExFragment == null) {
                        if (changeFragment instanceof MateExFragment) {
                            mateExFragment = (MateExFragment) changeFragment;
                        }else{
                            mateExFragment = new MateExFragment();
                        }
                    }
                    switchFragment(mateExFragment, "A");
                    break;
                case 2:   //添加材料
                    if (addMateFragment == null) {
                        if (changeFragment instanceof AddMateFragment) {
                            addMateFragment = (AddMateFragment) changeFragment;
                        }else {
                            addMateFragment = new AddMateFragment();
                        }
                    }
                    switchFragment(addMateFragment, "B");
                    break;
                default:
                    break;
            }
        }
    }

    private void loadFragment(){
        // Only the two names are recognised, and the starting fragment is built once.
        if (changeFragment == null) {
            if (TextUtils.equals(frgName, "MateExFragment")) {
                changeFragment = new MateExFragment();
                currentFragment = changeFragment;
            }else if (TextUtils.equals(frgName, "AddMateFragment")){
                changeFragment = new AddMateFragment();
                currentFragment = changeFragment;
            }
        }
        changeFragment(changeFragment);
    }

    private void changeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.edu_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void switchFragment(Fragment toFragment,String tag){
        // Shows toFragment if it is already added or its tag is found, and otherwise adds it under
        // the tag. Pending commits are flushed first, and currentFragment is updated last.
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (toFragment.isAdded() || this.getSupportFragmentManager().findFragmentByTag(tag)!= null){
            this.getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(toFragment).commitAllowingStateLoss();
        }else{
            this.getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content,toFragment,tag).commitAllowingStateLoss();
        }
        currentFragment = toFragment;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public List<ConfigureBook> getMylist() {
        return mylist;
    }

    /**
     * Replaces the list reference, so anyone holding the old list no longer sees the shared one.
     */
    public void setMylist(List<ConfigureBook> mylist) {
        this.mylist = mylist;
    }

    public ConfigureBook getModifyModel() {
        return modifyModel;
    }

    /**
     * Holds the item being modified and is returned unchanged by getModifyModel.
     */
    public void setModifyModel(ConfigureBook modifyModel) {
        this.modifyModel = modifyModel;
    }

}
