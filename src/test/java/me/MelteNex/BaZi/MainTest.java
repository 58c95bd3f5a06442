/*
 * Runs main under Robolectric as a phone that already granted storage access, steering it only
 * through taps on the chart view, its control button and the dialogs it starts. open() builds the
 * dialog from the intent main started for a result, the test works the dialog's widgets, and
 * reply() hands the dialog's result code and intent back to main with receiveResult. draw() paints
 * a view onto a Canvas that records every string passed to drawText, so tests can check what was
 * shown; tap() draws first so that touch rectangles are laid out. The window title and the latest
 * toast are the main outputs checked.
 */
package me.MelteNex.BaZi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The app's jobs, each run from main as a user would: menu cells tapped on the chart view, dialogs answered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
	/**
	 * Slot 0 holds no button, so menuItem(i) takes 1 to 10 as indexes of CusMenuDlg's buttons.
	 */
	private static final int[] MENU_IDS = { 0, R.id.btoM1, R.id.btoM2, R.id.btoM3, R.id.btoM4, R.id.btoM5, R.id.btoM6, R.id.btoM7, R.id.btoM8, R.id.btoM9, R.id.btoMenuExit };
	private ActivityController<main> ctl;
	private main a;
	private Intent req;

	@After
	public void end() {
		// Skipped when no activity was started, or when a test already destroyed it, as
		// registerHelpAndExit and inputDlgSetsTheCommonAddress do.
		if (ctl != null && !a.isDestroyed()) ctl.pause().stop().destroy();
	}

	/** Starts main as on a phone where storage access was granted before. */
	private void startMain() {
		// The grant comes before main is built so that its startup permission check passes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ctl = Robolectric.buildActivity(main.class).setup();
		a = ctl.get();
		idle();
	}

	private static void idle() { ShadowLooper.idleMainLooper(); }

	/** Draws a view and returns the texts drawn on it. */
	private static List<String> draw(View v) {
		final List<String> texts = new ArrayList<>();
		// The bitmap is at least 1 by 1 because createBitmap rejects a zero size; only the
		// drawText(String, float, float, Paint) overload is recorded, and it paints nothing.
		Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)) {
			@Override public void drawText(String s, float x, float y, Paint p) { texts.add(s); }
		};
		v.draw(c);
		return texts;
	}

	private void tap(float x, float y) {
		draw(main.m_view);
		main.m_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		main.m_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Taps cell 0..5 of the month view's bar: 年 上一年 下一年 上一月 下一月 排. */
	private void bar(int k) {
		draw(main.m_view);
		// The bar is split into five cells of width dx; cell 0 is tapped at dx/4, cell 5 at 4.75
		// dx and cells 1 to 4 at x = dx * k, so with dx = 100 cell 2 is tapped at x = 200.
		int dx = main.m_wnl.g_rcDate.width() / 5;
		tap(k == 0 ? dx / 4f : k == 5 ? dx * 4.75f : dx * k, main.m_wnl.g_rcDate.exactCenterY());
	}

	/** Taps menu-bar cell 0..4: 分析 新建 评语 命例 菜单. */
	private void menu(int cell) { tap(main.m_view.getWidth() / 5f * (cell + 0.5f), Global.MyMenuHei / 2f); }

	private <T extends Activity> T open(Class<T> c) {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// Fails with the intent's text if main started a different class, or nothing with a
		// component.
		assertEquals(r.intent.toString(), c.getName(), String.valueOf(r.intent.getComponent() == null ? null : r.intent.getComponent().getClassName()));
		// Kept so that reply() answers the request it belongs to.
		req = r.intent;
		T t = Robolectric.buildActivity(c, r.intent).setup().get();
		idle();
		return t;
	}

	private void reply(Activity child) {
		// Results are not routed between activities here, so the child's result code and intent
		// are handed to main by hand.
		shadowOf(a).receiveResult(req, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** 菜单 then CusMenuDlg button i, handed back to main. */
	private void menuItem(int i) {
		menu(4);
		CusMenuDlg m = open(CusMenuDlg.class);
		click(m, MENU_IDS[i]);
		reply(m);
	}

	private static void click(Activity d, int id) { d.findViewById(id).performClick(); idle(); }
	private static void sel(Activity d, int id, int pos) { ((Spinner) d.findViewById(id)).setSelection(pos); idle(); }
	private static void text(Activity d, int id, String s) { ((EditText) d.findViewById(id)).setText(s); }
	private static int pos(Activity d, int id) { return ((Spinner) d.findViewById(id)).getSelectedItemPosition(); }

	/** 新建, fill InputDlg, 排盘 (the dialog's answer is not yet handed back). */
	private InputDlg fill(boolean male, boolean nong, boolean run, String year, int m, int d, int h, int min) {
		menu(1);
		InputDlg in = open(InputDlg.class);
		// Spinner positions are zero-based for month and day but equal the hour and minute
		// themselves.
		sel(in, R.id.SpnInSex, male ? 0 : 1);
		sel(in, R.id.SpnInCalendar, nong ? 1 : 0);
		((CheckBox) in.findViewById(R.id.ChkInRun)).setChecked(run);
		text(in, R.id.EdtInYear, year);
		sel(in, R.id.SpnInMonth, m - 1);
		sel(in, R.id.SpnInDay, d - 1);
		sel(in, R.id.SpnInHour, h);
		sel(in, R.id.SpnInMinute, min);
		// OK sets the dialog's result, and the caller decides whether to pass it to main.
		click(in, R.id.BtoInOk);
		return in;
	}

	private void chart(boolean male, boolean nong, boolean run, String year, int m, int d, int h, int min) {
		reply(fill(male, nong, run, year, m, d, h, min));
	}

	private String title() { return a.getTitle().toString(); }

	@Test
	public void startShowsTheChartScreenUnregistered() {
		startMain();
		assertTrue(title().endsWith("未注册！"));
		assertEquals(a.getString(R.string.Id_StartInfo), ShadowToast.getTextOfLatestToast());
		assertTrue(main.m_view.isShown());
		// All five menu cell labels are painted on the chart view.
		assertTrue(draw(main.m_view).containsAll(List.of("分析", "新建", "评语", "命例", "菜单")));
		menu(1);
		open(InputDlg.class);
		menu(2);
		// 评语 refuses to open before a valid chart exists.
		assertEquals("请先排一个正确的八字盘！", ShadowToast.getTextOfLatestToast());
		menu(3);
		open(DataRecordDlg.class);
		menu(4);
		open(CusMenuDlg.class);
		menu(0);
		assertTrue(a.findViewById(R.id.TxtShowDecText).isShown());
		a.onRequestPermissionsResult(1314, new String[0], new int[0]);	// the request was cancelled
		assertFalse(a.isFinishing());
	}

	@Test
	public void newChartThroughInputDlgUsesTheYear1999WhileUnregistered() {
		startMain();
		chart(true, false, false, "1984", 2, 4, 16, 0);
		// 1999-02-04 16:00 is after that day's 立春 (14:57)
		assertEquals(1999, main.g_data.ming.date[0]);
		assertTrue(main.m_panFlag);
		assertEquals("某人 乾造：己卯 丙寅 丁亥 戊申", title());

		InputDlg in = fill(false, true, false, "2023", 2, 5, 8, 30);
		// The dialog has set Ret_Pai and stored the typed year 2023 in main's case before main
		// charts anything.
		assertEquals(main.Ret_Pai, shadowOf(in).getResultCode());
		assertEquals(2023, main.g_data.ming.date[0]);
		reply(in);
		// 农历 1999 二月初五 is 1999-03-22
		assertEquals("某人 坤造：己卯 丁卯 癸酉 丙辰", title());

		// 闰二月 exists in 2023, but not in 1999, which an unregistered copy charts with
		in = fill(false, true, true, "2023", 2, 5, 8, 30);
		assertTrue(main.g_data.ming.nlorgl && main.g_data.ming.nlrun && !main.g_data.ming.sex);
		reply(in);
		// A leap month the charted year lacks leaves no chart and toasts the engine's error
		// message.
		assertFalse(main.m_panFlag);
		assertEquals(main.m_baZi.m_errMsg, ShadowToast.getTextOfLatestToast());

		in = fill(true, false, false, "2023", 2, 30, 8, 0);
		// An impossible date keeps the dialog open.
		assertFalse(in.isFinishing());
		assertEquals("不存在这个日期！", ShadowToast.getTextOfLatestToast());
		// the form is prefilled from main.g_data.ming; a BC year is typed with a minus and stored one higher
		assertEquals("2023", ((EditText) in.findViewById(R.id.EdtInYear)).getText().toString());
		text(in, R.id.EdtInYear, "-120");
		// Position 27 is day 28, which makes February 2023 valid.
		sel(in, R.id.SpnInDay, 27);
		click(in, R.id.BtoInOk);
		assertEquals(-119, main.g_data.ming.date[0]);
	}

	@Test
	public void inputDlgSetsTheCommonAddress() {
		startMain();
		menu(1);
		InputDlg in = open(InputDlg.class);
		click(in, R.id.BtoInCommAddr);
		ShadowActivity.IntentForResult r = shadowOf(in).getNextStartedActivityForResult();
		InputBoxDlg box = Robolectric.buildActivity(InputBoxDlg.class, r.intent).setup().get();
		// The coordinates are typed as degrees and minutes: 91 6 is 91.1 and 29 39 is 29.65.
		text(box, R.id.Edt_BoxInput, "拉萨，91 6，29 39");
		click(box, R.id.Bto_BoxOk);
		// InputBoxDlg answers InputDlg, not main, so its result goes to the dialog.
		shadowOf(in).receiveResult(r.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
		idle();
		// Setting the common address also moves the province spinner to position 34.
		assertEquals(34, pos(in, R.id.SpnInProvince));
		assertEquals("拉萨", ((EditText) in.findViewById(R.id.EdtInPlace)).getText().toString());
		click(in, R.id.BtoInOk);
		assertEquals(91.1f, main.g_data.ming.jingdu, 1e-4);
		assertEquals(29.65f, main.g_data.ming.weidu, 1e-4);
		reply(in);
		// After a full shutdown, the restart below has to read the address back from storage into
		// the static g_unkAddr.
		ctl.pause().stop().destroy();
		// the next start reads the common address back
		startMain();
		assertEquals("拉萨", me.MelteNex.BaZi.AppSpace.MAppTools.g_unkAddr.cAddress);
		assertEquals(91.1f, me.MelteNex.BaZi.AppSpace.MAppTools.g_unkAddr.fLong, 1e-4);
	}

	@Test
	public void settingsChangeTheZiShiRuleAndTheClock() {
		startMain();
		chart(true, false, false, "1999", 3, 22, 23, 30);
		assertTrue(title().endsWith("甲戌 甲子"));		// 明日明时 by default
		menuItem(1);
		SetDlg set = open(SetDlg.class);
		sel(set, R.id.SpnZiShi, 3);					// 今日今时
		click(set, R.id.BtoSet);
		reply(set);
		// The same moment is charted again, so only the new 子时 setting can change the last two
		// pillars.
		chart(true, false, false, "1999", 3, 22, 23, 30);
		assertTrue(title().endsWith("癸酉 壬子"));

		menuItem(1);
		set = open(SetDlg.class);
		sel(set, R.id.SpnDate, 1);						// 真太阳时
		click(set, R.id.BtoSet);
		reply(set);
		// Only the hour and the longitude are changed; the other fields keep the values prefilled
		// from the previous chart.
		menu(1);
		InputDlg in = open(InputDlg.class);
		sel(in, R.id.SpnInHour, 8);
		text(in, R.id.EdtInLong, "90 0");				// 2 hours west of 120°: 08:30 becomes about 06:30
		click(in, R.id.BtoInOk);
		reply(in);
		assertTrue(title().endsWith("癸酉 乙卯"));
	}

	@Test
	public void setYongChangesTheYongShownBack() {
		startMain();
		chart(true, false, false, "1999", 3, 22, 8, 30);
		menuItem(5);
		SetYongDlg d = open(SetYongDlg.class);
		String old = ((EditText) d.findViewById(R.id.EditText0)).getText().toString();
		text(d, R.id.EditText0, "66036");	// 500 in 16 bits
		click(d, R.id.BtoSetYong);
		// An out-of-range value is refused with a toast and the dialog stays open.
		assertEquals("请输入0至999之间的数", ShadowToast.getTextOfLatestToast());
		text(d, R.id.EditText0, old);
		int yong = pos(d, R.id.SpnYong);
		// The choice moves to the next of five, wrapping from the last to the first.
		sel(d, R.id.SpnYong, (yong + 1) % 5);
		click(d, R.id.BtoSetYong);
		reply(d);
		menuItem(5);
		// Reopening the dialog shows the choice that was saved.
		assertEquals((yong + 1) % 5, pos(open(SetYongDlg.class), R.id.SpnYong));
	}

	@Test
	public void aNewChartOfTheSameMomentShowsItsOwnName() {
		startMain();
		chart(true, false, false, "1999", 3, 22, 8, 30);
		draw(main.m_view);
		menu(1);
		InputDlg in = open(InputDlg.class);				// the same moment, another name
		text(in, R.id.EdtInName, "李四");
		click(in, R.id.BtoInOk);
		reply(in);
		// The header painted on the chart view carries the new name with the unchanged moment.
		assertTrue(draw(main.m_view).stream().anyMatch(t -> t.contains("乾造 李四　公历1999年3月22日8时30分")));
	}

	@Test
	public void showControlSetsLockLayoutColourAndShiftsTheHour() {
		startMain();
		chart(true, false, false, "1999", 3, 22, 8, 30);
		// The control button opens ShowControlDlg for a result, just as the menu cells open their
		// dialogs.
		a.findViewById(R.id.Bto_Control).performClick();
		ShowControlDlg d = open(ShowControlDlg.class);
		((ToggleButton) d.findViewById(R.id.ToggleLock)).setChecked(true);
		sel(d, R.id.SpnShowStyle, 1);
		sel(d, R.id.SpnShowColor, 3);
		click(d, R.id.BtoShowOk);
		reply(d);
		assertTrue(main.m_view.Get_Lock());
		assertEquals(1, main.m_baZi.GetBaZiPaiFa());
		assertEquals(3, main.m_baZi.m_iColor);

		a.findViewById(R.id.Bto_Control).performClick();
		d = open(ShowControlDlg.class);
		click(d, R.id.Bto_NextHour);
		reply(d);
		// 下一时 moves the hour from 8 to 10, a two-hour step, and 上一时 steps back.
		assertEquals(10, main.g_data.ming.date[3]);
		assertTrue(title().endsWith("癸酉 丁巳"));
		a.findViewById(R.id.Bto_Control).performClick();
		d = open(ShowControlDlg.class);
		click(d, R.id.Bto_PrevHour);
		reply(d);
		assertTrue(title().endsWith("癸酉 丙辰"));
	}

	@Test
	public void calendarMonthViewStepsSelectsAndOpensInputDlg() {
		startMain();
		menuItem(3);
		// Menu item 3 switches the picture style to 1, the month calendar.
		assertEquals(1, BaZiPicture.m_iImgStyle);
		int w = main.m_view.getWidth();
		bar(0);											// 年 → InYearDlg
		InYearDlg y = open(InYearDlg.class);
		text(y, R.id.EdtInYear_In, "-120");
		click(y, R.id.BtoOk_In);
		reply(y);
		// The year typed as -120 is stored as -119.
		assertEquals(-119, BaZiPicture.m_inDate[0]);
		bar(0);
		y = open(InYearDlg.class);
		text(y, R.id.EdtInYear_In, "2000");
		click(y, R.id.BtoOk_In);
		reply(y);
		int m0 = BaZiPicture.m_inDate[1];
		for (int k : new int[] { 2, 3, 3, 4 }) bar(k);		// 下一年, 上一月 twice, 下一月
		// Months are counted from year 0: 下一年 moves 2000 to 2001, and the three month taps come to
		// one month back. With m0 = 1 this gives ym = 2001 * 12 - 1, which is December 2000.
		int ym = 2001 * 12 + m0 - 2;
		assertEquals(ym / 12, BaZiPicture.m_inDate[0]);
		assertEquals(ym % 12 + 1, BaZiPicture.m_inDate[1]);
		// day 25: the grid starts on Monday, below the week row
		Calendar c = Calendar.getInstance();
		// ym % 12 is already the zero-based month that Calendar takes.
		c.set(ym / 12, ym % 12, 1);
		// Calendar numbers Sunday as 1, so (DAY_OF_WEEK + 5) % 7 puts Monday at 0, and adding 24
		// gives day 25's cell. If the 1st is a Wednesday, cell = 2 + 24 = 26, which is column 5 of
		// row 3, and the tap goes one row lower to pass the week row.
		int cell = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 24, side = w / 7;
		tap(cell % 7 * side + side / 2f, Global.MyMenuHei + (cell / 7 + 1) * side + side / 2f);
		assertEquals(25, BaZiPicture.m_inDate[2]);
		// The selected date is painted as year-month-day without zero padding, followed by a
		// full-width space.
		assertTrue(String.join("|", draw(main.m_view)).contains(String.format("%d-%d-25　", ym / 12, ym % 12 + 1)));
		bar(5);											// 排
		InputDlg in = open(InputDlg.class);
		// 排 prefills InputDlg with the selected date: the month spinner is zero-based and position
		// 24 is day 25.
		assertEquals(String.valueOf(ym / 12), ((EditText) in.findViewById(R.id.EdtInYear)).getText().toString());
		assertEquals(ym % 12, pos(in, R.id.SpnInMonth));
		assertEquals(24, pos(in, R.id.SpnInDay));
	}

	@Test
	public void registerHelpAndExit() {
		startMain();
		menuItem(7);
		SoftRegDlg reg = open(SoftRegDlg.class);
		assertEquals(main.m_chkSoft.Fsoftsn, ((EditText) reg.findViewById(R.id.EdtSerNum)).getText().toString());
		text(reg, R.id.EdtRegNum, "123456789012345");
		click(reg, R.id.BtoRegOk);
		reply(reg);
		// A wrong number leaves the copy unregistered.
		assertFalse(main.m_regFlag);
		assertTrue(title().endsWith("未注册！"));
		// unregistered, 反推八字 and 搜索八字 are refused
		for (int i : new int[] { 6, 9 }) {
			menuItem(i);
			assertEquals("请先注册！", ShadowToast.getTextOfLatestToast());
			// A refused item starts no dialog.
			assertNull(shadowOf(a).getNextStartedActivityForResult());
		}

		menuItem(8);
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(SoftHelpDlg.class.getName(), help.getComponent().getClassName());

		menuItem(10);
		// The exit button finishes main; end() then destroys it before the next start.
		assertTrue(a.isFinishing());
		end();

		startMain();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back key only warns with a toast and the second one finishes main.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(a.isFinishing());
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void screensThatReadTheChartShowIt() {
		startMain();
		chart(true, false, false, "1999", 3, 22, 8, 30);
		android.content.Context ctx = RuntimeEnvironment.getApplication();

		// The age extra picks the flow year the dialog selects first.
		LiuGanZhiDlg liu = Robolectric.buildActivity(LiuGanZhiDlg.class, new Intent(ctx, LiuGanZhiDlg.class).putExtra("iLiuClickAge", 3)).setup().get();
		idle();
		assertTrue(((Spinner) liu.findViewById(R.id.SpnLiu_Year)).getSelectedItem().toString().startsWith("辛巳年(3岁 2001年"));
		assertEquals(12, ((Spinner) liu.findViewById(R.id.SpnLiu_Month)).getCount());
		assertTrue(((Spinner) liu.findViewById(R.id.SpnLiu_Hour)).getCount() > 0);

		RiYunDlg ri = Robolectric.buildActivity(RiYunDlg.class, new Intent(ctx, RiYunDlg.class)).setup().get();
		click(ri, R.id.BtoMonthYun);
		assertTrue(((TextView) ri.findViewById(R.id.TxtRiOut)).getText().length() > 0);

		YaYunDlg ya = Robolectric.buildActivity(YaYunDlg.class, new Intent(ctx, YaYunDlg.class)).setup().get();
		idle();
		assertTrue(YaYunDlg.m_bYaYun);
		assertEquals("1岁 1999年", ((Spinner) ya.findViewById(R.id.SpnLiuAge)).getItemAtPosition(1));

		String pillars = "己卯 丁卯 癸酉 丙辰";
		Activity tu = Robolectric.buildActivity(BaZiTuDlg.class, new Intent(ctx, BaZiTuDlg.class)).setup().get();
		idle();
		assertTrue(String.join("|", draw(tu.getWindow().getDecorView())).contains("乾造:" + pillars));
		Activity yun = Robolectric.buildActivity(YunQiDlg.class, new Intent(ctx, YunQiDlg.class)).setup().get();
		idle();
		int[] y1 = new int[1], age = new int[1];
		// The year and age come back through one-element arrays; the drawn luck table must contain
		// both the age and the year y1 + age - 1.
		main.m_baZi.Get_YunYear(y1, age);
		assertTrue(draw(yun.getWindow().getDecorView()).containsAll(List.of("大运", String.valueOf(y1[0] + age[0] - 1), String.valueOf(age[0]))));

		LiuDateDlg ld = Robolectric.buildActivity(LiuDateDlg.class, new Intent(ctx, LiuDateDlg.class)).setup().get();
		idle();
		// The date dialog's year list begins with the charted year, 1999.
		assertTrue(((Spinner) ld.findViewById(R.id.SpnLiuYear2)).getItemAtPosition(0).toString().startsWith("1999年"));
	}
}
