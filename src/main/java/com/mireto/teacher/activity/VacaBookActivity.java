/*
 * Shows a guide page and a book-page view in the `edu_content` container. The `"fragment"` intent
 * extra decides whether a first `GuideFragment` is placed with replace. After that,
 * `switchFragment(int)` moves between the two pages by hiding the current fragment and adding or
 * showing the other, so each page keeps its state while hidden. `currentFragment` tracks the
 * visible page. The back key returns from the book page to the guide page before it finishes the
 * activity. `bookName` is kept here for the fragments to read and set.
 */
package com.mireto.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.teacher.fragment.GuideFragment;
import com.mireto.teacher.fragment.teach.TurnBookFragment;

public class VacaBookActivity extends BaseActivity {
    /**
     * Holds the `"fragment"` extra; only the value `"GuideFragment"` makes `loadFragment` place
     * anything.
     */
    private String frgName;
    /**
     * The fragment placed by `loadFragment`; `switchFragment(int)` reuses it when it has the right
     * type, so a second instance of that page is not created.
     */
    Fragment changeFragment;
    /**
     * Stays null when nothing was loaded; `switchFragment(int)` then returns without doing
     * anything.
     */
    private Fragment currentFragment;

    private String bookName;

    private GuideFragment guideFragment;
    private TurnBookFragment turnBookFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        loadFragment();
    }

    public Intent getDataIntent(){
        return getIntent();
    }

    /**
     * Page 1 shows the guide and page 2 the book page; any other value does nothing.
     */
    public void switchFragment(int page) {
        if (currentFragment == null) {
            return;
        }
        switch (page) {
            case 1:  //教辅页面
                if (guideFragment == null) {
                    if(changeFragment instanceof GuideFragment){
                        guideFragment = (GuideFragment) changeFragment;
                    }else {
                        guideFragment = new GuideFragment();
                    }
                }
                // The tags `"A"` and `"B"` let the private `switchFragment` find an instance
                // already in the manager and show it instead of adding it again.
                switchFragment(guideFragment,"A");
                break;
            case 2:                //内页
                if (turnBookFragment == null) {
                    if(changeFragment instanceof TurnBookFragment){
                        turnBookFragment = (TurnBookFragment) changeFragment;
                    }else {
                        turnBookFragment = new TurnBookFragment();
                    }
                }
                switchFragment(turnBookFragment,"B");
                break;
        }
    }

    private void loadFragment(){
        if(changeFragment==null && TextUtils.equals(frgName,"GuideFragment")){
            changeFragment = new GuideFragment();
            currentFragment = changeFragment;
        }
        if(changeFragment!=null){
            changeFragment(changeFragment);
        }
    }

    public String getBookName() {
        return bookName;
    }

    /**
     * Strips only the last extension, for example `"unit1.pdf.txt"` gives `"unit1.pdf"`; null or a
     * name without a dot comes back unchanged.
     */
    public String getBookNameRaw(){
        if(bookName!=null && bookName.contains(".")){
            String bookn = bookName.substring(0,bookName.lastIndexOf("."));
            return bookn;
        }
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    private void changeFragment(Fragment fragment){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace empties the container first, so the loaded fragment is the only one present when
        // later hide/show switching starts.
        transaction.replace(R.id.edu_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    private void switchFragment(Fragment fragment,String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added only when neither this instance is added nor any fragment holds
        // the tag; otherwise it is shown.
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(tag)==null) {
            // Runs queued transactions before this one is committed, so earlier hide/add steps are
            // applied in order.
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content, fragment,tag).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        }
        // Updated right away, although the commit itself runs later; the next switch or back press
        // hides this fragment.
        currentFragment = fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The back key on the book page goes back to the guide page; on the guide page it
            // finishes the activity.
            if(currentFragment instanceof TurnBookFragment){
                switchFragment(1);
            }else{
                finish();
            }
            return true;
        }
        return false;
    }
}
