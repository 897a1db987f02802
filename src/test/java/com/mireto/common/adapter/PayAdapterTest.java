/*
 * Checks the renewal-plan adapter under Robolectric. Handing it plans through setDatas marks the
 * first plan as checked and reports it to the choice callback. Each row, built the way a
 * RecyclerView would build it, shows the discount block with both prices for a plan whose two
 * prices differ and hides it where they are equal. Tapping another row moves the single choice to
 * that plan and reports it too.
 */
package com.mireto.common.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.model.EduPayModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Renewal plans: exactly one is chosen (the first at start), and a discounted plan shows both prices. */
@RunWith(RobolectricTestRunner.class)
public class PayAdapterTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Filled by the adapter's choice callback, in order: index 0 is the plan chosen by setDatas,
     * index 1 the plan chosen by the tap.
     */
    private final List<Object> chosen = new ArrayList<>();

    /**
     * Creates and binds one holder without a layout pass. The FrameLayout is only a parent for
     * inflation. The view type is asked for the position, so the holder matches that row.
     */
    private View row(PayAdapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(ctx), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void oneChoiceAtATimeAndDiscountsStrikeTheListPrice() {
        // Prices are in cents: 9900 is shown as 99.00 and 12800 as 128.00 after the currency sign,
        // as the asserts below read them.
        EduPayModel year = new EduPayModel("一年", 9900, 12800);
        EduPayModel month = new EduPayModel("一个月", 1500, 1500);
        // Starts empty, so the first choice comes from setDatas and not from the constructor.
        PayAdapter adapter = new PayAdapter(ctx, new ArrayList<EduPayModel>());
        adapter.setCallBcak(chosen::add);
        adapter.setDatas(Arrays.asList(year, month));
        assertTrue(year.isCheck());
        assertFalse(month.isCheck());
        assertSame(year, chosen.get(0));

        View yearRow = row(adapter, 0);
        assertEquals(View.VISIBLE, yearRow.findViewById(R.id.edu_i_pay_ll_youhui).getVisibility());
        assertEquals("\uffe599.00", ((TextView) yearRow.findViewById(R.id.edu_i_pay_preprice)).getText().toString());
        TextView listPrice = yearRow.findViewById(R.id.edu_i_pay_price);
        assertEquals("\uffe5128.00", listPrice.getText().toString());
        // The list price is struck through by a paint flag rather than a span, so it is read
        // through getPaintFlags.
        assertTrue((listPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        View monthRow = row(adapter, 1);
        assertEquals(View.GONE, monthRow.findViewById(R.id.edu_i_pay_ll_youhui).getVisibility());
        // A tap on the row's root view moves the choice. In the same step the year plan is
        // unchecked and the month plan is handed to the callback.
        monthRow.performClick();
        assertTrue(month.isCheck());
        assertFalse(year.isCheck());
        assertSame(month, chosen.get(1));
    }
}
