/*
 * Checks the login screen. A valid phone and ID are stored in the "Login" preferences with a
 * logged-in flag, MainActivity opens, the screen finishes and a login count rises. Invalid input
 * only shows a toast. The last test pins the RegexUtils rules with examples.
 */
package com.selvetro.abcmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static Login login(String phone, String id) {
		// Each call builds a fresh Login, fills both fields and presses login.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_phonenum_edit)).setText(phone);
		((EditText) login.findViewById(R.id.login_ID_edit)).setText(id);
		login.findViewById(R.id.login_login_btn).performClick();
		return login;
	}

	@Test
	public void validLoginStoresTheUserCountsAndOpensMain() {
		Login login = login("13912345678", "42010119900101123X");
		SharedPreferences prefs = login.getSharedPreferences("Login", Context.MODE_PRIVATE);
		assertEquals("13912345678", prefs.getString("PhoneNum", null));
		assertEquals("42010119900101123X", prefs.getString("ID", null));
		assertTrue(prefs.getBoolean("has_login", false));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		// A second successful login, here with a 15-digit ID, raises the stored count to 2,
		// because preferences persist across activities within one test.
		login("13912345678", "420101900101123");
		assertEquals(2, login.getSharedPreferences("count", Context.MODE_PRIVATE).getInt("count", 0));
	}

	@Test
	public void invalidPhoneOrIdToastsAndStoresNothing() {
		// The second digit 2 fails the 1[3-9] rule.
		Login login = login("12912345678", "42010119900101123X");
		assertEquals("手机号输入不符合格式", ShadowToast.getTextOfLatestToast());
		// 16 digits is neither 15 nor 18 characters.
		login = login("13912345678", "4201011990010112");
		assertEquals("身份证输入不符合格式", ShadowToast.getTextOfLatestToast());
		// Neither failed attempt stored anything or started an activity.
		assertNull(login.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("PhoneNum", null));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		// The back button just finishes the screen.
		login.findViewById(R.id.login_reback_btn).performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void phoneAndIdRules() {
		assertTrue(RegexUtils.checkMobile("+8619912345678"));
		assertTrue(RegexUtils.checkMobile("13012345678"));
		// After "+86" only 10 digits remain, so no split leaves 1[3-9] plus nine digits.
		assertFalse(RegexUtils.checkMobile("+861391234567"));
		// The last 11 digits would start with 3, and any other split leaves the wrong length.
		assertFalse(RegexUtils.checkMobile("+86139123456789"));
		assertFalse(RegexUtils.checkMobile("+86 13912345678"));
		assertTrue(RegexUtils.checkIdCard("420101199001011234"));
		assertTrue(RegexUtils.checkIdCard("42010119900101123x"));
		// The last character may only be a digit, X or x.
		assertFalse(RegexUtils.checkIdCard("42010119900101123Y"));
		assertFalse(RegexUtils.checkIdCard("42010119900101"));
		assertFalse(RegexUtils.checkIdCard("4201011990010112345"));
	}
}
