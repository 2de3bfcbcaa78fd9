/*
 * Runs two checks on a category tile. The first is that the sub-item grid places its children row
 * by row. The second is that filling the tile from an adapter whose first sub view is null still
 * fills the grid. The grid's row count comes from the static defaultRows, which is in effect when
 * the grid is constructed.
 */
package com.qq.reader.view.classifyview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.view.classifyview.simple.PrimitiveSimpleAdapter;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A shelf category's grid of sub items: the cells sit row by row, and a missing sub view leaves no gap. */
@RunWith(RobolectricTestRunner.class)
public class QRBookCategoryLayoutTest {

    @Test
    public void aGridOfThreeRowsAndTwoColumnsPutsTheThirdItemInTheSecondRow() {
        Context context = RuntimeEnvironment.getApplication();
        int rows = QRBookCategoryGridLayout.defaultRows;
        // The static is changed only around the constructor and restored in finally, so other
        // tests and the grid built in the second test see the original value.
        QRBookCategoryGridLayout.defaultRows = 3;
        QRBookCategoryGridLayout grid;
        try {
            grid = new QRBookCategoryGridLayout(context);
        } finally {
            QRBookCategoryGridLayout.defaultRows = rows;
        }
        for (int i = 0; i < 6; i++) {
            grid.addView(new View(context));
        }
        grid.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 200, 300);

        // With 3 rows in 300 px each row is 100 px tall. Child 2 is in row 2 / 2 = 1 and column 2
        // % 2 = 0, so its left is 0 and its top is 100. Child 5 is in row 2, so its top is 200.
        assertEquals(0, grid.getChildAt(2).getLeft());
        assertEquals(100, grid.getChildAt(2).getTop());
        assertEquals(200, grid.getChildAt(5).getTop());
    }

    @Test
    public void aMissingFirstSubViewStillFillsTheGrid() {
        Context context = RuntimeEnvironment.getApplication();
        QRBookCategoryLayout category = new QRBookCategoryLayout(context);
        // The tile gets children with the background, left part, book name and grid ids, so
        // fillItems finds the views it fills.
        View background = new View(context);
        background.setId(R.id.qr_category_bg);
        category.addView(background);
        View leftPart = new View(context);
        leftPart.setId(R.id.bookshelf_left_part);
        category.addView(leftPart);
        TextView name = new TextView(context);
        name.setId(R.id.bookshelf_bookname);
        category.addView(name);
        QRBookCategoryGridLayout grid = new QRBookCategoryGridLayout(context);
        grid.setId(R.id.qr_book_category_grid_layout);
        category.addView(grid);

        final View second = new View(context);
        final View third = new View(context);
        category.setAdapter(new PrimitiveSimpleAdapter<Object, PrimitiveSimpleAdapter.ViewHolder>() {
            @Override
            public View getSubView(ViewGroup parent, View convertView, int parentPosition, int childPosition) {
                // Sub view 0 is null; 1 and 2 are the two views the assertions look for.
                return childPosition == 0 ? null : childPosition == 1 ? second : third;
            }

            @Override
            protected PrimitiveSimpleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            protected int getGroupCount() {
                return 1;
            }

            @Override
            protected int getSubItemCount(int parentPosition) {
                return 3;
            }

            @Override
            protected Object getGroupItem(int parentPosition) {
                return null;
            }
        });

        category.fillItems(0, 3);

        // The grid still ends with rows times columns children, and the two real sub views move up
        // to cells 0 and 1 instead of leaving cell 0 empty.
        assertEquals(QRBookCategoryGridLayout.defaultRows * QRBookCategoryGridLayout.defaultColumns, grid.getChildCount());
        assertEquals(second, grid.getChildAt(0));
        assertEquals(third, grid.getChildAt(1));
    }
}
