/*
 * Shows the signed-in user's stored messages in a list and lets the user filter them by one of
 * four types, open one, or delete one with a long press. Messages come from UserAccountManager,
 * keyed by the user code read from the "Star" preferences. The list, the current type filter and
 * the adapter are fields shared by the lifecycle callbacks, the broadcast receiver and the click
 * handlers. onCreate must run first, because it builds the userAccountManager and adapter that
 * onResume and the receiver rely on.
 */
package com.gartetro.battery.star.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.adapter.MessageListViewAdapter;
import com.gartetro.battery.star.bean.MessageBean;
import com.gartetro.battery.star.db.UserAccountManager;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private ListView messageListview;
	/**
	 * Holds the last query result. Each reload replaces this reference and hands it to the
	 * adapter, so the delete path works on adapter.getMessageBeans() instead of this field.
	 */
	private List<MessageBean> messageBeans = new ArrayList<MessageBean>();
	private MessageListViewAdapter adapter;
	private String userCode;
	private UserAccountManager userAccountManager;
	/**
	 * Current filter: "expressage", "finance", "prompt" or "system" once a type is picked in the
	 * dialog. It is null at start and after the all-messages button.
	 */
	private String messageType;
	private TextView messageTypeTv;
	private Button allMessageBtn;
	private LinearLayout messageTypeLayout;

	/**
	 * On the received_msg broadcast, reloads every message for the user regardless of messageType.
	 * It then installs a fresh adapter rather than updating the existing one.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rereads the user code from preferences instead of reusing the value cached in
			// onCreate.
			SharedPreferences sharedPre = getSharedPreferences("Star", 0);
			userCode = sharedPre.getString("usercode", "");
			messageBeans = userAccountManager.queryAllMessage(userCode);
			adapter = new MessageListViewAdapter(MessageActivity.this, messageBeans);
			messageListview.setAdapter(adapter);
			adapter.notifyDataSetChanged();

		}

	};
	/**
	 * Passed to DeviceInfoManager.readMsg; handleMessage only calls super, so anything the request
	 * posts back has no effect here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};

	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Announces received_unread_msg on every return to the screen, then re-queries with the
		// current filter. On the first resume this replaces the full list loaded in onCreate with
		// the result of the null-filter query.
		sendBroadcast(new Intent("com.gartetro.battery.star.received_unread_msg"));
		messageBeans = userAccountManager.queryMessageByType(messageType, userCode);
		adapter.setMessageBeans(messageBeans);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		SharedPreferences sharedPre = getSharedPreferences("Star", 0);
		userCode = sharedPre.getString("usercode", "");
		messageTypeTv = (TextView) findViewById(R.id.message_type_tv);
		allMessageBtn = (Button) findViewById(R.id.all_message_btn);
		messageTypeLayout = (LinearLayout) findViewById(R.id.message_type_layout);
		// Both views route to onClick below, which first runs BaseActivity's own handling.
		allMessageBtn.setOnClickListener(this);
		messageTypeLayout.setOnClickListener(this);

		userAccountManager = new UserAccountManager(this);
		messageBeans = userAccountManager.queryAllMessage(userCode);
		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// activity's whole life, including while paused.
		registerReceiver(receiver, new IntentFilter("com.gartetro.battery.star.received_msg"));
		messageListview = (ListView) findViewById(R.id.message_listview);
		adapter = new MessageListViewAdapter(this, messageBeans);
		messageListview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		messageListview.setOnItemClickListener(this);
		messageListview.setOnItemLongClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When offline nothing happens: the row is neither marked read nor opened.
		if (isNetWorkAvailable()) {
			final MessageBean messageBean = adapter.getMessageBeans().get(position);
			// Marks the message read ("1") locally before the server call, so the local state
			// changes whatever the request's outcome.
			userAccountManager.updateMessageReadStatus("1", messageBean.getId());
			// The server call runs on a plain background thread, and the detail screen opens
			// without waiting for it.
			new Thread(new Runnable() {

				@Override
				public void run() {
					DeviceInfoManager.readMsg(BASE_URL + "readMsg.do", messageBean.getId(), mHandler);
				}
			}).start();

			// Title and content travel under JPush's notification-title and alert keys, and the
			// time under "time".
			Bundle bundle = new Bundle();
			bundle.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, messageBean.getMessageTitle());
			bundle.putString(JPushInterface.EXTRA_ALERT, messageBean.getMessageContent());
			bundle.putString("time", messageBean.getMessageTime());
			goToActivity(MessageActivity.this, TestActivity.class, false, "in", bundle);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.all_message_btn:
			// Clears the filter so the next onResume does not reapply the old type.
			messageType = null;
			messageBeans = userAccountManager.queryAllMessage(userCode);
			adapter.setMessageBeans(messageBeans);
			adapter.notifyDataSetChanged();
			messageTypeTv.setText("消息类型");
			break;
		case R.id.message_type_layout:
			LinearLayout linearLayout = new LinearLayout(this);
			// The dialog is built around an empty layout. The four options are added to that
			// layout afterwards and appear once show() runs.
			final AlertDialog alertDialog = DialogUtil.getAlertDialogBuilder(this).setTitle("消息类型").setView(linearLayout).create();
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			// One LayoutParams instance is shared by all four option views, centring each in the
			// vertical layout.
			LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lParam.gravity = Gravity.CENTER;

			final TextView messageType1 = new TextView(this);
			final TextView messageType2 = new TextView(this);
			final TextView messageType3 = new TextView(this);
			final TextView messageType4 = new TextView(this);

			messageType1.setTextSize(18);

			messageType2.setTextSize(18);

			messageType3.setTextSize(18);

			messageType4.setTextSize(18);

			messageType1.setLayoutParams(lParam);
			messageType2.setLayoutParams(lParam);
			messageType3.setLayoutParams(lParam);
			messageType4.setLayoutParams(lParam);

			messageType1.setText("物流通知");
			messageType2.setText("财务消息");
			messageType3.setText("返厂提醒");
			messageType4.setText("即时消息");

			linearLayout.addView(messageType1);
			linearLayout.addView(messageType2);
			linearLayout.addView(messageType3);
			linearLayout.addView(messageType4);

			// Each option sets the header label, stores its type key, re-queries with it,
			// refreshes the shared adapter and closes the dialog. The four listeners differ only
			// in label and key.
			messageType1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					messageTypeTv.setText("物流通知");
					messageType = "expressage";
					messageBeans = userAccountManager.queryMessageByType(messageType, userCode);
					adapter.setMessageBeans(messageBeans);
					adapter.notifyDataSetChanged();
					alertDialog.dismiss();
				}
			});

			messageType2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					messageTypeTv.setText("财务消息");
					messageType = "finance";
					messageBeans = userAccountManager.queryMessageByType(messageType, userCode);
					adapter.setMessageBeans(messageBeans);
					adapter.notifyDataSetChanged();
					alertDialog.dismiss();
				}
			});

			messageType3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					messageTypeTv.setText("返厂提醒");
					messageType = "prompt";
					messageBeans = userAccountManager.queryMessageByType(messageType, userCode);
					adapter.setMessageBeans(messageBeans);
					adapter.notifyDataSetChanged();
					alertDialog.dismiss();
				}
			});

			messageType4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					messageTypeTv.setText("即时消息");
					messageType = "system";
					messageBeans = userAccountManager.queryMessageByType(messageType, userCode);
					adapter.setMessageBeans(messageBeans);
					adapter.notifyDataSetChanged();
					alertDialog.dismiss();
				}
			});

			alertDialog.show();
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Looks the message up by position in the adapter's current list when the dialog opens.
		final MessageBean messageBean = adapter.getMessageBeans().get(position);
		DialogUtil.getAlertDialogBuilder(this).setMessage("您确定要删除该消息吗？").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The message is captured when the dialog opens, so a list reload before
				// confirming still deletes the chosen message.
				// Removes from the adapter's list first so the row vanishes at once, then deletes
				// the stored record by id.
				List<MessageBean> beans = adapter.getMessageBeans();
				// Walks backwards so that removing an entry does not shift the indexes not yet
				// visited. Every entry with a matching id is removed, so duplicates go too.
				for (int i = beans.size() - 1; i >= 0; i--) {
					if (TextUtils.equals(beans.get(i).getId(), messageBean.getId())) {
						beans.remove(i);
					}
				}
				adapter.notifyDataSetChanged();
				userAccountManager.deleteMsg(messageBean.getId());
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back and every other key take the same path: the event is passed on unchanged to the
		// default dispatch.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}
}
