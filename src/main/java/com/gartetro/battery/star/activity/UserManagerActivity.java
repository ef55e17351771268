/*
 * Shows the child accounts of the parent code stored in the "Star" preferences and lets the user
 * add, re-password or delete them. The list is loaded by queryChildAccounts on a worker thread at
 * start, after SignUpChildActivity returns result 101, and after a delete reply with code 81. Each
 * load shows a progress dialog that the handler dismisses. A long-press opens a dialog whose two
 * entries carry the row's user name as a tag, and onClick reads that tag to open ChangePwdActivity
 * or to confirm and send deleteChild. The adapter reads the userInfos field directly, so replacing
 * that list and notifying the adapter is how new data reaches the screen.
 */
package com.gartetro.battery.star.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.http.LoginOrSignUpManager;
import com.gartetro.battery.star.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserManagerActivity extends BaseActivity {

    private Button backBtn;
    private Button addBtn;
    private TextView deleteUserTv;
    private TextView noUserTv;

    private ListView userListView;
    private ChildUserAdapter childUserAdapter;
    private TextView editUserPwdTv;

    /**
     * Replaced as a whole by handler message 1001, never edited in place. The adapter reads this
     * field on every call, so it always sees the latest list.
     */
    private List<StarUserInfo> userInfos = new ArrayList<>();

    private final static String queryChildStr = "queryChildAccounts.do";
    private final static String deleteChildStr = "deleteChildAccount.do";

    private String parentUserCode;
    private String queryChildUrl;
    private String deleteChildUrl;

    /**
     * The action dialog currently open, if any. It is kept so a later long-press or a chosen
     * action can dismiss it.
     */
    private AlertDialog dialog;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manager_list);
        queryChildUrl = BASE_URL + queryChildStr;
        deleteChildUrl = BASE_URL + deleteChildStr;
        // The adapter must exist before setAdapter; it starts with an empty list until the first
        // query replies.
        childUserAdapter = new ChildUserAdapter(this);
        SharedPreferences sp = getSharedPreferences("Star", Context.MODE_PRIVATE);
        parentUserCode = sp.getString("usercode", "");
        backBtn = (Button)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        addBtn = (Button)findViewById(R.id.add_user_btn);
        addBtn.setOnClickListener(this);
        userListView = (ListView)findViewById(R.id.user_list);
        noUserTv = (TextView)findViewById(R.id.no_user_hint_txt);
        userListView.setAdapter(childUserAdapter);
        // Each long-press builds a fresh action dialog whose two entries are tagged with that
        // row's user code, and any earlier dialog is dismissed first. Returning false lets the event
        // keep propagating to other handlers.
        userListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                LayoutInflater inflater1 = getLayoutInflater();
                View layout = inflater1.inflate(R.layout.activity_user_dialog_list,null);
                editUserPwdTv = (TextView)layout.findViewById(R.id.edit_user_pwd_tv);
                deleteUserTv = (TextView)layout.findViewById(R.id.delete_user_tv);
                // The row position indexes userInfos directly, so it holds only while the list
                // shown is the same list the adapter reports.
                editUserPwdTv.setTag(userInfos.get(position).getUserName());
                deleteUserTv.setTag(userInfos.get(position).getUserName());
                editUserPwdTv.setOnClickListener(UserManagerActivity.this);
                deleteUserTv.setOnClickListener(UserManagerActivity.this);
                if(dialog != null) {
                    dialog.dismiss();
                }
                dialog = DialogUtil.getAlertDialogBuilder(UserManagerActivity.this).setView(layout).create();
                dialog.show();
                return false;
            }
        });

        // Initial load. When offline, nothing is requested and the list stays empty until another
        // trigger reloads it.
        if(isNetWorkAvailable()) {
            DialogUtil.showProgressDialog(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoginOrSignUpManager.queryChildAccounts(queryChildUrl, parentUserCode, mHandler);
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 101) {
            if(isNetWorkAvailable()) {
                DialogUtil.showProgressDialog(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginOrSignUpManager.queryChildAccounts(queryChildUrl, parentUserCode, mHandler);
                    }
                }).start();
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                setGo("out");
                break;
            case R.id.edit_user_pwd_tv:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Both actions read the tag from deleteUserTv. The two tags are set to the same
                // user code, so either view gives the selected row's code.
                String editUserPwdId = (String)deleteUserTv.getTag();
                Bundle bundle = new Bundle();
                bundle.putString("userCode", editUserPwdId);
                // The target receives the selected row's value under the "userCode" key.
                goToActivity(this, ChangePwdActivity.class, false, "in", bundle);
                break;
            case R.id.delete_user_tv:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The code is captured before the confirm dialog opens, so a later long-press that
                // retags the views does not change which account gets deleted.
                final String userId = (String)deleteUserTv.getTag();
                DialogUtil.getAlertDialogBuilder(this).setMessage("确认删除？").setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if(isNetWorkAvailable()) {
                            DialogUtil.showProgressDialog(UserManagerActivity.this);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    LoginOrSignUpManager.deleteChild(deleteChildUrl, parentUserCode, userId, mHandler);
                                }
                            }).start();
                        }
                    }
                }).create().show();
                break;
            case R.id.add_user_btn:
                // Started for a result so that the 101 returned after a successful sign-up
                // triggers a reload in onActivityResult.
                goToActivityForResult(this, SignUpChildActivity.class, false, "in");
                break;
        }
    }

    /**
     * Backs the list with the outer userInfos field. Every row reports id 0, and the long-press
     * handler works by position instead.
     */
    class ChildUserAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        public ChildUserAdapter(Context context) {
            this.mContext = context;
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return userInfos.size();
        }

        @Override
        public StarUserInfo getItem(int i) {
            return userInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if(view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(
                        R.layout.child_account_list_item, null);
                holder.userTypeName = (TextView) view
                        .findViewById(R.id.more_account_item_tv);
                holder.accountName = (TextView) view
                        .findViewById(R.id.more_account_name_item_tv);
                view.setTag(holder);
            }else {
                holder = (ViewHolder)view.getTag();
            }
            // The first text view shows the user id and the second shows the user name, the same
            // value that long-press tags the actions with.
            holder.userTypeName.setText(userInfos.get(i).getUserId());
            holder.accountName.setText(userInfos.get(i).getUserName());

            return view;
        }

        class ViewHolder {
            TextView userTypeName;
            TextView accountName;
        }
    }

    /**
     * Receives worker-thread replies on the main thread. Each case closes the progress dialog that
     * the request opened.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // After a delete reply with 81, a fresh query is sent so the removed account
                // disappears from the list.
                case 81:
                    DialogUtil.dismissProgressDialog();
                    if(isNetWorkAvailable()) {
                        DialogUtil.showProgressDialog(UserManagerActivity.this);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LoginOrSignUpManager.queryChildAccounts(queryChildUrl, parentUserCode, mHandler);
                            }
                        }).start();
                    }
                    break;
                case 82:
                    DialogUtil.dismissProgressDialog();
                    break;
                // The new list replaces the field, and notifyDataSetChanged makes the adapter read
                // it again.
                case 1001:
                    DialogUtil.dismissProgressDialog();
                    userInfos = (List<StarUserInfo>)msg.obj;
                    childUserAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

}
