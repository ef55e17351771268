/*
 * Declares task ids as random int values and a carrier object whose taskId selects one of them,
 * with public fields for a command response string and three connection flags. Each id is drawn
 * from UUID.randomUUID().hashCode() when the class is first loaded, so the values change on every
 * run and must only be compared within the running process.
 */
package com.gartetro.battery.star.bean.eventtypes;

import java.util.UUID;

public class ET_Battery extends ET_SpecialLogic {

	public String cmdRespone;
	/**
	 * bleConnect starts true while initCheck and connect start false; the constructor sets only
	 * taskId, so callers assign these fields after construction.
	 */
	public boolean bleConnect = true;
	public boolean initCheck;
	public boolean connect;

	public ET_Battery(int taskId) {
		this.taskId = taskId;
	}

	/**
	 * These are not compile-time constants, so they cannot be switch case labels, and receivers
	 * must compare taskId with ==. They are also distinct from the same-named ids in
	 * ET_ResultLogic.
	 */
	public static final int BATTERY_CONNECT = UUID.randomUUID().hashCode();
	public static final int RESTART_CHECK_BATTERY_CONNECT = UUID.randomUUID().hashCode();
	public static final int REMOVE_CHECK_BATTERY_CONNECT = UUID.randomUUID().hashCode();
	//检测蓝牙是否已连接
	public static final int CHECK_BATTERY_CONNECT = UUID.randomUUID().hashCode();
	//将上次的检测结果，显示出来
	public static final int HANDLE_BATTERY_RESULT_OLD = UUID.randomUUID().hashCode();

	public static final int TASK_SERVICE_BATTERY_BUTTON = UUID.randomUUID().hashCode();
	public static final int TASK_RESET_SCAN = UUID.randomUUID().hashCode();
	//控制测试按钮点击
    public static final int CHECK_BTN_RESET =UUID.randomUUID().hashCode() ;
    public static final int CHECK_BTN_TEXT_CHANGE =UUID.randomUUID().hashCode() ;
	//移除重试检测
	public static final int TASK_REMOVE_SECOND_CHECK = UUID.randomUUID().hashCode();

	public static final int TASK_HANDLE_CMD_51 = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_50 = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_43 = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_08 = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_09 = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_0A = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_0F = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_10 = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_17 = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_47 = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_48 = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_0C = UUID.randomUUID().hashCode();
	public static final int TASK_HANDLE_CMD_7F = UUID.randomUUID().hashCode();
	//解锁后再查看状态
	public static final int CHECK_BTN_51_STATUS=UUID.randomUUID().hashCode();
}
