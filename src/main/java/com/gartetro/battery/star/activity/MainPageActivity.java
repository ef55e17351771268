/*
 * Builds the home screen: a grid of feature tiles chosen from the user's function codes, a looping
 * banner carousel with page dots, and entry points for barcode scanning, profile editing and chat.
 * Background work, such as the banner timer, the battery-type lookup and the chat login, reports
 * back through the handler field. The handler's switch runs on the main thread and updates views
 * or opens other screens. The carousel keeps one extra page at each end, and when such a page is
 * selected it jumps silently to the real page it mirrors. Two receivers are registered in onCreate
 * and unregistered in onDestroy, so the two must stay paired.
 */
package com.gartetro.battery.star.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.check.BatteryCheckActivity;
import com.gartetro.battery.star.adapter.MainAdapter;
import com.gartetro.battery.star.adapter.ViewPagerAdapter;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.barcodescaner.CaptureActivity;
import com.gartetro.battery.star.bean.Advertisement;
import com.gartetro.battery.star.bean.DeviceBean;
import com.gartetro.battery.star.bean.MainItem;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;
import com.gartetro.battery.star.util.ExampleUtil;
import com.gartetro.battery.star.util.XmppConnectionManager;
import com.gartetro.battery.star.widget.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * @Description 主页面
 * 
 */
