/*
 * Shows a permission page whose layout id comes from the "layoutResId" argument. The page's
 * permissionButton asks the system for the notification-posting permission with request code 0, so
 * the layout must contain a view with that id.
 */
package com.brisavan.todoreminderpro;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class PermissionFragment extends Fragment {
    public static final int NO_VALUE = 0;

    public int layoutResId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("layoutResId")) {
            layoutResId = getArguments().getInt("layoutResId");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId, container, false);
        Button button = view.findViewById(R.id.permissionButton);
        button.setOnClickListener(view1 -> {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        });
        return view;
    }
}
