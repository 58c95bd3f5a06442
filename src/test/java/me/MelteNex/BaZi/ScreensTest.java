/*
 * Starts five dialog activities the way their callers do and checks what each one stores, returns
 * or shows. SetDlg is seeded through the same SharedPreferences file it reads, and is then checked
 * by what it writes back. BkColorDlg and ToolsDlgDlg are checked by their result code and intent
 * extras. SoftHelpDlg and ShowTextDlg are checked by their TextView contents. Clicks go through a
 * helper that idles the main looper, so that work posted by a handler has run before the asserts.
 */
package me.MelteNex.BaZi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;

/** Screens started as their callers start them, checked by what they return or show. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Mode 0 is MODE_PRIVATE, giving the same file the screens open under Global.PreName.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Global.PreName, 0);
	}

	private static <T extends Activity> T start(Class<T> c, Intent in) {
		return Robolectric.buildActivity(c, in).setup().get();
	}

	private static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs anything the click posted to the main looper before the test looks at the result.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void setDlgSavesWhatItShowsAndRefusesABadMenuHeight() {
		// The values are seeded before the dialog starts, because it shows the stored values when
		// it is created.
		prefs().edit().putInt("zishi", 2).putInt("idate", 1).commit();
		SetDlg d = start(SetDlg.class, intent(SetDlg.class));
		assertEquals(2, ((Spinner) d.findViewById(R.id.SpnZiShi)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) d.findViewById(R.id.SpnDate)).getSelectedItemPosition());
		((Spinner) d.findViewById(R.id.SpnYunNum)).setSelection(2);
		// None of these heights may close the dialog or write anything. "29" and "401" are numbers
		// the dialog refuses, and "x" is not a number.
		for (String bad : new String[] { "29", "401", "x" }) {
			((EditText) d.findViewById(R.id.EdtMenuHei)).setText(bad);
			click(d, R.id.BtoSet);
			assertFalse(d.isFinishing());
			// yunNum was set on its spinner but is still missing, so a refused height blocks the
			// whole save, not just menuHei.
			assertFalse(prefs().contains("yunNum"));
		}
		((EditText) d.findViewById(R.id.EdtMenuHei)).setText("120");
		click(d, R.id.BtoSet);
		// With a valid height the dialog returns Ret_Set_Ok and writes all four keys.
		assertEquals(main.Ret_Set_Ok, shadowOf(d).getResultCode());
		assertEquals(2, prefs().getInt("zishi", 0));
		assertEquals(1, prefs().getInt("idate", 0));
		// The stored value is the spinner position picked above, here 2.
		assertEquals(2, prefs().getInt("yunNum", 0));
		assertEquals(120, prefs().getInt("menuHei", 0));
	}

	@Test
	public void bkColorDlgReturnsThePickedColour() {
		BkColorDlg d = start(BkColorDlg.class, intent(BkColorDlg.class).putExtra("iBkColor", 0xFF123456));
		((SeekBar) d.findViewById(R.id.seekBarRed)).setProgress(0xAA);
		click(d, R.id.BtoColorOk);
		assertEquals(main.Ret_Set_BkColor, shadowOf(d).getResultCode());
		// Only the red byte changes. Starting from 0xFF123456 with red set to 0xAA gives
		// 0xFFAA3456, and alpha, green and blue are kept.
		assertEquals(0xFFAA3456, shadowOf(d).getResultIntent().getIntExtra("iBkColor", 0));
	}

	@Test
	public void toolsDlgReturnsTheItemPicked() {
		// Each row holds the iTools_Class extra, the spinner position to pick, and the result code
		// expected for that class: class 0 gives 1006 and class 1 gives 1007.
		int[][] cases = { { 0, 3, 1006 }, { 1, 25, 1007 } };
		for (int[] c : cases) {
			ToolsDlgDlg d = start(ToolsDlgDlg.class, intent(ToolsDlgDlg.class).putExtra("iTools_Class", c[0]));
			((Spinner) d.findViewById(R.id.SpnToolsItem)).setSelection(c[1]);
			// Picking an item is enough to return, with no OK button, once the looper delivers the
			// selection.
			ShadowLooper.idleMainLooper();
			assertEquals(c[2], shadowOf(d).getResultCode());
			assertEquals(c[1], shadowOf(d).getResultIntent().getIntExtra("iToolsDlg_Item", -1));
		}
	}

	@Test
	public void helpAndTextScreensShowTheirText() throws Exception {
		SoftHelpDlg h = start(SoftHelpDlg.class, intent(SoftHelpDlg.class));
		InputStream in = h.getResources().openRawResource(R.raw.help);
		// Carriage returns are removed so that a file with CRLF line ends compares equal to the
		// TextView text, and both sides are trimmed.
		String help = new String(in.readAllBytes(), "UTF-8").replace("\r", "");
		assertEquals(help.trim(), ((TextView) h.findViewById(R.id.TxtHelp)).getText().toString().trim());

		ShowTextDlg t = start(ShowTextDlg.class, intent(ShowTextDlg.class).putExtra("Show_Text", "<b>甲</b>\n乙").putExtra("Is_Html", true));
		// With Is_Html true the tags are dropped, but the line break still shows as "甲\n乙".
		assertEquals("甲\n乙", ((TextView) t.findViewById(R.id.TextShowText)).getText().toString());
		t = start(ShowTextDlg.class, intent(ShowTextDlg.class).putExtra("Show_Text", "<b>甲</b>").putExtra("Is_Html", false));
		// With Is_Html false the markup shows as raw text.
		assertEquals("<b>甲</b>", ((TextView) t.findViewById(R.id.TextShowText)).getText().toString());
	}
}
