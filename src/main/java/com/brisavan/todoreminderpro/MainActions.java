package com.brisavan.todoreminderpro;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.emoji2.text.s_2;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.brisavan.todoreminderpro.model.Tag;

import java.util.ArrayList;

import app.core.AppHelper;
import callbacks.ViewListener;
import tags.OnSelectListener;
import tags.TagSize;
import tags.TagView;
import ui.tasklist.ItemEventListener;
import ui.tasklist.ListEventListener;
import util.NotificationChannels;
import util.PurchaseListener;

/**
 * One class serving many callbacks. actionTabType selects the behaviour only where a method
 * switches on it, as onDialogAction does.
 */
public final class MainActions implements TaskCallback, ViewListener, k6.c_2, OnSelectListener, ListEventListener, ItemEventListener, SwipeActionHandler, k6.a_2, PurchaseListener {
    public final MainActivity mainActivity;

    public MainActions(MainActivity mainActivity, int i) {
        this.actionTabType = i;
        this.mainActivity = mainActivity;
    }

    @Override
    public final void accept(Object obj) {
        Tag tag = (Tag) obj;
        MainActivity mainActivity = this.mainActivity;
        // A non-empty custom title wins over the default title.
        TagView tagView = new TagView(mainActivity.getApplicationContext(),
                tag.getId(), tag.getHexBackgroundColor(), tag.getCustomTitle().isEmpty() ? tag.getDefaultTitle() : tag.getCustomTitle(),
                TagSize.NORMAL, false, true, true);
        final int i = 4;
        // Type 4 is only stored. onSelect does not read it.
        tagView.setOnSelectListener(new MainActions(mainActivity, i));
        mainActivity.tagLayout.addView(tagView);
    }

    @Override
    public final void b(Object obj) {
        z5.a_2 installState = (z5.a_2) obj;
        MainActivity mainActivity = this.mainActivity;
        if (installState.c == 11) {
            mainActivity.emojiCompatHelper.r();
        }
    }

    // Launches the in-app review flow once the review info request succeeded
    @Override
    public final void c(s_2 task) {
        MainActivity mainActivity = this.mainActivity;
        // A failed request launches nothing.
        if (task.j()) {
            s_2 flowTask;
            ReviewInfo reviewInfo = (ReviewInfo) task.f();
            u3.i_2 reviewManager = mainActivity.reviewManager;
            h6.a_2 reviewInfoImpl = (h6.a_2) reviewInfo;
            if (reviewInfoImpl.x) {
                flowTask = new s_2(5);
                synchronized (flowTask.x) {
                    if (!(!flowTask.w)) {
                        throw new IllegalStateException("Task is already complete");
                    }
                    flowTask.w = true;
                    flowTask.z = null;
                }
                ((w4.p_2) flowTask.y).c(flowTask);
            } else {
                // Otherwise the flow runs in PlayCoreDialogWrapperActivity. The result receiver
                // posts back on reviewManager's handler.
                Intent intent = new Intent(mainActivity, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", reviewInfoImpl.w);
                intent.putExtra("window_flags", mainActivity.getWindow().getDecorView().getWindowSystemUiVisibility());
                k6.g_2 completionSource = new k6.g_2();
                intent.putExtra("result_receiver", new h6.b_2((Handler) reviewManager.y, completionSource));
                mainActivity.startActivity(intent);
                flowTask = completionSource.a;
            }
            // The listener is attached to whichever task either branch produced.
            flowTask.b(new x7.k_2(12));
        }
    }

    @Override
    public final void onDialogAction(f.p_2 popupDialog) {
        final int i = this.actionTabType;
        final MainActivity mainActivity = this.mainActivity;
        switch (i) {
            case 0:
                // Deletes every finished task. Lists and the count title are refreshed before the
                // dialog closes.
                mainActivity.taskStore.database.delete("task", "isFinished = 1", null);
                mainActivity.refreshTaskLists();
                mainActivity.updateTaskCountTitle();
                popupDialog.dismiss();
                return;
            case 1:
                popupDialog.dismiss();
                mainActivity.refreshTaskLists();
                return;
            default:
                // Opening the store also records prompt state 5, so this dialog's choice is
                // remembered.
                mainActivity.openPlayStore();
                NotificationChannels.setPromptState(mainActivity.getApplicationContext(), 5);
                popupDialog.dismiss();
        }

    }

    @Override
    public final void onSelect(String id, boolean selected) {
        MainActivity mainActivity = this.mainActivity;
        // Adding allows duplicates. remove(Object) drops only the first equal id.
        ArrayList tagFilter = mainActivity.tagFilter;
        if (selected) {
            tagFilter.add(id);
        } else {
            tagFilter.remove(id);
        }
        mainActivity.refreshTaskLists();
    }

    @Override
    public final void onPurchased(String sku) {
        MainActivity mainActivity = this.mainActivity;
        Log.d("##", "purchased");
        // Only the upgrade SKU marks the app paid. Any other non-donation SKU still hides the pro
        // item and sets prompt state 2.
        if (sku.equals("todo_reminder_pro_upgrade")) {
            AppHelper.markAppPaid(mainActivity.getApplicationContext());
        } else if (sku.equals("donation")) {
            mainActivity.showSnackbar(mainActivity.getResources().getString(R.string.thanks));
            new Handler().postDelayed(new MainActivityPurchaseRunnable(mainActivity, 1), 3000);
            // A donation returns early, so the pro menu item and prompt state stay unchanged.
            return;
        }
        mainActivity.navigationView.getMenu().findItem(R.id.nav_pro).setVisible(false);
        mainActivity.showSnackbar(mainActivity.getResources().getString(R.string.thanks));
        NotificationChannels.setPromptState(mainActivity, 2);
    }




    public final int actionTabType;
}
