package me.MelteNex.BaZi;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules CBaZiEx.Run rests on: 立春, 子时 rules, lunar leap months, luck, 地方时. */
@RunWith(RobolectricTestRunner.class)
public class CBaZiExTest {
    private Activity act;
    private CBaZiEx bz;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).create().get();
        bz = new CBaZiEx(act);
    }

    private TMlInfo ming(boolean sex, int y, int m, int d, int h, int mi) {
        TMlInfo t = new TMlInfo();
        t.sex = sex;
        t.jingdu = 120;
        t.weidu = 30;
        t.date = new short[] { (short) y, (short) m, (short) d, (short) h, (short) mi };
        return t;
    }

    private String pillars() {
        short[] g = new short[4];
        bz.LetGanZhi(g);
        StringBuilder s = new StringBuilder();
        for (short x : g) s.append(CBaZiEx.GzStr(x));
        return s.toString();
    }

    private void set(String key, int v) {
        act.getSharedPreferences(Global.PreName, Context.MODE_PRIVATE).edit().putInt(key, v).commit();
    }

    @Test
    public void pillarsAcrossLiChunAndZiShiRules() {
        // 立春 1984 is 02-04 23:19: 16:00 and 23:00 still belong to 癸亥 year, 乙丑 month.
        assertTrue(bz.Run(ming(true, 1984, 2, 4, 16, 0)));
        assertEquals("癸亥乙丑戊辰庚申", pillars());
        // 23:30 is past 立春 and in 子时: default 明日明时 moves the day and takes its hour stem.
        assertTrue(bz.Run(ming(true, 1984, 2, 4, 23, 30)));
        assertEquals("甲子丙寅己巳甲子", pillars());
        set("zishi", 1); // 明日今时
        bz.Run(ming(true, 1984, 2, 4, 23, 30));
        assertEquals("甲子丙寅己巳壬子", pillars());
        set("zishi", 2); // 今日明时
        bz.Run(ming(true, 1984, 2, 4, 23, 30));
        assertEquals("甲子丙寅戊辰甲子", pillars());
        set("zishi", 3); // 今日今时
        bz.Run(ming(true, 1984, 2, 4, 23, 30));
        assertEquals("甲子丙寅戊辰壬子", pillars());
        // An impossible date is refused with a message.
        assertFalse(bz.Run(ming(true, 2023, 2, 30, 8, 0)));
        assertTrue(bz.m_errMsg.length() > 0);
    }

    @Test
    public void lunarInputWithLeapMonth() {
        TMlInfo t = ming(false, 2023, 2, 5, 8, 30);
        t.nlorgl = true;
        t.nlrun = true; // 闰二月初五 = 2023-03-26 癸未日
        assertTrue(bz.Run(t));
        assertEquals("癸未", pillars().substring(4, 6));
        t.nlrun = false; // 二月初五 = 2023-02-24 癸丑日
        assertTrue(bz.Run(t));
        assertEquals("癸丑", pillars().substring(4, 6));
        t.date[1] = 3;
        t.nlrun = true; // 2023 has no 闰三月
        assertFalse(bz.Run(t));
        assertTrue(bz.m_errMsg.length() > 0);
    }

    @Test
    public void luckDirectionAndStartAgeForBothSexes() {
        int[] y1 = new int[1], a1 = new int[1];
        // 癸 (yin) year: a man runs backwards to 小寒 (about 29 days, so about 10 years), a woman
        // forwards to 立春 seven hours later (first luck in the next year, age 2).
        bz.Run(ming(true, 1984, 2, 4, 16, 0));
        TBaZiInfo info = bz.GetBaZiInfo();
        bz.Get_YunYear(y1, a1);
        assertEquals(-1, info.iShunNi);
        assertEquals(1983, y1[0]);
        assertEquals(11, a1[0]);
        bz.Run(ming(false, 1984, 2, 4, 16, 0));
        bz.Get_YunYear(y1, a1);
        assertEquals(1, bz.GetBaZiInfo().iShunNi);
        assertEquals(2, a1[0]);
    }

    @Test
    public void localTimeByLongitude() {
        // 13:30 Beijing time is 未时; at 105°E local time is 12:30, 午时.
        TMlInfo t = ming(true, 2000, 1, 1, 13, 30);
        t.jingdu = 105;
        bz.Run(t);
        assertEquals("未", pillars().substring(7, 8));
        set("idate", 2);
        bz.Run(t);
        assertEquals("午", pillars().substring(7, 8));
    }
}
