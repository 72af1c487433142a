/*
 * Shows one feed subject whose id arrives in the launching intent under "id". It adds a fragment
 * for that subject, fetches the subject list to find the matching name for the toolbar title, and
 * opens a search screen limited to the subject. setupViews runs before the id is read, so toolbar
 * is already assigned when the title callback fires. If the id is missing, a toast is shown and
 * the activity finishes without adding a fragment.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.fragments.FeedSubjectFragment;
import com.ixdelin.mobile.module.feed.models.Subject;

public class FeedSubjectActivity extends BaseActivity {
    /**
     * Assigned in setupViews and later written from the subject-list callback to show the subject
     * name.
     */
    Toolbar toolbar;

    /**
     * Set only when the intent carries "id". It is passed to the fragment and read again each time
     * the search view is tapped.
     */
    private String subjectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_subject);
        init();
    }

    private void init() {
        setupViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("id")) {
            subjectId = bundle.getString("id");
            loadSubjectTitle();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, FeedSubjectFragment.newInstance(subjectId))
                    .commit();
        } else {
            ToastUtils2.show("feed subject need id！");
            finish();
        }
    }

    private void loadSubjectTitle() {
        // Requests at most 1000 subjects from offset 0, sorted by "-createdAt", then matches the
        // id on the client. The title only changes if this subject is in that page.
        FeedService.getInstance().loadSubjects(0, 1000, "-createdAt", new ResponseHandler.ResultCallback<MaxResponse<Subject>>() {
            @Override
            public void onSuccess(MaxResponse<Subject> res) {
                if (res != null && res.getResults() != null && res.getResults().size() > 0) {
                    for (Subject subject : res.getResults()) {
                        // Each result is compared by object id. If none match, the toolbar keeps
                        // the title it already had.
                        if (subjectId.equals(subject.getObjectId())) {
                            toolbar.setTitle(subject.getName());
                        }
                    }
                }
            }

            // On failure nothing happens, so the toolbar keeps its existing title.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void setupViews() {
        // config toolbars
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // search textview
        TextView searchTextView = findViewById(R.id.search);
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedSubjectActivity.this, SearchActivity.class);
                // SearchActivity reads this key and passes the id to both of its result fragments.
                intent.putExtra("feed_subject_id", subjectId);
                startActivity(intent);
            }
        });

        // change hint image's color
        Drawable drawable = searchTextView.getCompoundDrawables()[0];
        // Index 0 of getCompoundDrawables is the left drawable. The layout must give the search
        // view one for this tinting to work.
        int color = searchTextView.getResources().getColor(R.color.normal_hint_color);
        // SRC_ATOP paints the hint color over the icon's visible pixels and keeps its shape.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        searchTextView.setCompoundDrawables(drawable, null, null, null);
    }


}
