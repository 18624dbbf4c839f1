/*
 * Shows the steps of a refund as a vertical timeline, one row per RefundProcess, with connecting
 * lines above and below each point. The nested RefundStatus enum maps a status code to a display
 * label and an icon by indexing parallel arrays with its type number, which matches its
 * declaration order, 0 to 4. setData swaps in a new list and notifies observers; getView then
 * matches each row's refund_status against the enum's English codes to pick the label view, text,
 * color and icon, and formats create_time through Utils2.getDateFromUTC.
 */
package com.bellebex.yacapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.RefundProcess;
import com.bellebex.yacapp.utils.Utils2;

import java.util.ArrayList;
import java.util.List;

public class RefundProcessAdapter extends BaseAdapter {
    private Context mContext;

    private List<RefundProcess> mList;

    public static enum RefundStatus {
        normal(0), applaying(1), processing(2), completed(3), canceled(4);

        /**
         * The arrays are instance fields, so each constant holds its own copy; all three must stay
         * in the same order as the constructor numbers, e.g. completed(3) reads typeValue_en[3],
         * which is "completed".
         */
        private String[] typeValue_en = {"normal", "applaying", "processing", "completed", "canceled"};

        private String[] typeValue_cn = {"正常", "退款已申请", "审核通过，退款中", "退款完成", "退款失败"};
        /**
         * normal and applaying share the refund_applaying drawable.
         */
        private int[] img = {R.drawable.refund_applaying, R.drawable.refund_applaying, R.drawable.refund_processing, R.drawable.refund_completed, R.drawable.refund_canceled};

        private int type;

        RefundStatus(int type) {
            this.type = type;
        }

        /**
         * Returns the English code that getView compares with RefundProcess.getRefund_status().
         */
        public String toSting() {
            return typeValue_en[type];
        }

        /**
         * Returns the display label shown in the row for this status.
         */
        public String toValue() {
            return typeValue_cn[type];
        }

        public int getIcon() {
            return img[type];
        }
    }

    public RefundProcessAdapter(Context mContext) {
        this.mContext = mContext;
        this.mList = new ArrayList<RefundProcess>();
    }

    /**
     * Takes the caller's list reference and calls notifyDataSetChanged so the timeline redraws at
     * once.
     */
    public void setData(List<RefundProcess> data) {
        this.mList = new ArrayList<RefundProcess>();
        this.mList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int id) {
        // The position serves as the row id.
        return id;
    }

    @Override
    public Object getItem(int id) {
        return this.mList.get(id);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Row row = null;
        // A fresh row gets its Row holder tagged on; a recycled one reuses the cached views.
        if (view == null) {
            row = new Row();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_refund_process_flow, null);

            row.process_tv = (TextView) view.findViewById(R.id.refund_name_tv);
            row.process_tv2 = (TextView) view.findViewById(R.id.refund_name2_tv);
            row.hint = (TextView) view.findViewById(R.id.refund_hint_tv);
            row.time = (TextView) view.findViewById(R.id.refund_time_tv);
            row.icon = (ImageView) view.findViewById(R.id.refund_point_img);
            row.upLine = view.findViewById(R.id.refund_up_line_view);
            row.downLine = view.findViewById(R.id.refund_down_line_view);
            view.setTag(row);
        } else {
            row = (Row) view.getTag();
        }
        //第一个与最后一个不显示横线
        row.downLine.setVisibility(View.VISIBLE);
        // Both lines are reset to visible first because a recycled row may have hidden one; then
        // with three steps, row 0 hides its up line, row 2 its down line and row 1 keeps both,
        // while a single step hides both.
        row.upLine.setVisibility(View.VISIBLE);
        if (position == 0) {
            row.upLine.setVisibility(View.GONE);
        }
        if (position == mList.size() - 1) {
            row.downLine.setVisibility(View.GONE);
        }
        RefundProcess refund = mList.get(position);
        // The status is compared with equals on this value, so it must be non-null; "normal" or
        // any code outside the four checked ones matches no branch and leaves the icon and labels
        // as a recycled row last set them.
        String status = refund.getRefund_status();

        // Only the applied state uses process_tv with the hint shown; the later states switch to
        // process_tv2 and color it black for processing, yac_green for completed and red for
        // canceled.
        if (status.equals(RefundStatus.applaying.toSting())) {
            row.icon.setImageResource(RefundStatus.applaying.getIcon());
            row.process_tv.setVisibility(View.VISIBLE);
            row.hint.setVisibility(View.VISIBLE);
            row.process_tv2.setVisibility(View.GONE);
            row.process_tv.setText(RefundStatus.applaying.toValue());
        } else if (status.equals(RefundStatus.processing.toSting())) {
            row.icon.setImageResource(RefundStatus.processing.getIcon());
            row.process_tv.setVisibility(View.GONE);
            row.hint.setVisibility(View.GONE);
            row.process_tv2.setVisibility(View.VISIBLE);
            row.process_tv2.setText(RefundStatus.processing.toValue());
            row.process_tv2.setTextColor(Color.BLACK);
        } else if (status.equals(RefundStatus.completed.toSting())) {
            row.icon.setImageResource(RefundStatus.completed.getIcon());
            row.process_tv.setVisibility(View.GONE);
            row.hint.setVisibility(View.GONE);
            row.process_tv2.setVisibility(View.VISIBLE);
            row.process_tv2.setText(RefundStatus.completed.toValue());
            row.process_tv2.setTextColor(mContext.getResources().getColor(R.color.yac_green));
        } else if (status.equals(RefundStatus.canceled.toSting())) {
            row.icon.setImageResource(RefundStatus.canceled.getIcon());
            row.process_tv.setVisibility(View.GONE);
            row.hint.setVisibility(View.GONE);
            row.process_tv2.setVisibility(View.VISIBLE);
            row.process_tv2.setText(RefundStatus.canceled.toValue());
            row.process_tv2.setTextColor(Color.RED);
        }
        // An empty or null create time leaves the time view's text untouched.
        if (!TextUtils.isEmpty(refund.getCreate_time())) {
            String[] times = Utils2.getDateFromUTC(refund.getCreate_time());
            // Only a two-part result is shown, as the second part, a space, then the first part;
            // any other result leaves the time text as it was.
            if (times != null && times.length == 2) {
                row.time.setText(times[1] + " " + times[0]);
            }
        }
        return view;
    }

    /**
     * Caches the row's child views, including the two connector lines, so each bind skips the id
     * lookups.
     */
    class Row {
        TextView process_tv, process_tv2, hint, time;
        ImageView icon;
        View upLine, downLine;
    }
}
