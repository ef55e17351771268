package com.gartetro.battery.star.account;

import static org.junit.Assert.assertEquals;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.aplication.StarApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginOpensHomeWithTheUsersFunctionCodes() throws Exception {
		Host.startServer();
		HomeActivity home = Host.login("dealer01", "123456");
		StarApplication app = (StarApplication) home.getApplication();
		assertEquals("物流管理", app.getFunctionCode().get("3000"));
		assertEquals("1", app.getFunctionCode().get("2003"));
		assertEquals("王经理", app.getUserInfo().getUserName());
	}
}
