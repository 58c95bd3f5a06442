/*
 * Drives main as a user would, with real taps on the chart picture and real button clicks.
 * Activity results are passed back by hand: open() starts the screen that was requested and
 * records who asked for it in m_from. done() delivers the result of every finishing screen to its
 * starter, going up the chain. Records live in the static main.g_record and the current chart in
 * main.g_data, so each test builds its own charts and cases through the menus.
 */
package me.MelteNex.BaZi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** The case jobs, from main's menu as a user drives it: save, remark, list, search, repeats, clear. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CaseTest {
	private main m;
	/**
	 * Maps each opened screen to its starter and its starting Intent, so done() can return the
	 * result the way the system would.
	 */
	private final HashMap<Activity, Object[]> m_from = new HashMap<Activity, Object[]>();

	@Before
	public void startMain() {
		main.m_panFlag = false;	// statics outlive other test classes here; a new process starts without a chart
		// The loop after setup drains the requests main makes on start, so open() sees only those
		// the test triggers.
		m = Robolectric.buildActivity(main.class).setup().visible().get();
		while (shadowOf(m).getNextStartedActivityForResult() != null) ;
	}

	// A tap on menu cell i (分析 新建 评语 命例 菜单) of the chart picture
	private void menu(int i) {
		// Runs messages posted with delays of up to 100 ms before tapping.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		BaZiPicture v = main.m_view;
		// drawn as on screen: the picture learns its size and the menu height when drawn
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		// The centre of cell i of five equal cells across the picture. For example, with a 720 px
		// picture, cell 4 is at 720*4.5/5 = 648 px, halfway down the menu bar.
		float x = v.getWidth() * (i + 0.5f) / 5, y = Global.MyMenuHei / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart count as one tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	// The screen that `from` started last, started as the system would
	private <T extends Activity> T open(Activity from, Class<T> c) {
		// Each call takes the next request off the queue, so a screen is opened only once.
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(c.getName(), r.intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, r.intent).setup().get();
		m_from.put(a, new Object[] { from, r.intent });
		return a;
	}

	// Clicks a button of a; when a ends, its result goes back to the screen that started it
	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		done(a);
	}

	private void done(Activity a) {
		ShadowLooper.idleMainLooper();
		// Only a finishing screen returns a result; removing it from m_from stops its result being
		// sent twice.
		Object[] f = a.isFinishing() ? m_from.remove(a) : null;
		if (f != null) {
			// The starter may finish on this result as well, so the chain goes on up, for example
			// from a dialog through the list to main.
			shadowOf((Activity) f[0]).receiveResult((Intent) f[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			done((Activity) f[0]);
		}
	}

	// 新建: a chart for name, sex (0 男), month, day, hour
	private void newChart(String name, int sex, int month, int day, int hour) {
		menu(1);
		InputDlg d = open(m, InputDlg.class);
		((EditText) d.findViewById(R.id.EdtInName)).setText(name);
		((Spinner) d.findViewById(R.id.SpnInSex)).setSelection(sex);
		((Spinner) d.findViewById(R.id.SpnInMonth)).setSelection(month - 1);
		((Spinner) d.findViewById(R.id.SpnInDay)).setSelection(day - 1);
		((Spinner) d.findViewById(R.id.SpnInHour)).setSelection(hour);
		click(d, R.id.BtoInOk);
		assertTrue(main.m_panFlag);
	}

	// 菜单 → 保存命例 for the current chart
	private SelectClassDlg selectClass() {
		menu(4);
		click(open(m, CusMenuDlg.class), R.id.btoM2);
		return open(m, SelectClassDlg.class);
	}

	// 菜单 → 保存命例 → SelectClassDlg with class position cls
	private void save(int cls) {
		SelectClassDlg s = selectClass();
		((Spinner) s.findViewById(R.id.SpnClassSelect)).setSelection(cls);
		click(s, R.id.BtoClassSave);
	}

	// 评语 on the current chart: the text is saved
	private void remark(String text) {
		menu(2);
		PingYu p = open(m, PingYu.class);
		((EditText) p.findViewById(R.id.EdtPingYu)).setText(text);
		click(p, R.id.BtoSave);
	}

	// 命例
	private DataRecordDlg list() {
		menu(3);
		return open(m, DataRecordDlg.class);
	}

	// The texts of the visible rows of the list
	private static String rows(DataRecordDlg d) {
		ListView lv = (ListView) d.findViewById(R.id.LstRecordTree);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(i == 0 ? "" : ",").append(((MyAdapter) lv.getAdapter()).getItem(i).getObject());
		return sb.toString();
	}

	private void tapRow(DataRecordDlg d, int i) {
		ListView lv = (ListView) d.findViewById(R.id.LstRecordTree);
		// The row view comes from the adapter, and the id passed is the position, which is what
		// the adapter's getItemId returns.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		done(d);
	}

	private TRecordData read(int id) {
		TRecordData d = new TRecordData();
		assertTrue(main.g_record.ReadData(id, d));
		return d;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Global.PreName, 0);
	}

	private static String file(Activity a) throws Exception {
		return new String(Files.readAllBytes(new File(a.getFilesDir(), "PingYu.txt").toPath()), "UTF-8");
	}

	@Test
	public void saveCase() {
		menu(4);
		click(open(m, CusMenuDlg.class), R.id.btoM2);
		// With no chart, saving shows a toast and starts no class screen.
		assertEquals("请先点“新建”排一个正确的八字盘才能保存！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m).getNextStartedActivityForResult());

		newChart("张三", 0, 3, 15, 10);
		save(1);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		int id = main.GetLastId();
		TRecordData d = read(id);
		assertEquals("张三", String.valueOf(d.ming.name).trim());
		ArrayList<String> cls = new ArrayList<String>();
		main.g_record.ReadClass(cls);
		assertEquals(cls.get(1), d.sClass);

		menu(4);
		click(open(m, CusMenuDlg.class), R.id.btoM2);
		assertEquals("这是已经保存过的案例，无需再保存，可以点“新建”再起一个新的案例！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m).getNextStartedActivityForResult());
		// With one record saved, its id equals the record count, so the second save added nothing.
		assertEquals(id, main.g_record.GetRecordCount());
	}

	@Test
	public void addAndDeleteClass() {
		newChart("张三", 0, 3, 15, 10);
		SelectClassDlg s = selectClass();
		Spinner sp = (Spinner) s.findViewById(R.id.SpnClassSelect);
		String first = (String) sp.getItemAtPosition(0);
		click(s, R.id.BtoClassAdd);
		assertEquals(android.view.View.VISIBLE, s.findViewById(R.id.LayoutClassNew).getVisibility());
		text(s, R.id.EdtClassIn, "*?/");	// empty once CorrectStr drops what a name may not hold
		click(s, R.id.BtoNewClassOk);
		assertEquals("请输入类别名，长度1-10个文字！", ShadowToast.getTextOfLatestToast());
		text(s, R.id.EdtClassIn, first);
		click(s, R.id.BtoNewClassOk);
		// The same name as an existing class is refused.
		assertEquals("有同名类别名，请修改！", ShadowToast.getTextOfLatestToast());
		text(s, R.id.EdtClassIn, "同学");
		click(s, R.id.BtoNewClassOk);
		assertEquals(android.view.View.GONE, s.findViewById(R.id.LayoutClassNew).getVisibility());
		assertEquals("同学", sp.getSelectedItem());
		click(s, R.id.BtoClassSave);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		// In tree style, the new class row is followed by the case saved in it.
		assertEquals("同学,张三", rows(list()));

		newChart("李四", 1, 1, 5, 8);
		s = selectClass();
		sp = (Spinner) s.findViewById(R.id.SpnClassSelect);
		sp.setSelection(0);
		click(s, R.id.BtoClassDel);
		// Deleting a class asks for confirmation first; the OK button carries it out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("删除完成！", ShadowToast.getTextOfLatestToast());
		click(s, R.id.BtoClassReturn);
		sp = (Spinner) selectClass().findViewById(R.id.SpnClassSelect);
		// The deleted class is gone, and the new class is now last.
		for (int i = 0; i < sp.getCount(); i++) assertNotEquals(first, sp.getItemAtPosition(i));
		assertEquals("同学", sp.getItemAtPosition(sp.getCount() - 1));
	}

	@Test
	public void remarkGoesToFileAndSavedCase() throws Exception {
		newChart("张三", 0, 3, 15, 10);
		save(0);
		remark("身弱喜印");
		// The remark is written both to PingYu.txt and to the saved record of the current case.
		assertEquals("身弱喜印", file(m));
		assertEquals("身弱喜印", read(main.GetLastId()).sRemark);
	}

	@Test
	public void listAsTreeThenByDateAndOpen() {
		newChart("张三", 0, 3, 15, 10);
		save(0);
		newChart("李四", 1, 1, 5, 8);
		save(1);
		newChart("王五", 0, 7, 20, 12);
		save(0);
		int id3 = main.GetLastId();
		ArrayList<String> cls = new ArrayList<String>();
		main.g_record.ReadClass(cls);

		DataRecordDlg d = list();
		// the class of the last case opened is unfolded
		assertEquals(cls.get(0) + ",张三,王五," + cls.get(1), rows(d));
		// Row 3 is the second class; tapping it unfolds that class and adds 李四 after it.
		tapRow(d, 3);
		assertEquals(cls.get(0) + ",张三,王五," + cls.get(1) + ",李四", rows(d));

		click(d, R.id.BtoRecStyle);
		RecordStyleDlg s = open(d, RecordStyleDlg.class);
		((Spinner) s.findViewById(R.id.SpnStyle)).setSelection(1);
		((Spinner) s.findViewById(R.id.SpnSort)).setSelection(2);
		// Style 1 lists cases without class rows, sorted by the order at position 2.
		click(s, R.id.BtoOk);
		assertEquals("李四,张三,王五", rows(d));

		tapRow(d, 0);
		// Tapping a case in the flat list ends DataRecordDlg with Ret_PaiData, and done() passes
		// this on to main, which loads that case as the current chart.
		assertEquals(main.Ret_PaiData, shadowOf(d).getResultCode());
		assertEquals("李四", String.valueOf(main.g_data.ming.name).trim());
		assertTrue(main.m_panFlag);
		assertNotEquals(id3, main.GetLastId());
		// Opening a saved case makes it both the last case and the current one.
		assertEquals(main.GetLastId(), main.GetMingId());
	}

	// 查找 from the list
	private SearchDlg search(DataRecordDlg d) {
		click(d, R.id.BtoRecSearch);
		return open(d, SearchDlg.class);
	}

	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void searchFromTheList() {
		newChart("张三", 0, 3, 15, 10);
		remark("身弱喜印比");
		save(0);
		newChart("李四", 1, 1, 5, 8);
		save(1);
		newChart("王五", 0, 7, 20, 12);
		save(0);
		// Written straight to the preferences so the list opens in flat style.
		prefs().edit().putInt("tree_style", 1).commit();
		DataRecordDlg d = list();
		assertEquals("张三,李四,王五", rows(d));

		SearchDlg s = search(d);
		((Spinner) s.findViewById(R.id.SpnSex)).setSelection(2);
		click(s, R.id.BtoSearchData);
		assertEquals("李四", rows(d));

		s = search(d);
		((Spinner) s.findViewById(R.id.SpnSex)).setSelection(0);
		text(s, R.id.EdtStartY, "2000");
		text(s, R.id.EdtEndY, "2010");
		click(s, R.id.BtoSearchData);
		assertEquals("没有找到符合条件的命例。", ShadowToast.getTextOfLatestToast());
		// Both inputs give the same range message.
		for (String y : new String[] { "-", "67536" }) {	// not a number; 2000 in 16 bits
			text(s, R.id.EdtStartY, y);
			click(s, R.id.BtoSearchData);
			assertEquals("年份必须在-4713到9999年之间", ShadowToast.getTextOfLatestToast());
		}
		text(s, R.id.EdtStartY, "1990");
		click(s, R.id.BtoSearchData);
		// unregistered, every chart is computed and saved in 1999
		assertEquals("王五,李四,张三", rows(d));

		s = search(d);
		// the criteria come back as they were left
		assertEquals("1990", ((EditText) s.findViewById(R.id.EdtStartY)).getText().toString());
		((Spinner) s.findViewById(R.id.SpnClassBie)).setSelection(1);
		click(s, R.id.BtoSearchData);
		// Class filter position 1 keeps 王五 and 张三, the two cases saved at class position 0.
		assertEquals("王五,张三", rows(d));

		s = search(d);
		((Spinner) s.findViewById(R.id.SpnClassBie)).setSelection(0);
		text(s, R.id.EdtComment, "喜印");
		click(s, R.id.BtoSearchData);
		assertEquals("张三", rows(d));

		s = search(d);
		// 张三 is the only case whose name or remark holds either word.
		text(s, R.id.EdtFuzzy, "比 张");
		click(s, R.id.BtoFuzzy);
		assertEquals("张三", rows(d));

		click(search(d), R.id.BtoAll);
		assertEquals("王五,李四,张三", rows(d));
		main.g_dataId.clear();
		click(search(d), R.id.BtoRecent);
		// After g_dataId is cleared, 最近 still lists all three cases.
		assertEquals("王五,李四,张三", rows(d));
	}

	@Test
	public void repeatedCaseIsFoundAndDeleted() {
		newChart("张三", 0, 3, 15, 10);
		save(0);
		newChart("李四", 1, 1, 5, 8);
		save(0);
		newChart("张三", 0, 3, 15, 10);
		remark("第二份评语，比默认的长");
		save(0);
		int id3 = main.GetLastId();
		prefs().edit().putInt("tree_style", 1).commit();
		DataRecordDlg d = list();
		assertEquals("张三,李四,张三", rows(d));
		click(d, R.id.BtoRecRepeat);
		RepeatRecordDlg r = open(d, RepeatRecordDlg.class);
		click(r, R.id.BtoFind);
		// The two 张三 records are found as repeats.
		assertEquals(2, ((ListView) r.findViewById(R.id.LstRecord)).getAdapter().getCount());
		click(r, R.id.BtoDelete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		click(r, R.id.BtoCancel);
		assertEquals("李四,张三", rows(d));
		// the one with the longer remark stays
		assertEquals("第二份评语，比默认的长\n", read(id3).sRemark);
	}

	@Test
	public void clearNeedsThePassword() {
		newChart("张三", 0, 3, 15, 10);
		save(0);
		newChart("李四", 1, 1, 5, 8);
		save(1);
		DataRecordDlg d = list();
		click(d, R.id.BtoRecClear);
		InputPassDlg p = open(d, InputPassDlg.class);
		// The wrong password leaves the list open and both records in place.
		text(p, R.id.EdtPassIn, "xa5471ktb");	// there is no built-in password
		click(p, R.id.BtoOkPass);
		assertFalse(d.isFinishing());
		assertEquals(2, main.g_record.GetRecordCount());

		click(d, R.id.BtoRecClear);
		p = open(d, InputPassDlg.class);
		text(p, R.id.EdtPassIn, "12");
		click(p, R.id.BtoOkPass);
		// The right password clears every record and ends the list with Ret_ClearFile.
		assertEquals(main.Ret_ClearFile, shadowOf(d).getResultCode());
		assertEquals(0, main.g_record.GetRecordCount());
		// main finishes as well once it gets that result.
		assertTrue(m.isFinishing());
	}
}
