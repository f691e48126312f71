/*
 * Helpers shared by the buy and holdings tests. They set up a funded user directly against the
 * test server, find and tap list rows by their visible text, wait for the screen another screen
 * started, and reach the latest popup or dialog. The view helpers read the live view tree, so they
 * only see rows a ListView has laid out. Callers therefore wait through AppRun.waitFor until what
 * they need appears.
 */
package com.galsatra.licai.product;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsatra.licai.AppRun;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.BankJson;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.model.JsonReData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Shared steps of the buying and holdings tests. */
final class Funds {

    private Funds() {
    }

    /**
     * A verified, logged-in user (next app start is logged in) with trade password 123456, one bound
     * ICBC card reserved to the returned mobile, and {@code amt} recharged from that card.
     */
    static String funded(String mobile, String amt) {
        AppRun.registeredUser(mobile, true);
        // The last four digits of mobile give each user its own bank mobile and card number, e.g.
        // 13900000001 gives bank mobile 13900090001 and a card ending 0001.
        String bankMobile = "1390009" + mobile.substring(7);
        String cardNo = "622202020011223" + mobile.substring(7);
        JsonReData sms = BankJson.addCardSendSMS("ICBC", cardNo, bankMobile, "1100");
        // Binding needs the refNo and smsToken from the send step and the code the server recorded
        // for the bank mobile, so the two calls run in this order; the result's default value is
        // the card id the recharge uses.
        String cardId = (String) BankJson.confirmCardBind("ICBC", cardNo, bankMobile, "1100", sms.getData("refNo"),
                sms.getData("smsToken"), AppRun.server.lastSmsCode(bankMobile), "0").getDefaultValue();
        assertTrue(UserJson.setJYPwd("123456").isSuss());
        AppRun.paidByCard("1", "", amt, cardId, bankMobile);
        return bankMobile;
    }

    /** Taps 抢购 on the product list's row of this product (tab 理财) and returns the screen it opens. */
    static Activity buyFromList(MainActivity main, String prodName) {
        main.findViewById(R.id.tab2_tv).performClick();
        // A one-element array lets the lambda hand back the row it found.
        View[] row = new View[1];
        AppRun.waitFor(() -> {
            // The list is looked up again on each poll because the tab's views may not exist yet;
            // row() returns null for a missing list.
            ListView list = main.findViewById(R.id.rotate_header_list_view);
            return (row[0] = row(list, prodName)) != null;
        });
        row[0].findViewById(R.id.button1).performClick();
        return AppRun.next(main);
    }

    /** The texts of each shown row of a list (footers left out), once it has rows. */
    static List<List<String>> rows(View list) {
        AppRun.waitFor(() -> !shownRows(list).isEmpty());
        return shownRows(list);
    }

    static List<List<String>> shownRows(View list) {
        ListView l = (ListView) list;
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < l.getChildCount(); i++) {
            // A child's adapter position is the first visible position plus i; positions at or
            // past count minus footers are footers and are skipped.
            if (l.getFirstVisiblePosition() + i < l.getCount() - l.getFooterViewsCount()) {
                out.add(texts(l.getChildAt(i)));
            }
        }
        return out;
    }

    private static View row(View list, String text) {
        for (int i = 0; list != null && i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            // Only rows with a button1 count, so other views whose texts mention the name are
            // passed over.
            if (row.findViewById(R.id.button1) != null && texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Collects the texts of view and all its descendants depth first, a parent's text before its
     * children's.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Waits until {@code from} has started another screen, and builds that one. */
    static Activity opened(Activity from) {
        // peek leaves the intent queued, so AppRun.next can still take it.
        AppRun.waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return AppRun.next(from);
    }

    static PopupWindow popup() {
        // This is the application's latest popup of any kind, so callers test its type to tell
        // which popup it is.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps six digits on the trade-password popup now open. */
    static void typePayPwd(String pwd) {
        View keys = popup().getContentView();
        int[] ids = {R.id.input0, R.id.input1, R.id.input2, R.id.input3, R.id.input4, R.id.input5, R.id.input6,
                R.id.input7, R.id.input8, R.id.input9};
        for (char c : pwd.toCharArray()) {
            // c - '0' turns a digit into its key, e.g. '5' into input5, so pwd must hold only
            // digits.
            keys.findViewById(ids[c - '0']).performClick();
        }
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
