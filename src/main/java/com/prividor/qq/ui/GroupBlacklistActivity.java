/*
 * Loads the blocked users of one group on a background thread, shows them in a plain list and lets
 * the user unblock one after confirming. blacklist backs the adapter, so every change to it
 * happens on the UI thread and is followed by refresh, which notifies the adapter and shows the
 * empty text when the list is empty. Each network call runs on a new thread and posts its result
 * back with runOnUiThread.
 */
package com.prividor.qq.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.prividor.qq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群黑名单：extra "groupId" 的群里被屏蔽的用户，点一行可移出黑名单。
 */
public class GroupBlacklistActivity extends BaseActivity {

    /**
     * Read once in onCreate and used by every SDK call on this screen.
     */
    private String groupId;
    private TextView emptyView;
    private List<String> blacklist = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_group_blacklist);
        ((TextView) findViewById(R.id.title_textview)).setText(getString(R.string.group_blacklist));
        groupId = getIntent().getStringExtra("groupId");
        emptyView = (TextView) findViewById(R.id.empty_textview);
        ListView listView = (ListView) findViewById(R.id.list);
        // The adapter wraps blacklist by reference, so the list is changed in place and never
        // replaced.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, blacklist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is captured before the dialog opens, so the callback acts on the row
                // that was clicked.
                final String username = adapter.getItem(position);
                new EaseAlertDialog(context, null, getString(R.string.Remove_from_blacklist), null,
                        new EaseAlertDialog.AlertDialogUser() {
                            @Override
                            public void onResult(boolean confirmed, Bundle bundle) {
                                if (confirmed) {
                                    removeOutBlacklist(username);
                                }
                            }
                        }, true).show();
            }
        });
        loadBlacklist();
    }

    private void loadBlacklist() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Blocking network call, so it must stay off the UI thread.
                    final List<String> users = EMGroupManager.getInstance().getBlockedUsers(groupId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            blacklist.clear();
                            // A null result is treated as an empty blacklist.
                            if (users != null) {
                                blacklist.addAll(users);
                            }
                            refresh();
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
                            refresh();
                        }
                    });
                }
            }
        }).start();
    }

    private void removeOutBlacklist(final String username) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.Are_removed));
        // Touching outside the progress dialog does not close it; both result paths dismiss it.
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMGroupManager.getInstance().unblockUser(groupId, username);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            // The local list changes only after the server call returns without an
                            // exception; remove drops the first entry with that name.
                            blacklist.remove(username);
                            refresh();
                        }
                    });
                } catch (Exception e) {
                    // On failure the row stays, because the list is not touched.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(context, getString(R.string.Removed_from_the_failure), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(blacklist.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
