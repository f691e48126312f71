/*
 * Helpers that drive the app's screens from the account tests under Robolectric: starting the main
 * activity with the guide preference set, tapping views and dialog buttons, typing into fields,
 * and waiting for a dialog, a next activity or a finish. Most helpers end in AppRun.waitFor with a
 * condition, so a test goes on only once the app has reacted. The state they share is the
 * application's preferences and Robolectric's record of started activities and shown dialogs.
 */
package com.galsatra.licai.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galsatra.licai.AppRun;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Taps, typing and what the user sees (dialogs) for the account tests. */
final class Ui {

    private Ui() {
    }

    /** Starts the app with the guide already seen and earlier toasts dismissed (logged in when AppRun.registeredUser ran before). */
    static MainActivity start() {
        // commit, not apply, writes the "gui" preference at once, so it is already there when the
        // activity is built and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("gui", 0).edit().putString("gui", "1.0").commit();
        AppRun.toasts();
        return (MainActivity) AppRun.startApp();
    }

    /** Taps the view and builds the activity the tap started (null when none). */
    static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        AppRun.waitFor(() -> true);
        return AppRun.next(from);
    }

    /** Waits until the app has started an activity of this class, then builds it. */
    static Activity next(Activity from, final Class<?> cls) {
        AppRun.waitFor(() -> {
            // Peeks rather than takes the next started intent, so AppRun.next can still find it.
            // The wait ends only when that pending start names cls, e.g. LoginActivity.class.
            Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return intent != null && cls.getName().equals(intent.getComponent().getClassName());
        });
        return AppRun.next(from);
    }

    /**
     * setText replaces the whole text at once, with no key events, so text watchers on the field
     * see one change.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Unlike the dialog tap, this one does not wait afterwards, so the caller must wait for
     * whatever the click starts.
     */
    static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        AppRun.waitFor(() -> true);
    }

    /** A registered user (password "password1") who is logged out, the guide seen. */
    static void loggedOutUser(String mobile, boolean verified) {
        AppRun.registeredUser(mobile, verified);
        // Clearing the "login" preferences after registering leaves the account registered but the
        // user logged out.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().clear().commit();
    }

    /** The dialog shown last, once its message is this text. */
    static Dialog dialog(final String message) {
        // An older dialog, or one not yet showing, never matches. Only a dialog whose layout has
        // R.id.message_text can match, and its text must equal message exactly.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    /** A six-digit code other than this one. */
    static String wrong(String code) {
        // "000000" gives "111111" and any other code gives "000000", so the result never equals
        // code.
        return "000000".equals(code) ? "111111" : "000000";
    }

    /** Waits until the activity is finishing. */
    static void finished(final Activity activity) {
        AppRun.waitFor(activity::isFinishing);
    }
}
