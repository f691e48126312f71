/*
 * Builds a dialog whose content view is inflated by builder(); every other method uses the views
 * that builder() finds, so builder() must be called before the setters and show(). Each button
 * setter makes its button visible and wraps the listener so the dialog closes after it runs.
 * show() works out the divider from which buttons were set, so it should come after them.
 */
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zf.iosdialog.R;

/**
 * An iOS-style alert: a title, a content view and up to two buttons. Each button runs its
 * listener and then closes the dialog.
 */
public class MyAlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private LinearLayout lLayoutContent;
    private Button btnNeg;
    private Button btnPos;
    private ImageView imgLine;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_view_alertdialog, null);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        lLayoutContent = (LinearLayout) view.findViewById(R.id.lLayout_content);
        btnNeg = (Button) view.findViewById(R.id.btn_neg);
        btnPos = (Button) view.findViewById(R.id.btn_pos);
        imgLine = (ImageView) view.findViewById(R.id.img_line);
        // A dialog theme without an action bar; the window width is then set by hand just below.
        dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(view);
        // The width is 85% of the screen width, truncated: 1080 px gives 918; the height follows
        // the content.
        dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
                WindowManager.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    public MyAlertDialog setView(View view) {
        // Appends, so calling setView twice shows both views one under the other.
        lLayoutContent.addView(view);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(btnNeg, text, listener);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btnPos, text, listener);
        return this;
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        // Visibility marks a button as set; show() reads it to decide the divider.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so a button must always be given
                // one.
                listener.onClick(v);
                // Closes after the listener, so the listener runs while the dialog is still
                // showing; no button leaves it open.
                dialog.dismiss();
            }
        });
    }

    public void show() {
        // The divider stands only between two buttons.
        imgLine.setVisibility(btnNeg.getVisibility() == View.VISIBLE && btnPos.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);
        // Button and title setters called after this still change the open dialog, but the divider
        // is decided only here.
        dialog.show();
    }
}
