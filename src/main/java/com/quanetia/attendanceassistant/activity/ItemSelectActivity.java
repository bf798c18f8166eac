/*
 * setValue builds a list of ChoiceItem rows for the mode, finds the row whose value matches the
 * value passed in, and hands both to ItemChoiceAdapter. When the save button in the right layout
 * is tapped, onClick returns the selected row's value and finishes. mResultKey links the two
 * steps: it is the key read for the current value and the key written with the result.
 */
package com.quanetia.attendanceassistant.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quanetia.android.framework.base.BaseActivity;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.adapter.ItemChoiceAdapter;
import com.quanetia.attendanceassistant.entity.BaseScheduleItem;
import com.quanetia.attendanceassistant.entity.ScheduleShift;
import com.quanetia.attendanceassistant.utils.ParamsSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Single choice for AttRuleActivity. Mode 1 chooses the order type (by department or by person)
 * and returns its index under "ArrayFuction"; mode 2 chooses the default shift among those passed
 * under AttRuleActivity.SHIFTLIST and returns its id under "DefaultWorkNumber". The current value
 * comes in under the same key and starts selected.
 */
public class ItemSelectActivity extends BaseActivity implements View.OnClickListener {

    private static final String KEY_MODE = "mode";
    private static final String KEY_ORDER_TYPE = "ArrayFuction";
    private static final String KEY_DEFAULT_SHIFT = "DefaultWorkNumber";

    private RecyclerView mRecyclerView;

    private ItemChoiceAdapter<ChoiceItem> mAdapter;

    private String mResultKey;

    @Override
    protected int loadLayout() {
        return R.layout.activity_item_select;
    }

    @Override
    protected void setView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.item_select_list);
    }

    @Override
    protected void setValue() {
        setIsShowWarnText(false);
        setRightLayout(R.string.str_save);
        Intent intent = getIntent();
        List<ChoiceItem> list = new ArrayList<>();
        // Any mode other than 2, including a missing extra (which reads as 1), shows the
        // order-type list.
        if (intent.getIntExtra(KEY_MODE, 1) == 2) {
            setTitleAndReturnText(R.string.item_select_default_shift, R.string.AttendanceRule);
            mResultKey = KEY_DEFAULT_SHIFT;
            List<ScheduleShift> shifts = (List<ScheduleShift>) intent.getSerializableExtra(AttRuleActivity.SHIFTLIST);
            // Without the extra the list stays empty, so nothing can be selected or returned.
            if (shifts != null) {
                for (ScheduleShift shift : shifts) {
                    list.add(new ChoiceItem(shift.getName(), (int) shift.getShiftId()));
                }
            }
        } else {
            setTitleAndReturnText(R.string.item_select_order_type, R.string.AttendanceRule);
            mResultKey = KEY_ORDER_TYPE;
            for (int i = 0; i < ParamsSetting.ARRAY_FUNCTION.length; i++) {
                // Each value is the entry's index in ARRAY_FUNCTION, so a returned 1 means the
                // second entry.
                list.add(new ChoiceItem(getString(ParamsSetting.ARRAY_FUNCTION[i]), i));
            }
        }
        // A missing extra reads as 0. In order-type mode that selects the first row.
        int current = intent.getIntExtra(mResultKey, 0);
        // A value that no row holds leaves nothing selected (a position past the end).
        int selected = list.size();
        // The loop does not break, so when values repeat the last match wins. For example, values
        // 3, 5, 3 with current 3 select position 2.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).value == current) {
                selected = i;
            }
        }
        mAdapter = new ItemChoiceAdapter<>(this);
        mAdapter.setList(list);
        mAdapter.setSelect(selected);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.right_layout) {
            ChoiceItem item = mAdapter.getSelectItem();
            // When no item comes back, the screen finishes without setResult, so the caller sees
            // RESULT_CANCELED.
            if (item != null) {
                Intent data = new Intent();
                data.putExtra(mResultKey, item.value);
                setResult(RESULT_OK, data);
            }
            finish();
        }
    }

    /**
     * One row: the text shown and the value returned.
     */
    static class ChoiceItem extends BaseScheduleItem {

        private String name;

        /**
         * The activity reads this field directly both to find the current row and to build the
         * result.
         */
        private final int value;

        ChoiceItem(String name, int value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }
    }
}
