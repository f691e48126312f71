/*
 * Wraps the title, back and function views of a title bar that must already be in the activity's
 * content, because the constructor looks them up by id. Create it after setContentView. The
 * getters hand out the views so callers can set text or replace the back listener.
 */
package com.galsatra.licai.basic;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galsatra.licai.R;

/**
 * The title bar (layout actionbar) inside an activity's content. The back button finishes the
 * activity unless a caller sets its own listener.
 */
public class ActionBar {
    private TextView title;
    private View back;
    private TextView function;

    public ActionBar(final Activity activity) {
        title = (TextView) activity.findViewById(R.id.title);
        back = activity.findViewById(R.id.back);
        function = (TextView) activity.findViewById(R.id.function);
        // This is the default back action; a listener set later through getBack() replaces it.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public TextView getTitle() {
        return title;
    }

    public View getBack() {
        return back;
    }

    public TextView getFunction() {
        return function;
    }
}
