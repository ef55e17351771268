/*
 * Carries a taskId plus a hexContent string, with its own set of random task ids that receivers
 * compare against taskId.
 */
package com.gartetro.battery.star.bean.eventtypes;

import java.util.UUID;

public class ET_ResultLogic extends ET_SpecialLogic {
	/**
	 * Starts null; the constructor sets only taskId, so callers assign this afterwards.
	 */
	public String hexContent;

	public ET_ResultLogic(int taskId) {
		this.taskId = taskId;
	}

	/**
	 * Values come from UUID.randomUUID().hashCode() at class load, so BATTERY_CONNECT and each
	 * TASK_HANDLE_CMD id here differ from the same-named ones in ET_Battery; a receiver must test
	 * against the class it expects, and the values must not be stored across runs.
	 */
	public static final int BATTERY_RESULT = UUID.randomUUID().hashCode();
	public static final int BATTERY_CONNECT = UUID.randomUUID().hashCode();
	public static final int BATTERY_ID = UUID.randomUUID().hashCode();
	public static final int WAIT_CHECK_SECOND_GROUP = UUID.randomUUID().hashCode();

	public static final int TASK_HANDLE_CMD_08 = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_51 = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_09 = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_0A = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_0F = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_10 = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_17 = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_47 = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_48 = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_0C = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_7F = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_24 = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_25 = UUID.randomUUID().hashCode();

}
