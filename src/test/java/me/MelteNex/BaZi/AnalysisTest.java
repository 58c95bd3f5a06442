/*
 * Robolectric tests of the analysis texts. chart() builds main and fills the static main.g_data.
 * It then delivers a Ret_Pai result, so main computes the chart as it would after input, and the
 * tests read main's statics (m_txtShow, m_baZi, m_panFlag). Because those statics are shared, each
 * test builds its own chart first. The rule tests at the end call CBaZiEx, TSetBaZi and
 * MExplainFilter directly, with no screens.
 */
package me.MelteNex.BaZi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The analysis texts: main's 分析 screen, the tool lists, MingDecDlg, ShowMoreDlg; then the rules. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
	/** main with a chart, computed the way InputDlg's Ret_Pai does it (unregistered: year 1999). */
	private static main chart(boolean man, int m, int d, int h, int mi) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the result arrives.
		main a = Robolectric.buildActivity(main.class).setup().get();
		main.g_data.ming.sex = man;
		main.g_data.ming.date = new short[] { 1999, (short) m, (short) d, (short) h, (short) mi };
		// Request code 100 with result code Ret_Pai and an empty Intent; main takes the birth data
		// from g_data, not from the Intent.
		shadowOf(a).callOnActivityResult(100, main.Ret_Pai, new Intent());
		// m_panFlag is set only once a chart has been computed, so this guards every later
		// assertion.
		assertTrue(main.m_panFlag);
		return a;
	}

	private static String clip() {
		// Throws if nothing was copied, because getPrimaryClip() would then return null.
		ClipboardManager c = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		return c.getPrimaryClip().getItemAt(0).getText().toString();
	}

	private static Intent pick(Activity a, Intent tools, int code, int item) {
		// Answers the tools screen's request with result code `code` and the chosen item in
		// "iToolsDlg_Item", then returns the screen main opened in reply.
		shadowOf(a).receiveResult(tools, code, new Intent().putExtra("iToolsDlg_Item", item));
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void analysisScreenAgeSpinnerAndCopy() throws Exception {
		main a = chart(true, 3, 15, 8, 30);
		a.setContentView(main.layoutMain);	// the chart's menu cell 0
		String t = main.m_txtShow.getText().toString();
		assertTrue(t, t.startsWith("四柱：己卯 丁卯 丙寅 壬辰（乾造）\n日主丙火"));
		assertTrue(t.contains("用神金") && t.contains("命中缺金"));
		Spinner sp = (Spinner) ReflectionHelpers.getField(a, "m_SpnAge");
		// Position 31 shows age 30 (year 2028). The Spinner's selection callback is posted, so the
		// looper must run before the text changes.
		sp.setSelection(31);
		ShadowLooper.idleMainLooper();
		assertTrue(main.m_txtShow.getText().toString().startsWith("30岁（2028年）流年戊申，第3步大运甲子"));
		sp.setSelection(1);
		ShadowLooper.idleMainLooper();
		// Going back to position 1 restores the full chart analysis.
		assertEquals(t, main.m_txtShow.getText().toString());
		a.findViewById(R.id.BtoCopyText).performClick();
		assertEquals(t, clip());
	}

	@Test
	public void primaryAndLiuNianToolLists() throws Exception {
		main a = chart(false, 11, 2, 21, 10);
		((android.view.View) ReflectionHelpers.getField(a, "BtoPrimary")).performClick();
		Intent tools = shadowOf(a).getNextStartedActivity();
		// The primary tools list is started with class 0.
		assertEquals(0, tools.getIntExtra("iTools_Class", -1));
		// has[0] is a placeholder, so has[i] lines up with item i.
		String[] has = { "", "十神制化", "合计：5两8钱", "犯白虎关（卯年亥时）", "孤鸾（日）", "宜取用神木", "以后逢辛、丙年交脱大运" };
		for (int i = 1; i <= 6; i++) {
			Intent show = pick(a, tools, main.Ret_ToolsDlg_Primary, i);
			assertEquals(ShowTextDlg.class.getName(), show.getComponent().getClassName());
			assertTrue(i + "", show.getStringExtra("Show_Text").contains(has[i]));
			// Items 3, 4 and 6 come as plain text; the others are HTML.
			assertEquals(i != 3 && i != 4 && i != 6, show.getBooleanExtra("Is_Html", false));
			// Starting each ShowTextDlg with its Intent checks that the screen accepts those
			// extras.
			Robolectric.buildActivity(ShowTextDlg.class, show).setup();
		}
		// Item 7 opens the description screen instead of a text.
		assertEquals(MingDecDlg.class.getName(), pick(a, tools, main.Ret_ToolsDlg_Primary, 7).getComponent().getClassName());
		((android.view.View) ReflectionHelpers.getField(a, "BtoLiuNian")).performClick();
		tools = shadowOf(a).getNextStartedActivity();
		// Item 30 of the 流年 list is age 30. This woman's chart is in luck 丁丑, where the man's
		// chart in the first test is in 甲子.
		Intent show = pick(a, tools, main.Ret_ToolsDlg_LiuNian, 30);
		assertTrue(show.getStringExtra("Show_Text").startsWith("30岁（2028年）流年戊申，第3步大运丁丑"));
	}

	@Test
	public void mingDecDlgShowsEveryItem() {
		main a = chart(true, 3, 15, 8, 30);
		// Starts on description 1, which shows the basic chart as HTML.
		MingDecDlg d = Robolectric.buildActivity(MingDecDlg.class, new Intent(a, MingDecDlg.class).putExtra("decSel", 1)).setup().get();
		TextView txt = d.findViewById(R.id.EdtDecText);
		Spinner yc = d.findViewById(R.id.SpnYuCe), yq = d.findViewById(R.id.SpnCeYunQi), ot = d.findViewById(R.id.SpnCeOther);
		assertTrue(txt.getText().toString().startsWith("命主"));	// 八字基本盘, shown as HTML
		for (Spinner sp : new Spinner[] { yc, yq, ot })
			for (int i = 1; i < sp.getCount(); i++) {
				sp.setSelection(i);
				ShadowLooper.idleMainLooper();
				String t = txt.getText().toString();
				// These two positions open another screen instead of filling the text box:
				// RiYunDlg for 运气 position 1 and YaYunDlg for the other list's position 6.
				if (sp == yq && i == 1 || sp == ot && i == 6) {
					Intent in = shadowOf(d).getNextStartedActivity();
					Class<? extends Activity> c = sp == yq ? RiYunDlg.class : YaYunDlg.class;
					assertEquals(c.getName(), in.getComponent().getClassName());
					Activity x = Robolectric.buildActivity(c, in).setup().get();
					if (sp == ot) {
						x.findViewById(R.id.BtoYaExplain).performClick();
						// The explain button starts yet another screen, with its text in
						// "sShowText".
						assertTrue(shadowOf(x).getNextStartedActivity().getStringExtra("sShowText").length() > 100);
					}
				} else assertTrue(sp.getId() + ":" + i, t.length() > 10 && !t.contains("<"));
			}
		// Position 11 asks for a ninth luck step, but this chart holds only eight.
		yq.setSelection(11);
		ShadowLooper.idleMainLooper();
		assertTrue(txt.getText().toString().startsWith("本盘按设置只排8步大运，没有第九步大运"));
		d.findViewById(R.id.BtoCopyDecText).performClick();
		assertEquals(txt.getText().toString(), clip());
	}

	@Test
	public void showMoreSettingsChangeTheTexts() {
		main a = chart(true, 3, 15, 8, 30);
		// In the default text, ☆ marks a bad line and ★ a good one, as explainFilterSettings
		// shows.
		String before = main.m_baZi.P3_YunQi_Age(30);
		assertTrue(before.contains("\n　☆流年与日柱丙寅地支相冲") && before.contains("\n　★流年逢天乙"));
		ShowMoreDlg s = Robolectric.buildActivity(ShowMoreDlg.class).setup().get();
		((CheckBox) s.findViewById(R.id.ChkExplainBad)).setChecked(false);
		((CheckBox) s.findViewById(R.id.ChkPreSymbol)).setChecked(false);
		// OK applies the new settings to the same main.m_baZi, with no new chart needed.
		s.findViewById(R.id.BtoMoreOk).performClick();
		String after = main.m_baZi.P3_YunQi_Age(30);
		// Bad lines such as 相冲 are dropped, and no mark is left on any line.
		assertFalse(after.contains("相冲") || after.contains("☆") || after.contains("★"));
		assertTrue(after.contains("\n　流年逢天乙"));
	}

	// ---- rules ----

	private static CBaZiEx run(boolean man, int y, int m, int d, int h) {
		// A plain Activity is enough to construct CBaZiEx; no chart screen is involved.
		CBaZiEx bz = new CBaZiEx(Robolectric.buildActivity(Activity.class).create().get());
		TMlInfo t = new TMlInfo();
		t.sex = man;
		t.jingdu = 120;
		t.date = new short[] { (short) y, (short) m, (short) d, (short) h, 0 };
		// Run returns false for a date it rejects, so this also checks that the input is valid.
		assertTrue(bz.Run(t));
		return bz;
	}

	@Test
	public void onlyTheStrongestElementIsCalledStrongest() {
		// 1999-11-03 06:00 (女): 土 and 木 both pass 35%; only 土, the stronger, is 最旺
		CBaZiEx bz = run(false, 1999, 11, 3, 6);
		bz.Make_DecStr();
		assertTrue(bz.m_decStr, bz.m_decStr.contains("土最旺"));
		assertFalse(bz.m_decStr.contains("木最旺"));
	}

	@Test
	public void boneWeightAndGuanSha() {
		// 1990-02-20 10:00 = 农历庚午年正月廿五巳时: 庚午 0.9 + 正月 0.6 + 廿五 1.5 + 巳时 1.6 = 4两6钱
		CBaZiEx bz = run(true, 1990, 2, 20, 10);
		int[] w = new int[4];
		// The return value is in 钱: 9+6+15+16 = 46, that is 4两6钱. The array receives each part in
		// the order year, month, day, hour.
		assertEquals(46, bz.BoneWeight(w));
		assertArrayEquals(new int[] { 9, 6, 15, 16 }, w);
		assertTrue(bz.P_BzZhong().contains("合计：4两6钱"));
		// 寅月巳时 meets 四柱关 (寅申月巳亥时), not 百日关 (寅申巳亥月 辰戌丑未时)
		String g = bz.Duan_GuanSha();
		assertTrue(g.contains("犯四柱关（寅月巳时）"));
		assertFalse(g.contains("犯百日关"));
		assertTrue(g.contains("未犯：百日关"));
	}

	@Test
	public void shenShaOfPillarsAndFlowDay() {
		// 丙寅日: 学堂 (丙长生在寅) on the day; 寅午戌见卯 puts 桃花 on the 卯 year and month
		CBaZiEx bz = run(true, 1999, 3, 15, 8);
		String s = bz.Get_ShenSha();
		assertTrue(s.contains("★学堂（日）") && s.contains("★桃花（年月）"));
		assertFalse(s.contains("天乙（"));	// 丙见酉亥、己见子申: none here
		// 2024-05-06: 庚午日 is 羊刃 of 丙; 喜忌 lines only when asked
		short[] day = { 2024, 5, 6, 10, 3 };
		// The second argument adds the 喜忌 lines for the flow day.
		String plain = bz.Liu_ShenSha(day, false), xiJi = bz.Liu_ShenSha(day, true);
		assertTrue(plain.contains("流日庚午神煞：羊刃") && plain.contains("☆流日逢羊刃"));
		// Without it, no line of the "（…神）：" form is produced.
		assertFalse(plain.contains("神）："));
		assertTrue(xiJi.contains("流日天干庚金为偏财（用神）"));
	}

	@Test
	public void explainFilterSettings() {
		TSetBaZi set = new TSetBaZi();
		set.bPreSymbol = set.bExplain_Neutral = set.bExplain_Good = set.bExplain_Bad = true;
		MExplainFilter f = new MExplainFilter();
		f.Init(set);
		f.AddBad("b");
		f.AddGood("g");
		f.AddNeutral("n");
		// Output order is neutral, good, bad, whatever the order of adding. Each line is indented
		// with a full-width space and ends in a newline.
		assertEquals("　●n\n　★g\n　☆b\n", f.MergeExplain());
		set.bPreSymbol = set.bExplain_Neutral = set.bExplain_Good = false;
		f = new MExplainFilter();
		f.Init(set);
		f.AddNeutral("n");
		f.AddGood("g");
		f.AddBad("b");
		// With neutral and good off and no marks, only the bad line is left, still indented.
		assertEquals("　b\n", f.MergeExplain());
	}
}
