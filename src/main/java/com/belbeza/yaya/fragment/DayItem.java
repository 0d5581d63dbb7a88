/*
 * Single day cell in a row of recent brushing records, built from a day label and a
 * Records.BrushInfoIn7Day entry kept as the view's tag. Index 0 is a "more" cell with an empty
 * circle, and indices 1 to 7 show the day label (7 as today, preselected) with a circle chosen by
 * the entry's morn value. check moves the selection marker and the morning or evening label within
 * the parent TableRow.
 */
package com.belbeza.yaya.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.belbeza.yaya.R;
import com.belbeza.yaya.dataapi.beans.Records;

class DayItem extends FrameLayout {
    protected int mIndex;
    protected String mDay;
    /**
     * -1 means no morning or evening choice; check sets the value on the chosen cell and resets
     * every sibling to -1.
     */
    protected int mMorn = -1;

    private ImageView imgSelected;
    private ImageView imgMorn;
    private TextView txtMorn;

    public DayItem(Context context, int index, String day, Records.BrushInfoIn7Day data) {
        super(context);
        this.setTag(data);
        mIndex = index;
        mDay = day;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.record_day_item, this, true);

        imgSelected = view.findViewById(R.id.img_selected);
        imgMorn = view.findViewById(R.id.img_morn);
        txtMorn = view.findViewById(R.id.txt_morn);
        TextView txtDay = view.findViewById(R.id.txt_day);


        txtMorn.setText("");
        imgSelected.setVisibility(View.INVISIBLE);
        if (index == 0) {
            txtDay.setText("更多");
            imgMorn.setImageResource(R.mipmap.icon_circle_null);
        } else if (index < 8) {
            if (index == 7) {
                txtDay.setText("今天");
                imgSelected.setVisibility(View.VISIBLE);
            } else {
                txtDay.setText(day);
            }
            // morn must parse to 0 to 3, because it indexes the four-entry bg_images; a
            // non-numeric value throws NumberFormatException. The index 0 branch does not read the
            // entry, and an index of 8 or more leaves the layout's default image.
            imgMorn.setImageResource(bg_images[Integer.parseInt(data.getMorn())]);
        }
    }

    private static int[] bg_images = new int[]{R.mipmap.icon_circle_null, R.mipmap.icon_circle_am, R.mipmap.icon_circle_pm, R.mipmap.icon_circle_all};

    public void check(int morn) {
        // Assumes the parent is a TableRow whose children are all DayItem cells, since each one is
        // cast.
        TableRow tableRow = (TableRow) this.getParent();
        int count = tableRow.getChildCount();
        for (int j = 0; j < count; j++) {
            DayItem col = (DayItem) tableRow.getChildAt(j);
            if (col == this) {
                col.imgSelected.setVisibility(View.VISIBLE);
            } else {
                col.imgSelected.setVisibility(View.INVISIBLE);
            }
            col.txtMorn.setText("");
            col.mMorn = -1;
        }

        mMorn = morn;
        // Only 0 and 1 set a label; any other value leaves the text empty after the reset above.
        if (mMorn == 0) {
            txtMorn.setText("早");
        } else if (mMorn == 1) {
            txtMorn.setText("晚");
        }
    }
}
