/*
 * A dialog built through its Builder, which collects a title, a message and up to two button texts
 * with their listeners. create() sets dialog_message as the content, fills in the title and
 * message, and wires each button. A button whose text was never given is hidden. A click is passed
 * to its listener together with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, so one shared
 * listener can tell the buttons apart.
 */
package com.galsatra.licai.basic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galsatra.licai.R;

/**
 * A title, a message and one or two buttons. The button listeners dismiss the dialog themselves.
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context) {
        super(context);
    }

    /**
     * Holds the settings until create(); each setter returns the builder, so calls can be chained.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public MessageDialog create() {
            final MessageDialog dialog = new MessageDialog(context);
            // This must come before setContentView, because the platform rejects window feature
            // requests once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_message);
            ((TextView) dialog.findViewById(R.id.message_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.message_text)).setText(message);
            bind(dialog, (TextView) dialog.findViewById(R.id.message_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (TextView) dialog.findViewById(R.id.message_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /** Shows the button only when it was set, and passes clicks on with the dialog. */
        private void bind(final MessageDialog dialog, TextView button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            // GONE rather than INVISIBLE, so a missing button takes no space in the layout.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gives the listener the same dialog-and-button pair a platform dialog's
                    // listener receives.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
