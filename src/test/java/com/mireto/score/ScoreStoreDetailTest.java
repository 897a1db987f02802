/*
 * Robolectric tests of the goods detail screen. Each case parses a goods object with Gson, passes
 * it as the "detail" extra and builds the activity, then idles the main looper before reading
 * views. The first case expects the points line to show and the exchange button to swap the bottom
 * bar for the confirm panel. The second expects sold-out and withdrawn goods to get the same
 * sold-out text on a button that cannot be clicked.
 */
package com.mireto.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mireto.R;
import com.mireto.score.vo.StoreList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A goods page opened from the store list: exchange is offered only while the goods are on sale and in stock. */
@RunWith(RobolectricTestRunner.class)
public class ScoreStoreDetailTest {

    /**
     * Callers pass only the status and goodsNum fragment, which is spliced into a fixed object.
     * Gson's fromJson parses leniently, so the unquoted keys and single quotes are accepted.
     * Example: open("status:0,goodsNum:2") gives goods g1 costing 30 points with two left.
     */
    private ScoreStoreDetail open(String goods) {
        StoreList.List data = new Gson().fromJson("{id:'g1',name:'笔记本',exchangePointNum:30,images:[],"
                + "dept:{name:'文具店',address:'一号路',contact:'123'}," + goods + "}", StoreList.List.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreStoreDetail.class).putExtra("detail", data);
        ScoreStoreDetail act = Robolectric.buildActivity(ScoreStoreDetail.class, intent).setup().get();
        // Idling runs work posted during setup, so the views reflect the goods before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    @Test
    public void inStockGoodsOpenTheConfirmPanel() {
        ScoreStoreDetail act = open("status:0,goodsNum:2");
        assertEquals("兑换云朵： 30", ((TextView) act.findViewById(R.id.tv_exchange_confirm_info_point_num)).getText().toString());
        assertTrue(act.findViewById(R.id.detail_b_change).isClickable());
        act.findViewById(R.id.detail_b_change).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.scoreDetail_bottom_ll_exchange_confirm).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.scoreDetail_bottom_ll_exchange).getVisibility());
    }

    @Test
    public void soldOutOrWithdrawnGoodsCannotBeExchanged() {
        // The first case fails on stock alone (status 0 but zero left); the second fails on status
        // alone (status 1 with five left).
        for (String goods : new String[] {"status:0,goodsNum:0", "status:1,goodsNum:5"}) {
            ScoreStoreDetail act = open(goods);
            Button exchange = act.findViewById(R.id.detail_b_change);
            assertEquals("该商品已售完", exchange.getText().toString());
            assertFalse(exchange.isClickable());
        }
    }
}