public class MainPageActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

    private ImageView helpButton;

    private TextView userNameTextView;

    private ImageView userImg;

    private NoScrollGridView gridView;

    private MainAdapter adapter;

    /**
     * Set when the timer advances the carousel, so that initialViewPagerOfPosition delays its
     * silent wrap-around jump by 300 ms instead of jumping at once; cleared once a selected page
     * needs no jump.
     */
    private boolean autoScroll = false;

    // 当前页的位置
    private int currentIndex;

    /**
     * Tiles shown in the grid, in display order; each MainItem's third argument is the action code
     * that onItemClick switches on, not its grid index.
     */
    private List<MainItem> mainItems = new ArrayList<MainItem>();

    private String queryUserUrl;

    /**
     * This and the following code fields hold entries of the application's function code map; a
     * non-null, non-empty value turns on the matching grid tile in onCreate.
     */
    private String termService;

    private String maintainCode;

    private String childAccountCode;

    private String controllCode;

    private String authcode;

    private String batterycode;

    private String newTransportCode;

    private StarUserInfo userInfo;

    private StarApplication application;

    private ViewPager viewPager;

    /**
     * Number of real banner pages; the pager holds topImgLength + 2 pages, and there is one dot
     * per real page.
     */
    private int topImgLength;

    // 小圆点
    private ImageView[] dots;

    /**
     * Target page after an end page is mapped to the real page it mirrors; the delayed Runnable
     * reads this field when it runs, so it uses the latest selection.
     */
    private int pageIndex;

    // 轮播图中图像对应的链接
    private String url_advertisement;
    private ArrayList<Advertisement> adverInfos;

    private ArrayList<DeviceBean> deviceBeans = new ArrayList<DeviceBean>();

    private String userCode;
    /**
     * 条形码的值
     * */
    private String barCodeStr;
    
    private Bitmap dotBitmap;
    
    /**
     * Message code for one auto-scroll tick, sent by the timer and removed in onDestroy.
     */
    private static final int MSG_CHANGE_CURRENT_ITEM = 2;

    /**
     * Runs on its own thread, so its task only posts MSG_CHANGE_CURRENT_ITEM and leaves pager
     * changes to the handler.
     */
    private Timer timer;

    /**
     * Created with the activity on the main thread, so every case runs there and may touch views;
     * case 30 comes from MyBroadReceiver, and the other numeric codes arrive from code that is
     * given this handler, such as the battery lookup started in onActivityResult.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_CHANGE_CURRENT_ITEM:

                    // Marks the change as timer-driven before setCurrentItem fires onPageSelected.
                    autoScroll = true;
                    // 设置轮播图的当前页和当前的小点
                    currentIndex = (viewPager.getCurrentItem() + 1)
                            % (topImgLength + 2);
                    // With three ads the pager has five pages, so the modulus is 5: from page 3
                    // the next item is 4, the mirror of the first ad, and onPageSelected then
                    // schedules a silent jump back to page 1 after 300 ms.
                    viewPager.setCurrentItem(currentIndex);
                    break;

                // 向手机端返回user信息
                case 15:
                    DialogUtil.dismissProgressDialog();
                    // The cast assumes this message carries a StarUserInfo; it is stored in the
                    // application so that other screens share the same object.
                    userInfo = (StarUserInfo) msg.obj;

                    application.setUserInfo(userInfo);
                    // A null name is shown as empty text rather than the word null.
                    userNameTextView.setText(userInfo.getUserName() != null ? userInfo
                            .getUserName() : "");
                    SharedPreferences sharedPreferences = getSharedPreferences(
                            "Star",
                            MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("username",
                            userInfo.getUserName());
                    // commit writes synchronously; the name goes into the same "Star" preferences
                    // that hold usercode and password.
                    editor.commit();
                    break;
                // 查询失败
                case 31:
                    DialogUtil.dismissProgressDialog();
                    toast("查询失败", 0);
                    break;

                case 1572:
                    DialogUtil.dismissProgressDialog();
                    toastShort("访问服务器失败,请稍后再试");
                    break;
                case 30:
                    // Reached through MyBroadReceiver, so the screen change runs on the main
                    // thread.
                    goToActivity(MainPageActivity.this, MaintainActivity.class,
                            false, "in");
                    break;
                case 1573:
                	DialogUtil.dismissProgressDialog();
                	// Expected form is voltage, the letter V, capacity, then Ah: for "48V20Ah" the
                	// split at V gives "48" and "20Ah", and the split at Ah gives "20".
                	String returnStr = (String)msg.obj;
                	if(ConstantUtil.isNotEmpty(returnStr)){
                		String str[] = returnStr.split("V");
                		String VStr = str[0];
                		// Needs a V in the string, otherwise str[1] throws
                		// ArrayIndexOutOfBoundsException.
                		String elecStr = str[1].split("Ah")[0];
                		// Integer.valueOf throws NumberFormatException when the part before V is
                		// not a plain integer, and then the check screen is not opened.
                		int vol = Integer.valueOf(VStr);
                		Bundle bundle = new Bundle();
                		bundle.putString("volt", VStr);
                		bundle.putString("elec", elecStr);
                		// barCodeStr was set in onActivityResult before the lookup thread started.
                		bundle.putString("barCode", barCodeStr);
                		goToActivity(MainPageActivity.this, BatteryCheckActivity.class, false, "in", bundle);
                	}else{
                		toastShort("未读出正确条码");
                	}
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Closes a progress dialog still showing from the previous screen, using DialogUtil's
        // shared flag.
        if (DialogUtil.isShowing) {
            DialogUtil.dismissProgressDialog();
        }

        // Initialises the push SDK with the application context before the receivers below are set
        // up.
        init();

        // 广播接收器
        IntentFilter intentFilter = new IntentFilter(
                "com.gartetro.battery.star.maintanpage");
        // Kept in a field so that onDestroy can unregister the same instance.
        myBroadReceiver = new MyBroadReceiver();
        registerReceiver(myBroadReceiver, intentFilter);

        queryUserUrl = BASE_URL + "queryperson.do";

        application = (StarApplication) getApplication();
        // The user's name is read from this object below without a null check, so the application
        // must already hold a user when this screen opens.
        userInfo = application.getUserInfo();
        // 获取用户账号
        userCode = getSharedPreferences("Star",
                MODE_PRIVATE).getString(
                        "usercode", "");
        // 判断用户的权限装载界面
        termService = (String) application.getFunctionCode().get("2000");
        maintainCode = (String) application.getFunctionCode().get("3000");
        childAccountCode = (String) application.getFunctionCode().get("4000");
        controllCode = (String) application.getFunctionCode().get("5000"); // 统计模块
        authcode = (String) application.getFunctionCode().get("6000");
        batterycode = (String) application.getFunctionCode().get("7000");
        //新物流管理
        newTransportCode = (String) application.getFunctionCode().get("9000");
        // Tiles 0, 1, 4 and 8 are always added and the others depend on function codes, so there
        // are four to nine tiles before padding.
        mainItems.add(new MainItem(R.drawable.service_manager, "售后检测", 0));
        if (termService != null && !termService.equals("")) {
        }
        mainItems.add(new MainItem(R.drawable.service_record_manager, "检测记录", 1));
        if (maintainCode != null && !maintainCode.equals("")) {
            mainItems.add(new MainItem(R.drawable.transport_logo, "物流管理", 2));
        }
        if (newTransportCode != null && !newTransportCode.equals("")) {
        	 mainItems.add(new MainItem(R.drawable.transport_logo, "星恒物流", 3));
        }
        mainItems.add(new MainItem(R.drawable.query_bater_icon, "保修期查询", 4));
        if (controllCode != null && !controllCode.equals("")) {
            mainItems.add(new MainItem(R.drawable.count_logo, "统计信息", 5));
        }
        if (ConstantUtil.isNotEmpty(authcode)) {
            mainItems.add(new MainItem(R.drawable.quanbushangpin, "商城", 6));
        }
        if (ConstantUtil.isNotEmpty(batterycode)) {
            mainItems.add(new MainItem(R.drawable.hsdianchi, "电池回收", 7));
        }
        mainItems.add(new MainItem(R.drawable.overcome, "联系客服", 8));
        // 判断mainItem中item的个数是不是3的倍数，为不足的补充空的数据
        if (mainItems.size() % 3 != 0) {
            // Pads to full rows of three: with only the four fixed tiles, 3 - 4 % 3 = 2 blank
            // items are added, giving six. Blank items have an empty name, so onItemClick ignores
            // them even though their action code (size - 1 when added) may equal a real tile's
            // code.
            int length = 3 - mainItems.size() % 3;
            for (int i = 0; i < length; i++) {
                mainItems.add(new MainItem(0, "", mainItems.size() - 1));
            }
        }
        userNameTextView = (TextView) findViewById(R.id.user_name);
        // This activity's onClick handles both the name and the avatar.
        userNameTextView.setOnClickListener(this);
        userImg = (ImageView) findViewById(R.id.user_img);
        userImg.setOnClickListener(this);
        userNameTextView.setText(userInfo.getUserName() != null ? userInfo
                .getUserName() : "");

        gridView = (NoScrollGridView) findViewById(R.id.main_gridview);
        gridView.setOnItemClickListener(this);
        
        helpButton = (ImageView) findViewById(R.id.help_btn);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Bundle bun = new Bundle();
            	bun.putBoolean("from_help_page", true);
            	goToActivity(MainPageActivity.this,
            			WebInfoDisplayActivity.class, false,
            			"in",bun);
            }
        });

        adapter = new MainAdapter(this);
        adapter.setMainItems(mainItems);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // Screen width in pixels drives the banner height.
        display.getMetrics(dm);

        // 设置广告条的高度 按照 480:800 的比例设置高度
        int imgHeight = (int) ((float) (dm.widthPixels) * 480 / 800);
        // Assumes the pager's parent is a FrameLayout, otherwise this cast throws
        // ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager
                .getLayoutParams();
        // Height is width * 480 / 800, which is 0.6 of the width: a screen 1080 pixels wide gets a
        // banner 648 pixels high.
        params.height = imgHeight;
        viewPager.setLayoutParams(params);

        
        // Must run after viewPager is found and sized; it also starts the auto-scroll timer.
        setViewPager();
        
        /**注册广播**/
        registerMessageReceiver();
    }

    /**
     * Fills the pager with banner images, selects the first real page, builds the dots and starts
     * the auto-scroll timer, in that order.
     */
    private void setViewPager() {
        // 将要分页显示的View装入数组中
        List<View> imgViews = new ArrayList<View>();

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Three placeholder Advertisement objects fix the banner count at three; the pictures come
        // from drawables, not from these objects.
        adverInfos = new ArrayList<Advertisement>();
        adverInfos.add(new Advertisement());
        adverInfos.add(new Advertisement());
        adverInfos.add(new Advertisement());
        if (adverInfos != null && adverInfos.size() != 0) {
            // With three ads the loop builds pages 0 to 4.
            topImgLength = adverInfos.size();
            // Builds topImgLength + 2 views. Page 0 stands in for the last ad and the last page for
            // the first ad, so that wrapping either way can jump without animation.
            for (int i = 0; i < topImgLength + 2; i++) {
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(mParams);
                if (i == 0) {
                    iv.setImageDrawable(getResources().getDrawable(
                            R.drawable.banner));
                } else if (i == 1 || i == topImgLength + 1) {
                    iv.setImageDrawable(getResources().getDrawable(
                            R.drawable.banner1));
                }  else if (i == 2) {
                    iv.setImageDrawable(getResources().getDrawable(
                            R.drawable.banner3));
                }        
                else {
                    iv.setImageDrawable(getResources().getDrawable(
                            R.drawable.banner));
                }
                int imgUrlindex = 0;

                // Maps a page to its ad index: page 0 gives the last ad, the last page gives the
                // first ad, and every other page i gives i - 1.
                if (i == 0) {
                    imgUrlindex = adverInfos.size() - 1;
                } else if (i == adverInfos.size() + 1) {
                    imgUrlindex = 0;
                } else {
                    imgUrlindex = i - 1;
                }
                // FIT_XY stretches each image to fill the page sized in onCreate.
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                imgViews.add(iv);
            }
        } else {
            // Without ads the pager gets a single plain banner and one dot.
            ImageView img = new ImageView(this);
            img.setImageResource(R.drawable.banner);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            imgViews.add(img);
            topImgLength = 1;
        }

        ViewPagerAdapter vpAdapter = new ViewPagerAdapter(this, adverInfos,
                imgViews);
        viewPager.setAdapter(vpAdapter);
        // Page 1 is the first real ad. It is selected before the listener is attached, so no
        // onPageSelected runs for it, and initDots marks dot 0 by hand to match.
        viewPager.setCurrentItem(1);
        viewPager.setOnPageChangeListener(this);

        // 初始化 小圆点
        initDots();   
        
        //自动滚动
        timer = new Timer();
        // First tick after 3000 ms, then one every 3000 ms.
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_CHANGE_CURRENT_ITEM);
            }
        }, 3000, 3000);      
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag, true only between this activity's onResume and onPause.
        isForeground = true;
      //添加情景模式
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
      //添加情景模式
        MobclickAgent.onPause(this);
    }
    
    
    View.OnClickListener onDotClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the dot index set in initDots; the loop only updates dot states and does
            // not change the pager page.
            int index = (Integer) v.getTag();

            for (int i = 0; i < topImgLength; i++) {
                if (index == i) {
                    setCurDot(i);
                    setCurDot(i);
                    break;
                }

            }
        }
    };

    // 初始化 小圆点
    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

        // One dot per real page, so dot index equals page - 1 for real pages.
        dots = new ImageView[topImgLength];
        // Fixed 40-pixel width plus 15 pixels of right padding spaces the dots.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(40,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // 循环取得小点图片
        for (int i = 0; i < topImgLength; i++) {
            final ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.dot_main);
            iv.setClickable(true);
            iv.setPadding(0, 0, 15, 0);
            iv.setLayoutParams(mParams);
            ll.addView(iv);
            iv.setEnabled(true);
            iv.setOnClickListener(onDotClickListener);
            iv.setTag(i);
            dots[i] = iv;
        }

        currentIndex = 1;
        // A disabled dot marks the current page, so dot 0 starts as current to match page 1.
        dots[0].setEnabled(false);
    }

    /**
     * 这只当前的点
     * 
     * @param positon
     */
    private void setCurDot(int positon) {

        // Exactly one dot ends disabled, the one at positon; a positon outside 0 to topImgLength -
        // 1 leaves every dot enabled.
        for (int i = 0; i < topImgLength; i++) {
            if (positon == i) {
                dots[i].setEnabled(false);
            } else {
                dots[i].setEnabled(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Every selection, whether by swipe or by timer, goes through this mapping.
        initialViewPagerOfPosition(i);
    }

    /**
     * 系统自动播放
     * 
     * @param i
     *            所在页面
     */
    public void initialViewPagerOfPosition(int i) {

        pageIndex = i;
        // Page 0 mirrors the last ad: with three ads it maps to page 3 and the third dot.
        if (i == 0) {
            pageIndex = adverInfos.size();
            setCurDot(topImgLength - 1);
        } else if (i == adverInfos.size() + 1) {
            pageIndex = 1;
            setCurDot(0);

        } else {
            setCurDot(i - 1);            
        }

        // A jump is needed only on an end page; the jump selects a real page, whose call lands in
        // the else branch and clears autoScroll.
        if (i != pageIndex) {
            if (autoScroll) {
                // During auto-scroll the jump waits 300 ms so that the animated scroll onto the
                // end page can finish first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    // 禁止切换动画 否则当页面滚动到首页或者末页时会产生反序动画的假象
                        viewPager.setCurrentItem(pageIndex, false);
                    }
                }, 300);
            } else {
                // Swipes jump at once without animation, so the pager never rests on a mirror
                // page.
                viewPager.setCurrentItem(pageIndex, false);
            }
        } else {
            autoScroll = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreate; unregistering one that was never registered
        // throws IllegalArgumentException.
        unregisterReceiver(mMessageReceiver);
        unregisterReceiver(myBroadReceiver);
        if (timer != null) {
            // Stops further ticks; removeMessages then drops any tick already queued.
            timer.cancel();
        }
        handler.removeMessages(MSG_CHANGE_CURRENT_ITEM);
    }

    class MyBroadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Forwards through the handler as case 30, which opens MaintainActivity.
            if (arg1.getAction().equals("com.gartetro.battery.star.maintanpage")) {
                // 判断后跳转到售后管理
                handler.sendEmptyMessage(30);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The tile's stored action code, not its grid position, decides the target, so hidden
        // optional tiles do not shift the actions of the others.
        int clickPosition = adapter.getMainItems().get(position).getPosition();
        String clickPositionName = adapter.getMainItems().get(position)
                .getItemName();
        // Every branch also requires a non-empty name, which is why blank padding tiles do
        // nothing.
        if (clickPosition == 0 && ConstantUtil.isNotEmpty(clickPositionName)) {// 售后检测
        	// The scanner is started for a result; onActivityResult handles the returned barcode.
        	goToActivityForResult(this, CaptureActivity.class, false, "in" ,"vol");
        } 
        else if (clickPosition == 1 && ConstantUtil.isNotEmpty(clickPositionName)) {// 检测记录
            goToActivity(MainPageActivity.this, MaintainActivity.class, false,
                    "in");
        } else if (clickPosition == 2 && ConstantUtil.isNotEmpty(clickPositionName)) {// 物流管理
            goToActivity(MainPageActivity.this, TransportActivity.class, false,
                    "in");
        }else if (clickPosition ==3&& ConstantUtil.isNotEmpty(clickPositionName)) {
            goToActivity(MainPageActivity.this, XHTransportActivity.class, false,
                    "in");
        } 
        else if (clickPosition == 4 && ConstantUtil.isNotEmpty(clickPositionName)) {// 保修期查询
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOnlyQuery", true);
            goToActivity(MainPageActivity.this,
                    TermOfServiceStatusActivity.class, false,
                    "in", bundle);
        } else if (clickPosition == 5 && ConstantUtil.isNotEmpty(clickPositionName)) {// 统计信息
            goToActivity(MainPageActivity.this, CountActivityNew.class, false,
                    "in");
        } else if (clickPosition == 6 && ConstantUtil.isNotEmpty(clickPositionName)) {// 商城
            goToActivity(MainPageActivity.this, MallWebActivity.class, false,
                    "in");
        } else if (clickPosition == 7 && ConstantUtil.isNotEmpty(clickPositionName)) {// 电池回收
            goToActivity(MainPageActivity.this, BatteryRecyclingActivity.class, false,
                    "in");
        } else if (clickPosition == 8 && ConstantUtil.isNotEmpty(clickPositionName)) {// 联系客服
            // The user cannot cancel this dialog.
            DialogUtil.showProgressNoCanceledDialog(this);
            // Login, file transfer set-up and the service start run off the main thread in that
            // order, because connecting blocks.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    XMPPlogin();
                    XmppConnectionManager.getInstance().initFileTransport();
                    startService();
                }
            });
            thread.start();

            // The chat screen opens at once, without waiting for the login thread to finish.
            goToActivity(MainPageActivity.this, ContacterMainActivity.class,
                    false, "in");
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; both the name and the avatar then open the
        // profile editor.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.user_name:
                goToActivity(MainPageActivity.this,
                        UpdateUserInfoActivity.class, false,
                        "in");
                break;
            case R.id.user_img:
                goToActivity(MainPageActivity.this,
                        UpdateUserInfoActivity.class, false,
                        "in");
                break;
            
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        }
        // Every key event, the back key included, goes to the base class unchanged.
        return super.dispatchKeyEvent(event);
    }

    // 后台登录
    private synchronized void XMPPlogin() {
        // Synchronized on this activity, so two quick taps on the contact tile log in one after
        // the other. Credentials come from the usercode and password entries of the "Star"
        // preferences, and are empty strings when nothing is stored.
        SharedPreferences sharedPreferences = getSharedPreferences(
                "Star",
                MODE_PRIVATE);
        String username = sharedPreferences.getString(
                "usercode", "");
        String psd = sharedPreferences.getString(
                "password", "");

        XMPPConnection con = XmppConnectionManager.getInstance().getConnection();
        // Disconnecting first makes each call start from a new connection, even if one was already
        // logged in.
        con.disconnect();
        try {
            con.connect();
            con.login(username, psd);
            Presence presence = new Presence(Presence.Type.available);
            con.sendPacket(presence);
        } catch (XMPPException e) {
            e.printStackTrace();
            Log.i("TAG", "哈哈哈====" + e.getMessage());
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only resultCode 16 is handled, and data must then carry barcodeStr; any other result, a
    	// cancelled scan included, does nothing here.
    	if(resultCode == 16){
    		barCodeStr = data.getStringExtra("barcodeStr");
    		String flg = data.getStringExtra("flg");
    		if(ConstantUtil.isNotEmpty(flg)){
    			
    		}
            if(isNetWorkAvailable()){  
            	DialogUtil.showProgressDialog(MainPageActivity.this);
            	final String batteryCodeUrlBase = BASE_URL
    					+ "analyze.do";
            	// The lookup runs on a new thread and is given handler, so it can report on the
            	// main thread where the progress dialog is closed.
            	new Thread(new Runnable() {
    				@Override
    				public void run() {
    					DeviceInfoManager.queryBatteryType(batteryCodeUrlBase,
    							barCodeStr, handler);
    				}
    			}).start();
            }else{
            	toast("网络连接失败,请检查网络", 0);
            }
    	}
        	
    }
    
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                // Builds "message : <text>", adds an "extras : <text>" line when extras are
                // present, and shows the result as a short toast.
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
                toastShort(showMsg.toString());
            }
        }
    }
    
    MessageReceiver mMessageReceiver;
    MyBroadReceiver myBroadReceiver;
    /**
     * Action the message receiver listens for; public so that senders can use the same constant.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Static, so code without a reference to this activity can read it.
     */
    public static boolean isForeground = false;

    public void registerMessageReceiver() {
       mMessageReceiver = new MessageReceiver();
       IntentFilter filter = new IntentFilter();
       // Priority 1000 places this receiver early among receivers of ordered broadcasts for this
       // action.
       filter.setPriority(1000);
       filter.addAction(MESSAGE_RECEIVED_ACTION);
       // Registered on this activity, and onDestroy unregisters it.
       registerReceiver(mMessageReceiver, filter);
    }
    
    /**
     * Called at the start of onCreate, before either receiver is registered.
     */
    private void init(){
        //注册推送实例
         JPushInterface.init(getApplicationContext());
     }
}
