/*
 * Plain holder for one message with String fields and a boolean read flag; there is no logic, so
 * the values are exactly what the caller set.
 */
package com.gartetro.battery.star.bean;

/**
 * One pushed message as stored in table message_list; unreadStatus is true until the user opens
 * it.
 */
public class MessageBean {

	private String id;
	private String messageTitle;
	private String messageContent;
	private String messageType;
	private String messageTime;
	/**
	 * Being a primitive boolean, unreadStatus starts as false, meaning read, until
	 * setUnreadStatus(true) is called, whereas message_list keeps this state in the text column
	 * message_read_status.
	 */
	private boolean unreadStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public boolean isUnreadStatus() {
		return unreadStatus;
	}

	public void setUnreadStatus(boolean unreadStatus) {
		this.unreadStatus = unreadStatus;
	}
}
