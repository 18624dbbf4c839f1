/*
 * Shows an about screen: it inflates the layout, wires one click listener to the back row and the
 * close icon, sets a fixed action bar title, and shows the app version with a "V" prefix. The back
 * row finishes only this activity, while the close icon calls the inherited closeActivities.
 */
package com.bellebex.yacapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.Utils2;

public class AboutUsActitity extends BaseActivity {

    private LinearLayout back_ll;

    private TextView actionbar_title_tv;

    /**
     * One listener serves both buttons by matching the clicked view's id; any other id does
     * nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (R.id.back_ll == view.getId()) {
                finish();
            } else if (R.id.close_img == view.getId()) {
                closeActivities();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before init, since its findViewById calls look up views in this layout.
        setContentView(R.layout.about_us_layout);
        init();
    }

    private void init() {

        back_ll = (LinearLayout)findViewById(R.id.back_ll);
        actionbar_title_tv = (TextView)findViewById(R.id.actionbar_title_tv);

        findViewById(R.id.close_img).setOnClickListener(onClickListener);

        back_ll.setVisibility(View.VISIBLE);
        back_ll.setOnClickListener(onClickListener);
        actionbar_title_tv.setText("关于我们");

        ((TextView) findViewById(R.id.version_name)).setText("V" + Utils2.getVersionName(this));

    }
}
