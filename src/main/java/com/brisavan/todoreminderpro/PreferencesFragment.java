/*
 * Shows a settings page whose layout id comes from the "layoutResId" argument and wires its
 * switches to the "myAppPrefs" store. Each time the view is built, the daily overview preference
 * is set to true and its alarm is scheduled, before the switch gets its change hook. The card
 * switch starts from the stored "card" value, which is false when absent. The week start row is
 * hidden when n4_2.v() returns false.
 */
package com.brisavan.todoreminderpro;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.internal.measurement.n4_2;
import com.brisavan.todoreminderpro.bindings.PreferencesSwitch;

import prefs.PreferenceUtils;
import util.AlarmScheduler;

public class PreferencesFragment extends Fragment {

    public static final int NO_INT = 0;

    public SharedPreferences sharedPrefs;
    public AlarmManager alarmManager;
    public int layoutResId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same preferences file that SnoozeActivity reads for its dark mode flag.
        sharedPrefs = requireContext().getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
        if (getArguments() != null && getArguments().containsKey("layoutResId")) {
            layoutResId = getArguments().getInt("layoutResId");
        }
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId, container, false);
        alarmManager = (AlarmManager) requireContext().getSystemService(Context.ALARM_SERVICE);
        PreferencesSwitch dailyOverview = view.findViewById(R.id.dailyOverviewSwitch);
        // The preference is written and the alarm scheduled on every view creation, whatever was
        // stored before, so the daily overview is on each time this page opens.
        PreferenceUtils.putBoolean(requireContext(), requireContext().getResources().getString(R.string.keyShowDailyOverview), true);
        AlarmScheduler.scheduleDailyOverview(requireContext(), alarmManager);
        dailyOverview.setCheckedChangeHook(new c0.f_2(18, PreferencesFragment.this));

        SwitchCompat cardSwitch = view.findViewById(R.id.cardSwitch);
        cardSwitch.setChecked(sharedPrefs.getBoolean("card", false));
        cardSwitch.setOnCheckedChangeListener(new f5.a_2(
                1, PreferencesFragment.this));

        LinearLayout weekStartLayout = view.findViewById(R.id.weekStartLayout);
        if (!n4_2.v()) {
            weekStartLayout.setVisibility(View.GONE);
        }
        return view;
    }
}
