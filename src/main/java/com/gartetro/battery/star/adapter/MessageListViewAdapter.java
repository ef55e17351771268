/*
 * Renders a message list with title, content, time, an unread marker and a type icon, reusing rows
 * through a ViewHolder. The list goes to ArrayAdapter and is also kept in a field. getCount and
 * getItem read the field, so setMessageBeans changes what is shown, while ArrayAdapter's own add
 * and remove methods act on the list given to the constructor.
 */
package com.gartetro.battery.star.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.MessageBean;

import java.util.List;

public class MessageListViewAdapter extends ArrayAdapter<MessageBean> {
	private LayoutInflater mInflater;
	private List<MessageBean> messageBeans;
	private Context mContext;
	
	
	public List<MessageBean> getMessageBeans() {
		return messageBeans;
	}
	public void setMessageBeans(List<MessageBean> messageBeans) {
		this.messageBeans = messageBeans;
	}
	
	public MessageListViewAdapter(Context context,List<MessageBean> messageBeans) {
		// Resource id 0 is passed because getView inflates its own layout instead of using
		// ArrayAdapter's default view.
		super(context, 0,messageBeans);
		this.messageBeans = messageBeans;
		mContext = context;
		mInflater = (LayoutInflater) mContext
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	private static class ViewHolder {
		TextView messageTitle;
		TextView messageContent;
		TextView messageTime;
		ImageView messageTypeImg;
		ImageView unreadMsgImg;
	}
	
	@Override
	public int getCount() {
		// Returns 0 for a null list, so an adapter built before data arrives still renders empty.
		return messageBeans == null? 0: messageBeans.size();
	}

	@Override
	public MessageBean getItem(int position) {
		return messageBeans.get(position);
	}


	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			holder  = new ViewHolder();
			rowView = mInflater.inflate(R.layout.message_list_item, null);
			holder.messageTitle = (TextView) rowView.findViewById(R.id.message_title_tv);
			holder.messageContent = (TextView) rowView.findViewById(R.id.message_content_tv);
			holder.messageTime = (TextView) rowView.findViewById(R.id.message_time_tv);
			holder.messageTypeImg = (ImageView) rowView.findViewById(R.id.message_type_img);
			holder.unreadMsgImg = (ImageView) rowView.findViewById(R.id.unread_img);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		holder.messageTitle.setText(messageBeans.get(position).getMessageTitle());
		holder.messageContent.setText(messageBeans.get(position).getMessageContent());
		holder.messageTime.setText(messageBeans.get(position).getMessageTime());
		
		// Both branches set visibility because a recycled row may still show the previous
		// message's unread marker.
		if(messageBeans.get(position).isUnreadStatus()){
			holder.unreadMsgImg.setVisibility(View.VISIBLE);
		}else {
			holder.unreadMsgImg.setVisibility(View.GONE);
		}
		
		// Matching is exact and case-sensitive. Expressage and finance share one icon, prompt has
		// its own, and any other type gets the fourth. A null type throws here.
		if(messageBeans.get(position).getMessageType().equals("expressage")){
			holder.messageTypeImg.setImageResource(R.drawable.message_type_2);
		} else if(messageBeans.get(position).getMessageType().equals("finance")) {
			holder.messageTypeImg.setImageResource(R.drawable.message_type_2);
		} else if(messageBeans.get(position).getMessageType().equals("prompt")) {
			holder.messageTypeImg.setImageResource(R.drawable.message_type_3);
		}else {
			holder.messageTypeImg.setImageResource(R.drawable.message_type_4);
		}
		
		return rowView;
	}

}
