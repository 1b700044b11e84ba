/*
 * Shows the banner items from the shared settings in a RecyclerView. The "navigateFrom" intent
 * extra picks the layout: a single horizontal row, or otherwise a two-column vertical staggered
 * grid. onCreate inflates the layout and sets the layout manager. Filling the list and the
 * slide-in animation wait until the window first gains focus, when the list has a measured width
 * and position to animate from. A flag keeps that step to one run, and the home action closes the
 * screen.
 */
package com.eltefen.codebhak.slider;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.R;

public class RecyclerViewActivity extends AppCompatActivity {

    /**
     * Static, so the value from the latest launch is shared by every instance of this activity.
     */
    private static String navigateFrom;
    private RecyclerView recyclerView;
    /**
     * Stays true until the first window focus has filled the list and started the animation, so
     * later focus changes do neither again.
     */
    private boolean playAnimation = true;

    private void initViews() {
        navigateFrom = getIntent().getStringExtra("navigateFrom");
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Any value other than "horizontal", or none, gets the grid.
        if ("horizontal".equals(navigateFrom)) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        } else {
            StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    private void populatRecyclerView() {
        // With no banner data the list gets no adapter and stays empty.
        if (!(Settings.sharedInstance().APP_BANNER_MODEL == null)) {
            final RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(this, Settings.sharedInstance().APP_BANNER_MODEL);
            recyclerView.setAdapter(recyclerViewAdapter);
            recyclerViewAdapter.notifyDataSetChanged();
        }
    }

    private void startAnimation() {
        if (recyclerView != null) {
            // Starts one full list width to the left of the screen edge. For example, a
            // 1080-pixel-wide list starts at x = -1080 and slides to its laid-out x.
            final float startX = 0 - recyclerView.getWidth();
            float endX = recyclerView.getX();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(recyclerView, View.X, startX, endX);
            objectAnimator.setDuration(1000);
            // The fade to full opacity runs alongside the slide and lasts a quarter second longer.
            recyclerView.animate().alpha(1.0f).setDuration(1250);
            objectAnimator.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_recyclerview);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The call to super still runs after finish(), and its result is returned.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && playAnimation) {
            populatRecyclerView();
            startAnimation();
            playAnimation = false;
        }
    }

}
