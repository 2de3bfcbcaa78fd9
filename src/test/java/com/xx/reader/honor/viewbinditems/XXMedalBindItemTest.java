/*
 * Parses a book honour page with Gson in which one medal info has an empty children list. It binds
 * an XXMedalBindItem for that data into a view inflated from the item's own layout id. It checks
 * that binding succeeds and that the honour list gets one cell.
 */
package com.xx.reader.honor.viewbinditems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.qq.reader.pageframe.CommonViewHolder;
import com.xx.reader.R;
import com.xx.reader.honor.XXBookHonorBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Book honour page: a medal whose level list comes empty still gets its cell. */
@RunWith(RobolectricTestRunner.class)
public class XXMedalBindItemTest {

    @Test
    public void medalWithNoLevelsBinds() throws Exception {
        // The page has a medal total of 0 and a single info with sort 1 and no children, the empty
        // level list under test.
        String page = "{\"data\":{\"medal\":{\"total\":0,\"infos\":[{\"sort\":1,\"children\":[]}]}}}";
        XXBookHonorBean bean = new Gson().fromJson(page, XXBookHonorBean.class);
        XXMedalBindItem item = new XXMedalBindItem(bean.getData());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View view = LayoutInflater.from(activity).inflate(item.getLayoutId(), new FrameLayout(activity), false);
        assertTrue(item.bindView(new CommonViewHolder(view), activity));
        RecyclerView list = view.findViewById(R.id.honor_list_recycler);
        // The single info yields one cell even though its level list is empty.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
