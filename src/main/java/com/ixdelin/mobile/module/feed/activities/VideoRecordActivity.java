package com.ixdelin.mobile.module.feed.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.multi_image_selector.VideoSelector;
import com.ixdelin.mobile.module.feed.R;

import java.util.ArrayList;

/**
 * Short-video recording. Stand-in for the recorder SDK, which is not available here: there is no
 * camera to record with, so the page says so and offers to pick an existing video instead; the
 * picked video goes on to the post composer like a recorded one.
 */
public class VideoRecordActivity extends BaseActivity {

    private static final int REQUEST_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_video_record);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mfeed_video_record_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.video_record_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoSelector.create(VideoRecordActivity.this).showCamera(false).count(1).defaultSelected(null)
                        .start(VideoRecordActivity.this, REQUEST_VIDEO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK && data != null) {
            ArrayList<String> videos = data.getStringArrayListExtra("select_result");
            if (videos != null && !videos.isEmpty()) {
                Intent intent = new Intent(this, SendFeedActivity.class);
                intent.putExtra("video", videos.get(0));
                startActivity(intent);
                finish();
            }
        }
    }
}
