/*
 * Exercises MRecordBase against a real database file in a per-test temporary folder. setUp creates
 * the file and adds three cases built by rec(); the tests then read them back field by field,
 * search by criteria and by words, batch-delete, save and reload the class list, and check a
 * closed base and a base opened with an empty path. Ids are expected to start at 1 and grow in
 * order of adding.
 */
package me.MelteNex.BaZi;

import static org.junit.Assert.*;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The case store on a real database file: three cases, read back, search, delete. */
@RunWith(RobolectricTestRunner.class)
public class MRecordBaseTest {
    /**
     * The folder is new for each test, so each test starts with an empty database whose ids begin
     * at 1.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Activity act;
    private MRecordBase base;
    private int idA, idB, idC;

    /**
     * Builds a case for AddData: the name and place are copied into fixed char arrays, leaving the
     * rest of each array as the constructor made it, shi is fixed at 3 and every address slot is
     * -1.
     */
    private static TRecordData rec(String name, boolean sex, String cls, int y, int m, int d, int h, int mi,
            boolean lunar, boolean leap, int sheng, String place, float lon, float lat, String remark) {
        TRecordData r = new TRecordData();
        // Only the first name.length() chars are written, which is why read-backs call trim().
        name.getChars(0, name.length(), r.ming.name, 0);
        place.getChars(0, place.length(), r.ming.diname, 0);
        r.ming.sex = sex;
        r.ming.date = new short[]{(short) y, (short) m, (short) d, (short) h, (short) mi};
        r.ming.nlorgl = lunar;
        r.ming.nlrun = leap;
        r.ming.sheng = (short) sheng;
        r.ming.shi = 3;
        r.ming.jingdu = lon;
        r.ming.weidu = lat;
        r.sClass = cls;
        r.sRemark = remark;
        r.sRemarkName = "n";
        Arrays.fill(r.iAddress, -1);
        return r;
    }

    @Before
    public void setUp() throws Exception {
        // The activity only serves as the Context the base needs.
        act = Robolectric.buildActivity(Activity.class).create().get();
        base = new MRecordBase(new File(tmp.getRoot(), "BaZi.db").getPath(), act);
        // Create returns 0 on success.
        assertEquals(0, base.Create(true));
        idA = base.AddData(rec("张三", true, "家人", 1984, 2, 4, 23, 30, false, false, 0, "福州", 119.3f, 26.08f, "事业顺利"));
        idB = base.AddData(rec("李四娘", false, "历史人物", 1990, 5, 12, 8, 5, true, true, 33, "台北市", 121.5f, 25.05f, "闰五月生人，晚婚"));
        // The third case covers a negative year, an empty place and sheng 34.
        idC = base.AddData(rec("王五", true, "家人", -100, 1, 1, 0, 0, false, false, 34, "", 120f, 30f, "晚婚"));
    }

    @Test
    public void roundTrip() {
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(idA, idB, idC));
        assertEquals(3, base.GetRecordCount());
        TRecordData r = new TRecordData();
        assertTrue(base.ReadData(idB, r));
        assertEquals(idB, r.iId);
        // The name comes back in its char array with padding, which trim() removes.
        assertEquals("李四娘", String.valueOf(r.ming.name).trim());
        assertFalse(r.ming.sex);
        assertEquals("历史人物", r.sClass);
        assertArrayEquals(new short[]{1990, 5, 12, 8, 5}, r.ming.date);
        assertTrue(r.ming.nlorgl);
        assertTrue(r.ming.nlrun);
        assertEquals(33, r.ming.sheng);
        assertEquals(3, r.ming.shi);
        assertArrayEquals(new int[]{-1, -1, -1, -1, -1}, r.iAddress);
        assertEquals("台北市", String.valueOf(r.ming.diname).trim());
        assertEquals(121.5f, r.ming.jingdu, 1e-5);
        assertEquals(25.05f, r.ming.weidu, 1e-5);
        assertEquals("n", r.sRemarkName);
        assertEquals("闰五月生人，晚婚", r.sRemark);

        assertTrue(base.ReadData(idC, r));
        assertEquals("", String.valueOf(r.ming.diname).trim());
        assertEquals(-100, r.ming.date[0]);
        assertFalse(r.ming.nlorgl || r.ming.nlrun);
        assertEquals(34, r.ming.sheng);

