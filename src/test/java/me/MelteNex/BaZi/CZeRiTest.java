/*
 * Tests CZeRi's month view by drawing it into a Canvas whose drawText records each string instead
 * of drawing, then checking the recorded texts. Separate tests check the date rules it uses: the
 * 立春 minute, the 23:00 day change, lunar leap months, the 1582 gap and era names.
 */
package me.MelteNex.BaZi;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The 万年历 month as CZeRi draws it, and the calendar rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class CZeRiTest {
    /**
     * Each test method runs on a new instance, so each gets its own Activity.
     */
    private final Activity act = Robolectric.buildActivity(Activity.class).create().get();
    /**
     * Shared by every draw() call and cleared at its start, so a returned list holds only the
     * latest drawing.
     */
    private final List<String> texts = new ArrayList<String>();

    private List<String> draw(int y, int m, int d, int h, int mi) {
        texts.clear();
        // Only this four-argument drawText overload is recorded; text drawn through any other
        // overload would be missed. The bitmap matches the 1080 x 1920 passed to DrawWnl12.
        Canvas c = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String s, float x, float yy, Paint p) {
                texts.add(s);
            }
        };
        CZeRi wnl = new CZeRi(act);
        // The year's solar terms are set up before the month is drawn.
        wnl.UpdateYearJieQi(y);
        assertTrue(wnl.DrawWnl12(c, new Paint(), 1080, 1920, new short[] {(short) y, (short) m, (short) d, (short) h, (short) mi}));
        return texts;
    }

    @Test
    public void monthView() {
        List<String> t = draw(2024, 2, 10, 12, 0);
        assertTrue(t.contains("2024-2-10　甲辰年 丙寅月 甲辰日 庚午时"));
        assertTrue(t.contains("立春:02-04 16:27  雨水:02-19 12:13"));
        // 02-04 shows the term; 02-09 is 腊月三十, 02-10 正月初一, 02-11 初二; 29 days
        assertTrue(t.containsAll(List.of("立春", "三十", "正月", "初二", "29")));
        // February 2024 has 29 days; the lunar 30th is drawn as 三十, so it cannot match "30".
        assertFalse(t.contains("30"));
        assertTrue(t.contains("上一月"));
        // October 1582 runs 1..4 then 15..31
        t = draw(1582, 10, 4, 12, 0);
        assertTrue(t.containsAll(List.of("4", "15", "31")));
        for (int d = 5; d <= 14; d++)
            assertFalse(t.contains(String.valueOf(d)));
        // 1700 draws its era line
        assertTrue(draw(1700, 5, 1, 12, 0).contains("清圣祖 康熙三十九年"));
    }

    @Test
    public void pillarsChangeAtLiChunMinuteAnd2300() {
        // 立春 2024 is at 16:27, so the year and month pillars change on that minute, while the day
        // pillar stays 戊戌.
        assertTrue(draw(2024, 2, 4, 16, 26).contains("2024-2-4　癸卯年 乙丑月 戊戌日 庚申时"));
        assertTrue(draw(2024, 2, 4, 16, 27).contains("2024-2-4　甲辰年 丙寅月 戊戌日 庚申时"));
        assertTrue(draw(2024, 2, 10, 22, 59).contains("2024-2-10　甲辰年 丙寅月 甲辰日 乙亥时"));
        // At 23:00 the day pillar moves to 乙巳 and the hour becomes 丙子, while the date line still
        // reads 2-10.
        assertTrue(draw(2024, 2, 10, 23, 0).contains("2024-2-10　甲辰年 丙寅月 乙巳日 丙子时"));
    }

    @Test
    public void leapMonth() {
        MYiDateEx yd = new MYiDateEx();
        short[] n = new short[5];
        // Gong_Nong returns true only inside a leap month. 2023-03-21 is 二月三十 (false), 03-22 is
        // 闰二月初一 (true), 04-19 is still in the leap month on day 29, and 04-20 begins 三月 (false).
        assertFalse(yd.Gong_Nong(new short[] {2023, 3, 21, 0, 0}, n));
        assertArrayEquals(new short[] {2023, 2, 30}, new short[] {n[0], n[1], n[2]});
        assertTrue(yd.Gong_Nong(new short[] {2023, 3, 22, 0, 0}, n));
        assertArrayEquals(new short[] {2023, 2, 1}, new short[] {n[0], n[1], n[2]});
        assertFalse(yd.Gong_Nong(new short[] {2023, 4, 20, 0, 0}, n));
        assertEquals(3, n[1]);
        assertTrue(yd.Gong_Nong(new short[] {2023, 4, 19, 0, 0}, n));
        assertEquals(29, n[2]);
    }

    @Test
    public void gregorianGapOf1582() {
        MYiDateEx yd = new MYiDateEx();
        double jd = yd.Cal2Julian(new short[] {1582, 10, 4, 23, 30});
        // 1582-10-04 23:30 is JD 2299160.479166. Adding one day gives 10-15 23:30, with no days in
        // between.
        assertEquals(2299160.479166, jd, 1e-5);
        short[] d = new short[5];
        yd.Julian2Cal(jd + 1, d);
        assertArrayEquals(new short[] {1582, 10, 15, 23, 30}, d);
        // Converting back gives exactly one day's difference, with a tolerance of zero.
        assertEquals(1.0, yd.Cal2Julian(d) - jd, 0);
        assertFalse(yd.ChkDate(new short[] {1582, 10, 5, 0, 0}));
        assertTrue(yd.ChkDate(new short[] {1582, 10, 15, 0, 0}));
        // Julian leap rule before, Gregorian after
        assertTrue(yd.ChkDate(new short[] {1500, 2, 29, 0, 0}));
        // 1500 is a leap year under the Julian rule; 1700 is not under the Gregorian rule
        // (divisible by 100 but not by 400).
        assertFalse(yd.ChkDate(new short[] {1700, 2, 29, 0, 0}));
    }

    @Test
    public void eraNames() {
        // getNH puts "*" after each era name, joins the eras of one year with no separator, and
        // returns an empty string when it has none. Negative years count as BC.
        obb_class obb = new obb_class(act);
        assertEquals("西汉武帝 建元元年*", obb.getNH(-139));
        assertEquals("魏齐王芳 嘉平二年*蜀汉后主 延熙十三年*吴大帝 赤乌十三年*", obb.getNH(250));
        assertEquals("", obb.getNH(2024));
    }
}
