// Stand-in for the AppIntro library (com.github.AppIntro:AppIntro), which no registry serves: an
// activity that shows the added slides one at a time, with Skip and Next/Done buttons.
package com.github.appintro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private final int containerId = View.generateViewId();
    private int current;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        container.setId(containerId);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        Button skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(view -> onSkipPressed(slides.get(current)));
        nextButton = new Button(this);
        // Slides change only through these buttons here; AppIntro also lets the user swipe between
        // slides and shows page indicators.
        nextButton.setOnClickListener(view -> {
            if (current < slides.size() - 1) {
                show(current + 1);
            } else {
                onDonePressed(slides.get(current));
            }
        });
        buttons.addView(skipButton);
        buttons.addView(nextButton);
        root.addView(buttons);
        setContentView(root);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        show(current);
    }

    private void show(int index) {
        current = index;
        nextButton.setText(index < slides.size() - 1 ? "Next" : "Done");
        getSupportFragmentManager().beginTransaction().replace(containerId, slides.get(index)).commit();
    }

    protected void onSkipPressed(Fragment currentFragment) {
    }

    protected void onDonePressed(Fragment currentFragment) {
    }
}
