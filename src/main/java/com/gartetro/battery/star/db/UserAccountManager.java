/*
 * Keeps login accounts in user_account and pushed messages in message_list, both reached through
 * the helper built by the Context constructor. Account methods upsert by user name, return a
 * stored password and list accounts by most recent login. Message methods insert rows while
 * skipping message ids already stored, list or count them per account, and change or delete them
 * by message id. Each method opens the writable database, works inside a transaction marked
 * successful before it ends, and closes the database, so no connection is held between calls. Only
 * the first three account methods are synchronized.
 */
package com.gartetro.battery.star.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetro.battery.star.bean.MessageBean;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserAccountManager {

    /**
     * Left null by the no-argument constructor, so that instance cannot run any method without a
     * NullPointerException.
     */
    private StarDatabaseHelper dbHelper;

    public UserAccountManager() {
        super();
    }

    public UserAccountManager(Context context) {
        dbHelper = new StarDatabaseHelper(context);// 创建数据库对象
    }

    //新增用户
    public synchronized void insertAccount(String userName, String userPwd, String rememberPwd,
                                           String autoLogin, String qqopenid, String wxopenid) {
        // The lookup decides between insert and update, so calling again for the same name
        // rewrites its row instead of adding a second one.
        SQLiteDatabase db = dbHelper.getWritableDatabase();// 创建数据库对象
        db.beginTransaction(); // 手动设置开始事务
        String sql = "select * from user_account where user_name=?";
        Cursor cursor = db.rawQuery(sql, new String[]{userName});
        String changeAccount;
        if (cursor != null && cursor.getCount() == 0) {
            changeAccount = "insert into user_account(user_name,user_pwd,remember_pwd,auto_login,login_time" +
                    ",qqopenid,wxopenid) values(?,?,?,?,?,?,?)";
            // login_time is the current epoch milliseconds converted to text; queryAccount orders
            // accounts by this column.
            db.execSQL(changeAccount, new Object[]{userName, userPwd, rememberPwd, autoLogin,
                    (new Date().getTime()) + "", qqopenid, wxopenid});
        } else {
            System.out.println("rememberFalg2 is " + rememberPwd);
            //更新user_account表
            //更新账号密码，记住密码状态，最近登录时间，自动登录状态
            changeAccount = "update user_account set user_pwd=?,remember_pwd=?,auto_login=?," +
                    "login_time=?,qqopenid=?,wxopenid=? where user_name=?";
            // Overwrites password, both flags, both open ids and login_time; passing null for
            // qqopenid or wxopenid clears the stored value.
            db.execSQL(changeAccount, new Object[]{userPwd, rememberPwd, autoLogin, (new Date().getTime()) + "",
                    qqopenid, wxopenid, userName});

            // Re-reads the row only to print its remember_pwd; moveToNext is not checked because
            // this branch is reached after the first lookup found the name.
            String sql1 = "select * from user_account where user_name=?";
            Cursor cursor1 = db.rawQuery(sql1, new String[]{userName});
            cursor1.moveToNext();
            String rememberFalg = cursor1.getString(cursor1
                    .getColumnIndex("remember_pwd"));
            System.out.println("rememberFalg is " + rememberFalg);
            cursor1.close();
        }
        if (cursor != null) {
            cursor.close();
        }
        db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction(); // 处理完成
        if (db != null) {
            db.close();
        }
    }

    //根据账号查询密码
    public synchronized Map<String, Object> getAccount(String userName) {
        // The map ends up with at most one key, user_pwd, taken from the last matching row; an
        // unknown name returns an empty map.
        Map<String, Object> users = new ConcurrentHashMap<String, Object>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();// 创建数据库对象
        db.beginTransaction(); // 手动设置开始事务
        String sql = "select * from user_account where user_name=?";
        Cursor cursor = db.rawQuery(sql, new String[]{userName});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String pwd = cursor
                        .getString(cursor
                                .getColumnIndex("user_pwd"));
                // ConcurrentHashMap rejects null values, so a row whose user_pwd is NULL makes
                // this put throw NullPointerException.
                users.put("user_pwd",
                        pwd);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction(); // 处理完成
        if (db != null) {
            db.close();
        }
        return users;
    }

    //查询数据库用户信息
    public synchronized List<StarUserInfo> queryAccount() {
        List<StarUserInfo> infos = new ArrayList<StarUserInfo>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();// 创建数据库对象
        db.beginTransaction(); // 手动设置开始事务
        StarUserInfo userInfo;
        // Newest login first, because insertAccount stamps login_time on every insert and update;
        // login_time and the two open ids are not copied into the beans.
        String sql = "select * from user_account order by login_time desc";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                userInfo = new StarUserInfo();
                String userName = cursor
                        .getString(cursor
                                .getColumnIndex("user_name"));
                String userPwd = cursor
                        .getString(cursor
                                .getColumnIndex("user_pwd"));
                String rememberPwd = cursor.getString(cursor
                        .getColumnIndex("remember_pwd"));
                String autoLogin = cursor.getString(cursor
                        .getColumnIndex("auto_login"));
                userInfo.setUserName(userName);
                userInfo.setUserPwd(userPwd);
                userInfo.setRememberPwd(rememberPwd);
                userInfo.setAutoLogin(autoLogin);
                infos.add(userInfo);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction(); // 处理完成
        if (db != null) {
            db.close();
        }
        return infos;
    }

    //更新用户是否自动登录
    public void updateAccountAutoLogin(String autoLogin, String userName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();// 创建数据库对象
        db.beginTransaction(); // 手动设置开始事务
        // Touches only auto_login; an unknown name matches no row and the call still completes
        // without error.
        String changeAutoLogin = "update user_account set auto_login=? where user_name=?";
        db.execSQL(changeAutoLogin, new Object[]{autoLogin, userName});
        db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction(); // 处理完成
        if (db != null) {
            db.close();
        }
    }

    //插入推送消息
    public void insertMessage(MessageBean messageBean, String accountName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();// 创建数据库对象
        db.beginTransaction(); // 手动设置开始事务
        String insertMsgDate = "insert into message_list(message_title,message_content,message_type,message_read_status" +
                ",message_id,message_push_time,message_account_id) values(?,?,?,?,?,?,?)";
        // The pushed title must be non-null and carries type, id and text joined by hyphens:
        // "2-105-Low battery" splits into ["2","105","Low battery"], giving type 2, id 105 and
        // title Low battery. With fewer than three parts all three stay empty strings, and a
        // fourth part is dropped, so "2-105-Low-battery" stores the title Low.
        String title = messageBean.getMessageTitle();
        String[] str = null;
        if (title.contains("-")) {
            str = title.split("-");
        }
        String msgType = "", msgId = "", msgTitle = "";
        if (str != null && str.length > 2) {
            msgType = str[0];
            msgId = str[1];
            msgTitle = str[2];
        }
        String msgIdSql = "select * from message_list where message_id=?";
        // Skips the insert when the message_id already exists in any account, so a repeated push
        // is stored once; titles that did not split all share the empty id, so only the first of
        // them is kept.
        Cursor msgIdCursor = db.rawQuery(msgIdSql, new String[]{msgId});
        if (msgIdCursor.getCount() == 0) {
            // New pushes are stored with read status "0", which the query methods turn into
            // unread, and are stamped with the current date through DateFormat.dateFormatYYYYMMDD.
            db.execSQL(insertMsgDate, new Object[]{msgTitle, messageBean.getMessageContent(), msgType,
                    "0", msgId, DateFormat.dateFormatYYYYMMDD(new Date()), accountName});
        }
        db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction(); // 处理完成
        if (db != null) {
            db.close();
        }
    }

    /**
     * Bulk-stores a server message list for one account in a single transaction, skipping each
     * bean whose id is already present; unlike insertMessage, title, type, read flag and time come
     * from the bean unparsed.
     */
    public void insertMessageByLogin(List<MessageBean> messageBeans, String accountName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();// 创建数据库对象
        db.beginTransaction(); // 手动设置开始事务
        for (MessageBean bean : messageBeans) {
            String insertMsgDate = "insert into message_list(message_title,message_content,message_type,message_read_status" +
                    ",message_id,message_push_time,message_account_id) values(?,?,?,?,?,?,?)";
            String msgTitle = bean.getMessageTitle();
            String msgIdSql = "select * from message_list where message_id=?";
            Cursor msgIdCursor = db.rawQuery(msgIdSql, new String[]{bean.getId()});
            if (msgIdCursor.getCount() == 0) {
                db.execSQL(insertMsgDate, new Object[]{msgTitle, bean.getMessageContent(), bean.getMessageType(),
                        bean.isUnreadStatus(), bean.getId(), bean.getMessageTime(), accountName});
            }
            msgIdCursor.close();
        }
        db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction(); // 处理完成
        if (db != null) {
            db.close();
        }
    }

    //查询全部消息
    public List<MessageBean> queryAllMessage(String accountName) {
        List<MessageBean> messageList = new ArrayList<MessageBean>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();// 创建数据库对象
        db.beginTransaction(); // 手动设置开始事务

        // Only this account's rows, ordered by _id descending so the most recently inserted
        // message comes first.
        String queryAllMsgSql = "select * from message_list where message_account_id=? order by _id desc";
        Cursor cursor = db.rawQuery(queryAllMsgSql, new String[]{accountName});
        MessageBean messageBean;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                messageBean = new MessageBean();
                String messageTitle = cursor.getString(cursor.getColumnIndex("message_title"));
                String messageContent = cursor.getString(cursor.getColumnIndex("message_content"));
                String messageType = cursor.getString(cursor.getColumnIndex("message_type"));
                String messageReadStatus = cursor.getString(cursor.getColumnIndex("message_read_status"));
                String messageId = cursor.getString(cursor.getColumnIndex("message_id"));
                String messageTime = cursor.getString(cursor.getColumnIndex("message_push_time"));
                boolean readStatus = false;
                // Only the stored string "0" makes the bean unread; any other stored value such as
                // "1" leaves it read.
                if (ConstantUtil.isNotEmpty(messageReadStatus) && messageReadStatus.equals("0")) {
                    readStatus = true;
                }
                messageBean.setUnreadStatus(readStatus);
                messageBean.setMessageType(messageType);
                messageBean.setId(messageId);
                messageBean.setMessageTitle(messageTitle);
                messageBean.setMessageContent(messageContent);
                messageBean.setMessageTime(messageTime);
                messageList.add(messageBean);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction(); // 处理完成
        if (db != null) {
            db.close();
        }
        return messageList;
    }

    //根据消息类型查询消息
    public List<MessageBean> queryMessageByType(String messageTypeStr, String accountName) {
        List<MessageBean> messageList = new ArrayList<MessageBean>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();// 创建数据库对象
        db.beginTransaction(); // 手动设置开始事务
        String queryMessageByType = "select * from message_list where message_type=? and message_account_id=? order by _id desc ";
        Cursor cursor;
        // A null type returns the same rows as queryAllMessage; otherwise the value must equal
        // message_type exactly as stored, such as the first hyphen part insertMessage extracted.
        if (messageTypeStr == null) {
            String queryAllSql = "select * from message_list where message_account_id=? order by _id desc ";
            cursor = db.rawQuery(queryAllSql, new String[]{accountName});
        } else {
            cursor = db.rawQuery(queryMessageByType, new String[]{messageTypeStr, accountName});
        }
        MessageBean messageBean;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                messageBean = new MessageBean();
                String messageTitle = cursor.getString(cursor.getColumnIndex("message_title"));
                String messageContent = cursor.getString(cursor.getColumnIndex("message_content"));
                String msgType = cursor.getString(cursor.getColumnIndex("message_type"));
                String messageReadStatus = cursor.getString(cursor.getColumnIndex("message_read_status"));
                String messageId = cursor.getString(cursor.getColumnIndex("message_id"));
                String messageTime = cursor.getString(cursor.getColumnIndex("message_push_time"));
                boolean readStatus = false;
                if (ConstantUtil.isNotEmpty(messageReadStatus) && messageReadStatus.equals("0")) {
                    readStatus = true;
                }
                messageBean.setMessageTime(messageTime);
                messageBean.setUnreadStatus(readStatus);
                messageBean.setMessageType(msgType);
                messageBean.setId(messageId);
                messageBean.setMessageTitle(messageTitle);
                messageBean.setMessageContent(messageContent);
                messageList.add(messageBean);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction(); // 处理完成
        if (db != null) {
            db.close();
        }
        return messageList;
    }


    //查询未读消息
    public int queryMessageUnReadCount(String accountName) {
        List<MessageBean> messageList = new ArrayList<MessageBean>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();// 创建数据库对象
        db.beginTransaction(); // 手动设置开始事务

        // Matches only rows whose read status is "0", the unread marker used by the other queries;
        // the beans built below serve only to be counted by the final size.
        String queryAllMsgSql = "select * from message_list where message_account_id=? and message_read_status=?  order by _id desc";
        Cursor cursor = db.rawQuery(queryAllMsgSql, new String[]{accountName, "0"});
        MessageBean messageBean;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                messageBean = new MessageBean();
                String messageTitle = cursor.getString(cursor.getColumnIndex("message_title"));
                String messageContent = cursor.getString(cursor.getColumnIndex("message_content"));
                String messageType = cursor.getString(cursor.getColumnIndex("message_type"));
                String messageReadStatus = cursor.getString(cursor.getColumnIndex("message_read_status"));
                String messageId = cursor.getString(cursor.getColumnIndex("message_id"));
                String messageTime = cursor.getString(cursor.getColumnIndex("message_push_time"));
                boolean readStatus = false;
                if (ConstantUtil.isNotEmpty(messageReadStatus) && messageReadStatus.equals("0")) {
                    readStatus = true;
                }
                messageBean.setUnreadStatus(readStatus);
                messageBean.setMessageType(messageType);
                messageBean.setId(messageId);
                messageBean.setMessageTitle(messageTitle);
                messageBean.setMessageContent(messageContent);
                messageBean.setMessageTime(messageTime);
                messageList.add(messageBean);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction(); // 处理完成
        if (db != null) {
            db.close();
        }
        return messageList.size();
    }

    //更改消息的已读未读状态
    public void updateMessageReadStatus(String readStatus, String messageId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();// 创建数据库对象
        db.beginTransaction(); // 手动设置开始事务
        // Changes every row with this message_id whatever its account; passing "0" makes the
        // message count as unread again, any other value as read.
        String updateReadStatus = "update message_list set message_read_status=? where message_id=?";
        db.execSQL(updateReadStatus, new Object[]{readStatus, messageId});
        db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction(); // 处理完成
        if (db != null) {
            db.close();
        }
    }

    //删除消息
    public void deleteMsg(String messageId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();// 创建数据库对象
        db.beginTransaction(); // 手动设置开始事务
        // Removes every row with this id in any account; a later push with the same id is then
        // stored again, since the insert methods only skip ids that still exist.
        String deleteMsgById = "delete from message_list where message_id=?";
        db.execSQL(deleteMsgById, new Object[]{messageId});
        db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction(); // 处理完成
        if (db != null) {
            db.close();
        }
    }
}
