/*
 * Lets the user walk the folders under external storage and pick one file, whose absolute path
 * goes to the listener before the screen closes. start keeps the listener in a static field that
 * onCreate takes over and clears. After a configuration change, the listener comes back through
 * onRetainCustomNonConfigurationInstance instead. show fills files and the adapter together from
 * one sorted list.
 */
package com.ixdelin.mobile.module.common.multi_image_selector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Browses the device's storage: folders open, a file is chosen and handed to the
 * {@link FileSelectedListener} given to {@link #start}. Back goes up a folder, then closes.
 */
public class FileSelectorActivity extends AppCompatActivity {

    public interface FileSelectedListener {
        void onFileSelected(String filePath);
    }

    private static FileSelectedListener pendingListener;

    private FileSelectedListener listener;
    private File root;
    private File current;
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    public static void start(Context context, FileSelectedListener listener) {
        pendingListener = listener;
        Intent intent = new Intent(context, FileSelectorActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_file_selector);
        Object retained = getLastCustomNonConfigurationInstance();
        // On a recreated screen the retained listener wins, since pendingListener was cleared by
        // the first onCreate.
        listener = retained instanceof FileSelectedListener ? (FileSelectedListener) retained : pendingListener;
        // Cleared so the listener is not handed to a later instance started some other way.
        pendingListener = null;
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pathView = (TextView) findViewById(R.id.tv_title);
        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes files directly because show adds the adapter labels in the same
                // order.
                File file = files.get(position);
                if (file.isDirectory()) {
                    show(file);
                } else {
                    // Without a listener the screen still closes, and the choice is lost.
                    if (listener != null) listener.onFileSelected(file.getAbsolutePath());
                    finish();
                }
            }
        });
        root = Environment.getExternalStorageDirectory();
        show(root);
    }

    private void show(File dir) {
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        files.clear();
        // listFiles returns null for a folder that cannot be read, which leaves the list empty and
        // shows the empty view.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) {
                if (!f.isHidden()) files.add(f);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders come before files, then names sort ignoring case: b.txt, Music and docs
                // become docs/, Music/, b.txt.
                if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        adapter.clear();
        for (File f : files) {
            adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return listener;
    }

    @Override
    public void onBackPressed() {
        // Back climbs one folder at a time and closes only at root or at a folder without a
        // parent: from root/a/b it goes to root/a, then root, then closes.
        if (current != null && root != null && !current.equals(root) && current.getParentFile() != null) {
            show(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
