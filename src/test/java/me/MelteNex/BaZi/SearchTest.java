/*
 * Drives the reverse pillar search (FanTuiDlg) and the chart search (SearchBaZiDlg) through their
 * buttons, and also calls MBaZiSearchExtend's condition checks directly. Static fields on main
 * (g_searchExt, g_lstSearch, g_data, g_record) carry the reference chart, the conditions and the
 * results between the dialogs and main, so openSearch clears them before each search dialog. A
 * search ends with a toast posted back to the main thread, so search() keeps idling the looper
 * until a toast starting 找到 or 没有 appears. A child's outcome reaches main by feeding its result
 * code and intent into onActivityResult.
 */
package me.MelteNex.BaZi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** 反推八字 and 搜索八字, started directly as main starts them on a registered copy. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The date array holds year, month, day, hour and minute, and every chart uses longitude 120
     * and latitude 30.
     */
    private static TMlInfo ming(int y, int m, int d, int h, int mi, boolean sex) {
        TMlInfo r = new TMlInfo();
        "某人".getChars(0, 2, r.name, 0);
        r.date = new short[]{(short) y, (short) m, (short) d, (short) h, (short) mi};
        r.sex = sex;
        r.jingdu = 120f;
        r.weidu = 30f;
        return r;
    }

    /**
     * Run must succeed before LetGanZhi can fill the four pillar codes for year, month, day and
     * hour.
     */
    private static short[] pillars(Activity a, TMlInfo m) {
        CBaZiEx bz = new CBaZiEx(a);
        assertTrue(bz.Run(m));
        short[] gz = new short[4];
        bz.LetGanZhi(gz);
        return gz;
    }

    private static main startMain() {
        return Robolectric.buildActivity(main.class).setup().get();
    }

    /** Hands main a child's result; main dispatches on the result code alone. */
    private static void toMain(main mn, ShadowActivity child) {
        shadowOf(mn).callOnActivityResult(0, child.getResultCode(), child.getResultIntent());
    }

    /** Runs one search of the dialog to its end message. */
    private static void search(SearchBaZiDlg dlg, int button) throws InterruptedException {
        ShadowToast.reset();
        dlg.findViewById(button).performClick();
        // This is a wall-clock ceiling of 900 seconds for a single search.
        long end = System.currentTimeMillis() + 900_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            String t = ShadowToast.getTextOfLatestToast();
            // Only the end message stops the loop, so other toasts, such as the wait notice, are
            // ignored.
            if (t != null && (t.startsWith("找到") || t.startsWith("没有"))) return;
            assertTrue("search did not end", System.currentTimeMillis() < end);
            // Sleeping briefly leaves the worker time to make progress between looper passes.
            Thread.sleep(20);
        }
    }

    /** Picks result row i and presses 排盘. */
    private static ShadowActivity pick(SearchBaZiDlg dlg, int i) {
        ListView lst = dlg.findViewById(R.id.LstShow);
        // A real row view is passed, so the list's item-click listener gets a view as it would on
        // a device.
        lst.performItemClick(lst.getAdapter().getView(i, null, lst), i, i);
        dlg.findViewById(R.id.Bto_Sel_PaiBaZi).performClick();
        return shadowOf(dlg);
    }

    /** The reference chart, as main's BtnSearchBaZiClick sets it. */
    private static SearchBaZiDlg openSearch(Activity a, TMlInfo ref) {
        // These are static, so results and conditions from an earlier test would otherwise carry
        // into this search dialog.
        main.g_searchExt.ZeroData();
        main.g_lstSearch.clear();
        if (ref != null) {
            CBaZiEx bz = new CBaZiEx(a);
            assertTrue(bz.Run(ref));
            // bInfo marks that a reference chart is present. GetBaZiFullInfo then fills its ming
            // and info for the similarity and relevance searches.
            main.g_searchExt.bInfo = true;
            bz.GetBaZiFullInfo(main.g_searchExt.ming, main.g_searchExt.info, null, null, null);
            main.g_searchExt.rel.cBaZi = "对照八字";
        }
        return Robolectric.buildActivity(SearchBaZiDlg.class).setup().get();
    }

    /** Hands a condition dialog's OK result back to the search dialog. */
    private static void ok(SearchBaZiDlg dlg, Activity child, int okButton) {
        child.findViewById(okButton).performClick();
        ShadowActivity sc = shadowOf(child);
        // getNextStartedActivity takes the condition dialog's intent off the queue and pairs it
        // with that dialog's result.
        shadowOf(dlg).receiveResult(shadowOf(dlg).getNextStartedActivity(), sc.getResultCode(), sc.getResultIntent());
    }

    @Test
    public void fanTuiListsTheBirthAndMainChartsThePick() {
        main mn = startMain();
        TMlInfo birth = ming(1990, 5, 15, 10, 0, true);
        // These are the pillars of 1990-05-15 10:00, which FanTuiDlg must map back to dates.
        short[] gz = pillars(mn, birth);
        // The sex extra is false although the birth chart is male, so the assert further down
        // shows that main takes sex from this extra.
        Intent in = new Intent(mn, FanTuiDlg.class).putExtra("BaZi_Style", 0).putExtra("ganzhi", gz).putExtra("sex", false);
        FanTuiDlg dlg = Robolectric.buildActivity(FanTuiDlg.class, in).setup().get();
        ((EditText) dlg.findViewById(R.id.EdtFtStart)).setText("1800");
        ((EditText) dlg.findViewById(R.id.EdtFtEnd)).setText("2100");
        dlg.findViewById(R.id.BtoFtSearch).performClick();

        ListView lst = dlg.findViewById(R.id.LstFtResult);
        int pos = -1;
        for (int i = 0; i < lst.getAdapter().getCount(); i++)
            if (((Map<?, ?>) lst.getAdapter().getItem(i)).get("ItemText").toString().contains("1990年5月15日 10:00")) pos = i;
        assertTrue(pos >= 0);
        lst.performItemClick(null, pos, pos);
        ShadowActivity sd = shadowOf(dlg);
        assertEquals(main.Ret_FanTui, sd.getResultCode());
        // The chosen row hands back its date unchanged.
        assertArrayEquals(birth.date, sd.getResultIntent().getShortArrayExtra("date"));

        // main opens InputDlg with the date; its OK charts it (year 1999 while unregistered)
        toMain(mn, sd);
        Intent next = shadowOf(mn).getNextStartedActivityForResult().intent;
        assertEquals(InputDlg.class.getName(), next.getComponent().getClassName());
        // main stores the date in g_data before InputDlg is opened.
        assertArrayEquals(birth.date, main.g_data.ming.date);
        assertFalse(main.g_data.ming.sex);
        InputDlg inp = Robolectric.buildActivity(InputDlg.class, next).setup().get();
        inp.findViewById(R.id.BtoInOk).performClick();
        toMain(mn, shadowOf(inp));
        // m_panFlag shows that main drew a chart after InputDlg returned OK.
        assertTrue(main.m_panFlag);
        assertArrayEquals(pillars(mn, ming(1999, 5, 15, 10, 0, false)), main.m_ganZhi);
    }

    @Test
    public void fanTuiRefusesPillarsThatCannotStandTogether() {
        Intent in = new Intent().putExtra("ganzhi", new short[]{1, 1, 1, 1}).putExtra("sex", true);   // 甲子年 甲子月
        FanTuiDlg dlg = Robolectric.buildActivity(FanTuiDlg.class, in).setup().get();
        dlg.findViewById(R.id.BtoFtSearch).performClick();
        // The clash is caught before any search, so the result list is never given an adapter.
        assertEquals("此八字不存在！", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) dlg.findViewById(R.id.LstFtResult)).getAdapter());
        // Search takes the four pillar codes and a year range, and returns whether the pillars can
        // stand together.
        assertTrue(dlg.Search(new short[]{1, 3, 1, 1}, 1980, 2000));       // 甲子 丙寅 甲子 甲子
        assertFalse(dlg.Search(new short[]{1, 3, 1, 13}, 1980, 2000));     // 丙子时 on a 甲 day
    }

    @Test
    public void savedCasesBySimilarityReturnTheCase() throws Exception {
        main mn = startMain();
        TRecordData far = new TRecordData();
        far.ming.CopyData(ming(1950, 1, 1, 3, 0, false));
        far.sClass = "家人";
        TRecordData same = new TRecordData();
        same.ming.CopyData(ming(1990, 5, 15, 9, 40, true));   // the reference's hour, 20 minutes apart
        same.sClass = "家人";
        // AddData returns the new record's id, which is positive on success.
        assertTrue(main.g_record.AddData(far) > 0);
        int id = main.g_record.AddData(same);

        SearchBaZiDlg dlg = openSearch(mn, ming(1990, 5, 15, 10, 0, true));
        ((RadioButton) dlg.findViewById(R.id.Rdo_Soft)).setChecked(true);
        ((Spinner) dlg.findViewById(R.id.Spn_Similar)).setSelection(6);   // 100％
        // The first tap starts the search. The second tap, made inside search(), arrives while the
        // first search is running and only draws the wait notice.
        dlg.findViewById(R.id.Bto_Similar).performClick();
        search(dlg, R.id.Bto_Similar);   // tapped again before the first search has reported
        assertTrue(ShadowToast.showedToast("请等待搜索结束！"));
        // Only the record sharing the reference's pillars reaches the 100% threshold. The 1950
        // record is left out.
        assertEquals(1, main.g_lstSearch.size());
        assertEquals(100, main.g_lstSearch.get(0).iSimilar);

        ShadowActivity sd = pick(dlg, 0);
        assertEquals(main.Ret_PaiData, sd.getResultCode());
        // Picking a saved case returns its record id as selId, and main charts that record.
        assertEquals(id, sd.getResultIntent().getIntExtra("selId", 0));
        toMain(mn, sd);
        assertTrue(main.m_panFlag);
        // After charting, main treats the chosen record as the last one opened.
        assertEquals(id, main.GetLastId());
    }

    @Test
    public void randomDatesByARelevanceCondition() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SearchBaZiDlg dlg = openSearch(a, ming(1990, 5, 15, 10, 0, true));
        // This is the reference day pillar code. Its branch is code % 12.
        short refDay = main.g_searchExt.info.Gz[2];
        dlg.findViewById(R.id.Bto_Relevance_Dlg).performClick();
        // peekNextStartedActivity leaves the intent on the queue for ok() to take with the result.
        SelCheckDlg chk = Robolectric.buildActivity(SelCheckDlg.class, shadowOf(dlg).peekNextStartedActivity()).setup().get();
        ((CheckBox) chk.findViewById(R.id.Chk_B_Shui)).setChecked(true);   // 日支相冲
        ok(dlg, chk, R.id.Bto_SearchCondition);
        ((RadioButton) dlg.findViewById(R.id.Rdo_Random)).setChecked(true);
        search(dlg, R.id.Bto_Relevance);

        assertTrue(main.g_lstSearch.size() > 0);
        for (TSearchInfoItem it : main.g_lstSearch)
            assertEquals(6, (it.iGanZhi[2] % 12 - refDay % 12 + 12) % 12);
        TSearchInfoItem first = main.g_lstSearch.get(0);
        ShadowActivity sd = pick(dlg, 0);
        assertEquals(main.Ret_Pai, sd.getResultCode());
        // A result from a date search is charted by filling main.g_data directly and returning
        // Ret_Pai.
        assertArrayEquals(first.iDate, main.g_data.ming.date);
    }

    @Test
    public void dateRangeByNormalConditions() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SearchBaZiDlg dlg = openSearch(a, null);
        // 日柱 甲子 (SelectZhuDlg edits the shared conditions in place)
        dlg.findViewById(R.id.Bto_B_Zhu).performClick();
        // The zhu dialog's intent is taken off the queue here, because no result is handed back
        // for it.
        SelectZhuDlg zhu = Robolectric.buildActivity(SelectZhuDlg.class, shadowOf(dlg).getNextStartedActivity()).setup().get();
        ((Spinner) zhu.findViewById(R.id.SpnZhu2)).setSelection(23);
        zhu.findViewById(R.id.BtoOk).performClick();
        // exactly two 甲
        dlg.findViewById(R.id.Bto_B_TianGan).performClick();
        // The intent is only peeked here, because ok() takes it off the queue together with the
        // dialog's result.
        SelSpinnerDlg sp = Robolectric.buildActivity(SelSpinnerDlg.class, shadowOf(dlg).peekNextStartedActivity()).setup().get();
        ((Spinner) sp.findViewById(R.id.Spn_Sel0)).setSelection(2);
        ok(dlg, sp, R.id.Bto_SelSpinner_Ok);
        // 辰戌冲
        dlg.findViewById(R.id.Bto_B_DiZhi_Relevance).performClick();
        SelCheckDlg chk = Robolectric.buildActivity(SelCheckDlg.class, shadowOf(dlg).peekNextStartedActivity()).setup().get();
        ((CheckBox) chk.findViewById(R.id.Chk_Sel4)).setChecked(true);
        ok(dlg, chk, R.id.Bto_SearchCondition);

        ((RadioButton) dlg.findViewById(R.id.Rdo_Date)).setChecked(true);
        ((EditText) dlg.findViewById(R.id.Edt_StartYear)).setText("2000");
        search(dlg, R.id.Bto_SearchCondition);

        assertTrue(main.g_lstSearch.size() > 0);
        for (TSearchInfoItem it : main.g_lstSearch) {
            // Every result's day pillar has code 1 (甲子).
            assertEquals(1, it.iGanZhi[2]);
            int jia = 0;
            StringBuilder zhi = new StringBuilder();
            for (short g : it.iGanZhi) {
                // A code with code % 10 == 1 has the stem 甲, as for 甲子 = 1 and 甲辰 = 41.
                if (g % 10 == 1) jia++;
                zhi.append(Global.DiZhi[g % 12]);
            }
            assertEquals(2, jia);
            assertTrue(zhi.indexOf("辰") >= 0 && zhi.indexOf("戌") >= 0);
            // Starting at 2000, every result found falls in 2000 or 2001.
            assertTrue(it.iDate[0] == 2000 || it.iDate[0] == 2001);
        }
        TSearchInfoItem first = main.g_lstSearch.get(0);
        ShadowActivity sd = pick(dlg, 0);
        assertEquals(main.Ret_Pai, sd.getResultCode());
        assertArrayEquals(first.iDate, main.g_data.ming.date);
    }

    @Test
    public void conditionChecks() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MBaZiSearchExtend s = new MBaZiSearchExtend(a);
        TMlInfo m = ming(2024, 1, 1, 12, 0, true);   // 农历正月初一 = 公历 2024-02-10
        m.nlorgl = true;
        // nlorgl set to true makes the date lunar. BzRun converts it, charts it, and stores the
        // solar date in m_iGong2.
        assertTrue(s.BzRun(m));
        m = ming(2024, 2, 10, 12, 0, true);
        assertArrayEquals(new short[]{41, 3, 41, 7}, s.m_info.Gz);   // 甲辰 丙寅 甲辰 庚午
        assertArrayEquals(m.date, s.m_iGong2);

        // normal conditions on the chart: 木3 火2 土2 金1, no 水
        TSearchExt_In_Normal n = new TSearchExt_In_Normal();
        n.ZeroData();
        assertTrue(s.Calc_Normal(n));
        // A sex value of 1 matches this male chart and 2 does not. Setting it back to 0 turns the
        // check off.
        n.iSex = 1; assertTrue(s.Calc_Normal(n)); n.iSex = 2; assertFalse(s.Calc_Normal(n)); n.iSex = 0;
        // The day stem's element passes with 2 and fails with 1.
        n.iRiGanWx = 2; assertTrue(s.Calc_Normal(n)); n.iRiGanWx = 1; assertFalse(s.Calc_Normal(n)); n.iRiGanWx = 0;
        // Listing an element as missing passes for element 1. Also listing element 2, which the
        // chart has, makes the check fail.
        n.iVoidWx[0] = 1; assertTrue(s.Calc_Normal(n)); n.iVoidWx[1] = 1; assertFalse(s.Calc_Normal(n)); n.ZeroData();
        // Requiring all five elements fails because this chart has no 水.
        n.iWuXingFull = 1; assertFalse(s.Calc_Normal(n)); n.iWuXingFull = 0;
        // The chart has two 甲 stems (year 甲辰 and day 甲辰), so a count of 2 passes and 1 fails.
        n.iTianGanNum[1] = 2; assertTrue(s.Calc_Normal(n)); n.iTianGanNum[1] = 1; assertFalse(s.Calc_Normal(n)); n.ZeroData();
        // The chart has two 辰 branches (code 41 % 12 = 5). Adding a demand for two of branch 7
        // makes the check fail.
        n.iDiZhiNum[5] = 2; assertTrue(s.Calc_Normal(n)); n.iDiZhiNum[7] = 2; assertFalse(s.Calc_Normal(n)); n.ZeroData();
        int max = 0, min = 0;
        // These are the indices of the strongest and weakest elements in wuXingJ. The condition
        // fields take them one-based.
        for (int i = 1; i < 5; i++) {
            if (s.m_info.wuXingJ[i] > s.m_info.wuXingJ[max]) max = i;
            if (s.m_info.wuXingJ[i] < s.m_info.wuXingJ[min]) min = i;
        }
        n.iMaxWx = (byte) (max + 1); n.iMinWx = (byte) (min + 1); assertTrue(s.Calc_Normal(n));
        // Naming the weakest element as the strongest passes only when all weights are equal.
        n.iMaxWx = (byte) (min + 1); assertEquals(s.m_info.wuXingJ[min] == s.m_info.wuXingJ[max], s.Calc_Normal(n)); n.ZeroData();
        int has = -1, hasNot = -1;
        // The loop looks for one of the 35 shensha kinds that occurs in some pillar and one that
        // occurs in none.
        for (int k = 0; k < 35; k++) {
            boolean any = false;
            for (int r = 0; r < 4; r++) any |= s.m_info.shenSha[r][k] != 0;
            if (any) has = k; else hasNot = k;
        }
        if (has >= 0) { n.iShenSha[has] = 1; assertTrue(s.Calc_Normal(n)); }
        if (hasNot >= 0) { n.iShenSha[hasNot] = 1; assertFalse(s.Calc_Normal(n)); }
        n.ZeroData();
        // One field takes a branch, a stem or a full pillar code, and each of these encodings
        // matches day 甲辰.
        n.iZhu[2] = 5; assertTrue(s.Calc_Normal(n));            // 辰日
        n.iZhu[2] = 13; assertTrue(s.Calc_Normal(n));           // 甲日
        n.iZhu[2] = 63; assertTrue(s.Calc_Normal(n));           // 甲辰日
        n.iZhu[3] = 23; assertFalse(s.Calc_Normal(n));          // 甲子时
        n.ZeroData();

        // branch relations: 甲子 庚午 戊辰 壬申 → 子午冲 and 申子辰 hold, 寅申冲 and 亥卯未 do not
        s.m_info.Gz = new short[]{1, 7, 5, 9};
        n.iZhiExt[0] = 1; n.iZhiExt[12] = 1; assertTrue(s.Calc_Normal(n));
        n.iZhiExt[2] = 1; assertFalse(s.Calc_Normal(n)); n.ZeroData();
        // A relation the pillars lack fails even when it is the only one set.
        n.iZhiExt[13] = 1; assertFalse(s.Calc_Normal(n));

        // relevance to a reference 甲子 丙寅 甲子 甲子 of a candidate 庚午 丙寅 己丑 甲子
        TBaZiInfo ref = new TBaZiInfo();
        ref.Gz = new short[]{1, 3, 1, 1};
        s.Init(m, ref);
        s.m_info.Gz = new short[]{7, 3, 26, 1};
        // The result is 50 when the month and hour pillars match the reference and the year and
        // day pillars do not.
        assertEquals(50, s.Calc_Similar());
        TSearchExt_In_Relevance rel = new TSearchExt_In_Relevance();
        rel.ZeroData();
        // With no relation selected, Calc_Relevance returns false.
        assertFalse(s.Calc_Relevance(rel));
        // 日冲 日合 日害 年冲 年合 年害 日克冲 日合合 年克冲 年合合 贵人
        boolean[] expect = {false, true, false, true, false, false, false, true, true, false, true};
        // Each relation is set on its own and checked against the expected row.
        for (int k = 0; k < 11; k++) {
            rel.ZeroData();
            rel.iZhiExt[k] = 1;
            assertEquals("relation " + k, expect[k], s.Calc_Relevance(rel));
        }
        // Pairing relation 1, which holds, with relation 0, which does not, fails, so every
        // relation selected must hold.
        rel.iZhiExt[1] = 1; rel.iZhiExt[0] = 1;
        assertFalse(s.Calc_Relevance(rel));
    }
}