        // a missing id fails with a message
        assertFalse(base.ReadData(99, r));
        assertFalse(base.g_sInfo.isEmpty());
        assertFalse(base.EditData(99, r));
    }

    /**
     * Checks that the count SearchData returns matches the ids it adds to the list.
     */
    private ArrayList<Integer> search(TSearchData s) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        int n = base.SearchData(s, ids);
        assertEquals(ids.size(), n);
        return ids;
    }

    /**
     * Zeroed criteria with sheng set to -1 match all three cases, as the first search shows.
     */
    private static TSearchData none() {
        TSearchData s = new TSearchData();
        s.ZeroData();
        s.sheng = -1;
        return s;
    }

    @Test
    public void searchCriteria() {
        // Results come back with the highest id first.
        assertEquals(Arrays.asList(3, 2, 1), search(none()));
        TSearchData s = none();
        s.sheng = 34;
        assertEquals(Arrays.asList(3), search(s));
        s = none();
        "家".getChars(0, 1, s.cname, 0);
        s.Icname = 1;
        assertEquals(Arrays.asList(3, 1), search(s));
        s.Icname = 2;
        assertEquals(Arrays.asList(), search(s));
        s = none();
        "李四".getChars(0, 2, s.name, 0);
        s.Iname = 1;
        assertEquals(Arrays.asList(2), search(s));
    }

    @Test
    public void fuzzySearchNeedsEveryWord() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // 家人 is in cases 1 and 3 but 福州 only in case 1, so requiring both words leaves one.
        assertEquals(1, base.FuzzySearch(new ArrayList<String>(Arrays.asList("家人", "福州")), ids));
        assertEquals(Arrays.asList(1), ids);
    }

    @Test
    public void batchDeleteKeepsOtherIds() {
        assertTrue(base.Batch_Start());
        assertTrue(base.Batch_DelData(idB));
        // Deleting an id a second time fails.
        assertFalse(base.Batch_DelData(idB));
        base.Batch_End();
        TRecordData r = new TRecordData();
        assertFalse(base.Batch_ReadData(idB, r));
        assertTrue(base.ReadData(idC, r));
        assertEquals("王五", String.valueOf(r.ming.name).trim());
        // GetRecordCount still returns 3 after one case is deleted.
        assertEquals(3, base.GetRecordCount());
        // deleting the top id does not hand it to the next case
        base.Batch_Start();
        base.Batch_DelData(idC);
        base.Batch_End();
        // Even after the highest id, 3, is deleted, the next case gets 4 rather than reusing 3.
        assertEquals(4, base.AddData(rec("赵六", true, "", 2000, 1, 1, 0, 0, false, false, 0, "", 120f, 30f, "")));
    }

    @Test
    public void classesSaveAndReread() {
        ArrayList<String> cls = new ArrayList<String>();
        assertTrue(base.ReadClass(cls));
        // A new database starts with MSqliteBase.Default_Class as its class list.
        assertEquals(Arrays.asList(MSqliteBase.Default_Class), cls);
        cls.remove("家人");
        cls.add("同学");
        assertTrue(base.SaveClass(cls));
        cls.add("带 空格");
        // A name containing a space is refused, so the last saved list is the one without it.
        assertFalse(base.SaveClass(cls));
        base.CloseBase();
        assertEquals(0, base.Create(true));
        ArrayList<String> back = new ArrayList<String>();
        assertTrue(base.ReadClass(back));
        // subList(0, 15) drops the refused name, so the saved list must hold 15 entries.
        assertEquals(cls.subList(0, 15), back);
        TRecordData r = new TRecordData();
        assertTrue(base.ReadData(idA, r));
        // Removing 家人 from the class list leaves the class stored with case A unchanged.
        assertEquals("家人", r.sClass);
    }

    @Test
    public void emptyPathUsesPrivateDatabase() {
        base.CloseBase();
        // Once closed, the base counts 0 cases, AddData returns -1 and a batch cannot start;
        // closing it a second time is allowed.
        assertEquals(0, base.GetRecordCount());
        assertEquals(-1, base.AddData(new TRecordData()));
        assertFalse(base.Batch_Start());
        base.CloseBase();

        // An empty path makes the base use BaZi.db in the app's own database directory.
        MRecordBase priv = new MRecordBase("", act);
        assertEquals(0, priv.Create(true));
        assertTrue(act.getDatabasePath("BaZi.db").exists());
        assertEquals(1, priv.AddData(rec("某人", true, "", 2020, 6, 1, 12, 0, false, false, 34, "未知地", 120f, 30f, "")));
        TRecordData r = new TRecordData();
        assertTrue(priv.ReadData(1, r));
        assertEquals("未知地", String.valueOf(r.ming.diname).trim());
        priv.CloseBase();
    }
}
