/*
 * Drives main's chart view with synthetic touch events under Robolectric with native graphics,
 * then checks the page, layout, colour and selection each tap or swipe leaves in CBaZiEx and in
 * BaZiPicture's static page index. Each test first calls chart(), which taps the 新建 cell, writes
 * the birth moment straight into main.g_data.ming, answers with Ret_Pai and keeps main.m_baZi in
 * e. The click rectangles sit in coordinates below the menu bar, so taps on them add
 * Global.MyMenuHei. A frame is drawn after every step because the rectangles tapped next are laid
 * out while painting.
 */
package me.MelteNex.BaZi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The chart's pages and taps, run from main through BaZiPicture's touch events. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawTest {
	private main a;
	/**
	 * Set by chart() from main.m_baZi after the result is handled, so it is null until a test
	 * charts a case.
	 */
	private CBaZiEx e;

	@Before
	public void start() {
		// The page index is static and outlives each test, so it is reset to 0 before main is
		// built; the swipe test relies on starting at page 0.
		BaZiPicture.m_iPic = 0;
		a = Robolectric.buildActivity(main.class).setup().visible().get();
		draw();
	}

	/** 排盘（未注册按1999年）：点“新建”，InputDlg 带回 Ret_Pai */
	private void chart(int m, int d, int h, int mi, boolean sex) {
		// 0.3 of the width is the centre of the second of five menu cells, the same point that
		// MainTest's menu(1) taps.
		tap(main.m_view.getWidth() * 0.3f, Global.MyMenuHei / 2f);
		// The intent main started for InputDlg is kept so that the result can be answered against
		// it.
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		// The dialog is never filled in; month, day, hour and minute are written into main's
		// shared case instead, and index 0, the year, is left as it was.
		short[] dt = main.g_data.ming.date;
		dt[1] = (short) m; dt[2] = (short) d; dt[3] = (short) h; dt[4] = (short) mi;
		main.g_data.ming.sex = sex;
		// The empty result intent carries nothing, so main takes the case from main.g_data.ming.
		shadowOf(a).receiveResult(in, main.Ret_Pai, new Intent());
		e = main.m_baZi;
		draw();
	}

	/** 画一帧（页高以 GetShowHeight 为准） */
	private void draw() {
		// The bitmap is as tall as the larger of the view and GetShowHeight, so a page taller than
		// the screen is painted in full.
		main.m_view.draw(new Canvas(Bitmap.createBitmap(main.m_view.getWidth(), Math.max(main.m_view.getHeight(), main.m_baZi.GetShowHeight()), Bitmap.Config.ARGB_8888)));
	}

	private void touch(int act, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and the position matter
		// to the view.
		main.m_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, x, y, 0));
	}

	/** 视图坐标一点一放，再画一帧 */
	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Runs the work that touch handling posted to the main looper before the next frame is
		// drawn.
		ShadowLooper.idleMainLooper();
		draw();
	}

	/** 点菜单栏下坐标的矩形中心 */
	private void tap(Rect r) { tap(r.exactCenterX(), r.exactCenterY() + Global.MyMenuHei); }

	/**
	 * A 200-pixel right-to-left drag along y = 600, with no looper idle between it and the frame.
	 */
	private void swipeLeft() {
		touch(MotionEvent.ACTION_DOWN, 500, 600);
		touch(MotionEvent.ACTION_UP, 300, 600);
		draw();
	}

	private Intent next() { return shadowOf(a).getNextStartedActivity(); }

	@Test
	public void swipingShowsEveryPageInEveryLayoutAndColour() {
		// Layout 0 runs through colours 0 to 6 and layouts 1 and 2 use only colour 0, which makes
		// nine passes of seven swipes. Each pass must come back to page 0 for the first assertion
		// of the next pass to hold.
		chart(3, 15, 8, 30, true);
		for (int pf = 0; pf < 3; pf++)
			for (int c = 0; c < (pf == 0 ? 7 : 1); c++) {
				e.SetBaZiPaiFa(pf);
				e.m_iColor = c;
				for (int p = 0; p < 7; p++) {
					assertEquals(p, BaZiPicture.m_iPic);
					draw();
					// A drawn page has to be taller than the menu bar plus ten font sizes.
					assertTrue(e.GetShowHeight() > Global.MyMenuHei + 10 * e.m_fs);
					swipeLeft();
				}
			}
		// After 63 swipes, a multiple of 7, the index has wrapped back to page 0.
		assertEquals(0, BaZiPicture.m_iPic);
	}

	@Test
	public void aTappedFlowYearOpensLiuGanZhiDlgAtItsAge() {
		chart(3, 15, 8, 30, true);								// 己卯 丁卯 丙寅 壬辰
		int k = -1;
		// k stays -1 if none of the first 100 flow years matches, and the index used on the next
		// line then fails.
		for (int i = 0; i < 100 && k < 0; i++) if (e.m_clk.liuNian[i] == 46) k = i;	// 己酉
		// Ten flow years belong to each luck, so k / 10 is its luck; that luck is tapped first so
		// that its flow-year rectangles are laid out.
		tap(e.m_clk.rcDaYun[k / 10]);
		tap(e.m_clk.rcLiuNian[k]);
		assertTrue(e.g_bShowLiuGanZhi);
		assertTrue(e.m_clk.sChong, e.m_clk.sChong.contains("酉卯冲"));
		int w = main.g_dWidth, h = main.g_dHeight;
		// The tab position is computed from main's screen size, not from a rectangle in e.
		tap(w - w / 40f, (int) (h * 0.38) - h / 30f);			// 右边的签
		Intent in = next();
		assertEquals(LiuGanZhiDlg.class.getName(), in.getComponent().getClassName());
		// The age handed to the dialog is the first luck's age plus k; the dialog then selects the
		// year spinner position one below that age.
		assertEquals(e.m_daYunAge + k, in.getIntExtra("iLiuClickAge", 0));
		LiuGanZhiDlg d = Robolectric.buildActivity(LiuGanZhiDlg.class, in).setup().get();
		assertEquals(e.m_daYunAge + k - 1, ((Spinner) d.findViewById(R.id.SpnLiu_Year)).getSelectedItemPosition());
	}

	@Test
	public void layoutTwoShowsTheTappedLuck() {
		chart(11, 2, 22, 10, false);
		// Tapping the pillar area switches the layout from 0 to 1.
		tap(e.m_rBaZiShow);
		assertEquals(1, e.GetBaZiPaiFa());
		tap(e.m_clk.rcDaYun[5]);
		assertEquals(5, e.m_clk.iDaYunStep);
		tap(e.m_rYunLabel);
		assertEquals(YunQiDlg.class.getName(), next().getComponent().getClassName());
		tap(e.m_rWuXing);
		assertEquals(BaZiTuDlg.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void layoutThreeStepsTheLevelsAndTakesADateFromLiuDateDlg() {
		chart(11, 2, 22, 10, false);
		e.SetBaZiPaiFa(2);
		draw();
		TYunClickItem c = e.m_yunClk.year;
		// Takes the first shown column, or the one after it if that column is already selected, so
		// the tap changes the selection; for example offset 3 and position 3 give i = 4.
		int i = c.iArrowOffset + (c.iPos == c.iArrowOffset ? 1 : 0);		// 另一年（显示中的）
		TYunItemData y = e.m_yunGrid.year.item[i];
		// Column i lies i - iArrowOffset cells right of m_lvX0 and is tapped at its centre, on the
		// row of m_rLevel[1].
		tap(e.m_lvX0 + e.m_lvCell * (i - c.iArrowOffset + 0.5f), e.m_rLevel[1].exactCenterY() + Global.MyMenuHei);
		assertEquals(i, c.iPos);
		assertEquals(y.iYear, e.m_liuPan[0]);
		assertEquals(2, e.m_liuPan[1]);						// 立春起
		// Picking a year resets the month and day selections to their first items.
		assertEquals(0, e.m_yunClk.month.iPos);
		assertEquals(0, e.m_yunClk.day.iPos);
		tap(e.m_yunClk.rcDialog);
		Intent in = next();
		assertEquals(LiuDateDlg.class.getName(), in.getComponent().getClassName());
		LiuDateDlg d = Robolectric.buildActivity(LiuDateDlg.class, in).setup().get();
		((Spinner) d.findViewById(R.id.SpnLiuMonth2)).setSelection(6);
		((Spinner) d.findViewById(R.id.SpnLiuDay2)).setSelection(19);
		((Spinner) d.findViewById(R.id.SpnLiuHour2)).setSelection(13);
		// The date reaches e without a receiveResult call to main; the frame drawn afterwards
		// shows it in m_sLiuPan.
		d.findViewById(R.id.BtoLiuPaiPan).performClick();
		assertTrue(d.isFinishing());
		draw();
		// Spinner positions 6, 19 and 13 come out as month 7, day 20 and hour 13.
		assertTrue(e.m_sLiuPan, e.m_sLiuPan.contains(y.iYear + "年7月20日 13:"));
		assertEquals(8, e.m_yunGrid.hour.item[e.m_yunClk.hour.iPos].iGanZhi % 12);	// 未时
	}

	@Test
	public void pageFourStepsYearMonthAndNow() {
		chart(3, 15, 8, 30, true);
		BaZiPicture.m_iPic = 4;
		draw();
		int y = e.m_liuDate.year, m = e.m_liuDate.month;
		// A tap just inside the left edge of the year box steps the year back by one.
		tap(e.m_yRect.left + 2, e.m_yRect.centerY() + Global.MyMenuHei);
		assertEquals(y - 1, e.m_liuDate.year);
		// From month m, 12 - m taps reach December and one more wraps to January; for m = 5 that
		// is 8 taps.
		for (int i = 0; i < 13 - m; i++) tap(e.m_mRect.right - 2, e.m_mRect.centerY() + Global.MyMenuHei);
		assertEquals(1, e.m_liuDate.month);
		assertEquals(y, main.m_cal.g_Year);
		// A point a fifth of the year box's width to its right is tapped before the now box, which
		// restores both the year and the month.
		tap(e.m_yRect.right + e.m_yRect.width() / 5, e.m_yRect.centerY() + Global.MyMenuHei);
		tap(e.m_nowRect);
		assertEquals(y, e.m_liuDate.year);
		assertEquals(m, e.m_liuDate.month);
	}

	@Test
	public void pageFiveStepsTheAgeAndTogglesYiZhangJing() {
		chart(3, 15, 8, 30, true);
		BaZiPicture.m_iPic = 5;
		draw();
		int age = e.m_12GongAge;
		// 岁合 (entry 37) stands in the palace whose branch combines with 太岁's (entry 1)
		TGong12Info g = org.robolectric.util.ReflectionHelpers.getField(e.m_12Gong, "m_info");
		int tai = -1, he = -1;
		for (GongInfo p : g.gong) {
			// tai and he stay -1 if no palace holds the entry, and the modulo check below then
			// fails.
			for (int q = 0; q < p.xCount; q++) if (p.xiong[q] == 1) tai = p.zhi;
			for (int q = 0; q < p.jCount; q++) if (p.ji[q] == 37) he = p.zhi;
		}
		assertEquals(3, (tai + he) % 12);
		Rect r = e.m_12Gong.g_rcPan;
		// Two taps near the left edge and one near the right leave the age one lower.
		tap(r.left + 5, r.centerY() + Global.MyMenuHei);
		tap(r.left + 5, r.centerY() + Global.MyMenuHei);
		tap(r.right - 5, r.centerY() + Global.MyMenuHei);
		assertEquals(age - 1, e.m_12GongAge);
		tap(e.m_12Gong.g_rcPanShi);
		assertEquals(1, e.m_12Gong.g_iPic);
		// A frame is drawn between the two toggles so that the rectangle is laid out for the
		// picture now shown.
		draw();
		tap(e.m_12Gong.g_rcPanShi);
		assertEquals(0, e.m_12Gong.g_iPic);
	}

	@Test
	public void pageSixStepsWithinTheLucks() {
		chart(11, 2, 22, 10, false);
		BaZiPicture.m_iPic = 6;
		draw();
		// Twelve taps near the left edge bring the step down to 0.
		for (int i = 0; i < 12; i++) tap(10, e.m_yunShiRect.centerY() + Global.MyMenuHei);
		assertEquals(0, e.m_yunShiStep);
		tap(e.m_yunShiRect.right - 10, e.m_yunShiRect.centerY() + Global.MyMenuHei);
		assertEquals(1, e.m_yunShiStep);
		// The title counts lucks from 1, so step 1 is shown as the second.
		assertTrue(e.m_ysTitle.startsWith("第2步"));
		// Twelve taps near the right edge stop at the last luck, m_yunStep - 1, and do not run
		// past it.
		for (int i = 0; i < 12; i++) tap(e.m_yunShiRect.right - 10, e.m_yunShiRect.centerY() + Global.MyMenuHei);
		assertEquals(e.m_yunStep - 1, e.m_yunShiStep);
	}

	@Test
	public void theLockStopsTaps() {
		chart(3, 15, 8, 30, true);
		// The lock control's height is computed from the menu height and the screen height.
		int w = main.g_dWidth, h = main.g_dHeight, lock = Global.MyMenuHei + Global.MyMenuHei / 3 + h / 40;
		tap(w - w / 80f, lock);
		assertTrue(main.m_view.Get_Lock());
		// While locked, the colour tap, the pillar tap and the swipe must each leave their state
		// unchanged.
		tap(e.m_rColor.centerX(), e.m_rColor.bottom - 5 + Global.MyMenuHei);
		tap(e.m_clk.rcBaZi[1]);
		swipeLeft();
		assertEquals(0, e.m_iColor);
		assertEquals(-1, e.m_clk.iClkInd);
		assertEquals(0, BaZiPicture.m_iPic);
		// The same point tapped again unlocks the view.
		tap(w - w / 80f, lock);
		tap(e.m_clk.rcBaZi[1]);
		assertEquals(1, e.m_clk.iClkInd);
	}

	@Test
	public void theColourStepperWrapsAndStyleSixHidesTheFlowYears() {
		chart(3, 15, 8, 30, true);
		tap(e.m_rColor.centerX(), Global.MyMenuHei + 5);			// 上半：减
		assertEquals(6, e.m_iColor);
		// Index 10 * iDaYunStep is the first flow year of the selected luck; with colour 6 it gets
		// no rectangle.
		assertTrue(e.m_clk.rcLiuNian[10 * e.m_clk.iDaYunStep].isEmpty());
		tap(e.m_rColor.centerX(), e.m_rColor.bottom - 5 + Global.MyMenuHei);	// 下半：加
		assertEquals(0, e.m_iColor);
		assertFalse(e.m_clk.rcLiuNian[10 * e.m_clk.iDaYunStep].isEmpty());
	}

	@Test
	public void tapsPickPillarsLucksAndFlowYearsWithTheirRelations() {
		chart(3, 15, 8, 30, true);								// 己卯 丁卯 丙寅 壬辰
		tap(e.m_clk.rcDaYun[4]);								// 壬戌：丁壬合，卯戌合，辰戌冲
		assertEquals(8, e.m_clk.iClkInd);
		assertEquals(4, e.m_clk.iDaYunStep);
		assertFalse(e.g_bShowLiuGanZhi);
		assertEquals("壬丁合木（月）", e.m_clk.sGanHe);
		assertTrue(e.m_clk.sHe.contains("戌卯合（年）") && e.m_clk.sHe.contains("戌卯合（月）"));
		assertEquals("戌辰冲（时）", e.m_clk.sChong);
		// The relation mask is compared as the OR of three bit flags.
		assertEquals(2 | 8 | 1, e.m_clkRel);
		// Only the selected luck, 4, has its ten flow years laid out; those of luck 3 stay empty.
		assertFalse(e.m_clk.rcLiuNian[40].isEmpty());
		assertTrue(e.m_clk.rcLiuNian[30].isEmpty());
		tap(e.m_clk.rcBaZi[3]);									// 壬辰 与 丙寅、丁卯、己卯：寅卯辰三会木局
		assertEquals("寅卯辰三会木局", e.m_clk.sSanHui);
		// A point 50 pixels below a pillar hits nothing, which clears the selection and empties
		// m_pTxt[7].
		tap(e.m_clk.rcBaZi[2].centerX(), e.m_clk.rcBaZi[2].bottom + Global.MyMenuHei + 50);	// 空处：取消
		assertEquals(-1, e.m_clk.iClkInd);
		assertEquals(0, e.m_pTxt[7].length);
	}

	@Test
	public void levelArrowsPageThroughTheDays() {
		chart(11, 2, 22, 10, false);
		e.SetBaZiPaiFa(2);
		draw();
		TYunClickItem d = e.m_yunClk.day;
		int n = e.m_yunGrid.day.iCount, y = e.m_rLevel[3].centerY() + Global.MyMenuHei;
		// A month has 29 to 32 entries in this row, and they need arrows to page through.
		assertTrue(n >= 29 && n <= 32 && e.m_yunGrid.day.bArrow);
		// The left arrow sits half a font size left of m_lvX0; five taps leave the offset held at
		// 0.
		for (int i = 0; i < 5; i++) tap(e.m_lvX0 - e.m_fs / 2, y);
		assertEquals(0, d.iArrowOffset);
		for (int i = 0; i < 5; i++) tap(e.m_W - e.m_fs / 2, y);
		// Five taps on the right arrow reach the last window, whose offset is the count minus
		// YUN_SHOW.
		assertEquals(n - CBaZiEx.YUN_SHOW, d.iArrowOffset);
		// Two font sizes in from the right edge is the last shown cell.
		tap(e.m_W - e.m_fs * 2, y);								// 末一格：最后一日
		assertEquals(n - 1, d.iPos);
		assertEquals(23, e.m_liuPan[3]);						// 自前一日23时起
	}
}
