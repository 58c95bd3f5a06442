/*
 * Maps TRecordData to rows of case_data and back, and keeps the class list as one joined string in
 * case_extra. Create must succeed first; until then, or after CloseBase, the other methods return
 * their failure value, and all but GetRecordCount and Batch_End also set g_sInfo through IsOpen.
 * Both searches scan every row in descending id order and test the criteria in Java, not in SQL.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The case store (命例库) over MSqliteBase. Every int id is case_data.id: ids are never
 * renumbered, and GetRecordCount is the highest id, so callers loop 1..GetRecordCount() and skip
 * ids that fail to read. Every failure sets g_sInfo. No UI calls: the Batch_ methods run on a
 * worker thread.
 */
public class MRecordBase {
	public String g_sInfo = "";

	private String m_sPath;
	private Activity m_act;
	private MSqliteBase m_helper = null;
	private SQLiteDatabase m_db = null;

	// dbPath为空（存储卡不可用）时用程序私有的BaZi.db
	public MRecordBase(String dbPath, Activity act) {
		m_sPath = dbPath;
		m_act = act;
	}

	/**
	 * Opens the database, creating the tables and default classes for a new file. bCreate false
	 * refuses a missing file (-2). Returns 0 on success, -1 when opening fails.
	 */
	public int Create(boolean bCreate) {
		// Any earlier connection is closed first, so calling Create again leaves only one helper
		// open.
		CloseBase();
		// An empty path uses BaseName + ".db". A path starting with the separator is used as is,
		// any other name is resolved under the app's database directory, so the existence check
		// looks at the file the helper opens.
		String sName = (m_sPath == null || m_sPath.length() == 0) ? MSqliteBase.BaseName + ".db" : m_sPath;
		File f = sName.startsWith(File.separator) ? new File(sName) : m_act.getDatabasePath(sName);
		if (!bCreate && !f.exists()) {
			g_sInfo = "案例库不存在：" + f.getPath();
			return -2;
		}
		try {
			m_helper = new MSqliteBase(m_act, sName, null, MSqliteBase.VersionCode);
			m_db = m_helper.getWritableDatabase();
		} catch (Exception e) {
			g_sInfo = "打开案例库失败：" + e.getMessage();
			// Leaves m_db null, so later calls report the store as not open.
			CloseBase();
			return -1;
		}
		return 0;
	}

	public void CloseBase() {
		if (m_helper != null)
			m_helper.close();
		m_helper = null;
		m_db = null;
	}

	private boolean IsOpen() {
		if (m_db == null)
			g_sInfo = "案例库没有打开！";
		return m_db != null;
	}

	// 最大的id，空库为0
	public int GetRecordCount() {
		if (m_db == null)
			return 0;
		Cursor c = null;
		try {
			c = m_db.rawQuery("select max(id) from case_data", null);
			// max(id) is NULL on an empty table, hence the isNull test; after deletions this is
			// the highest remaining id, not the row count.
			return (c.moveToFirst() && !c.isNull(0)) ? c.getInt(0) : 0;
		} catch (Exception e) {
			g_sInfo = "读取案例库失败：" + e.getMessage();
			return 0;
		} finally {
			if (c != null) c.close();
		}
	}

	// 返回新id，失败返回-1
	public int AddData(TRecordData d) {
		if (!IsOpen())
			return -1;
		Cursor c = null;
		try {
			// case_extra.primaryId keeps the highest id ever given, so a deleted id is not reused
			c = m_db.rawQuery("select max(id),(select max(primaryId) from case_extra) from case_data", null);
			int id = 0;
			if (c.moveToFirst())
				id = Math.max(c.getInt(0), c.getInt(1)) + 1;
			ContentValues v = ToValues(d);
			v.put("id", id);
			// The insert and the counter update share a transaction, so a failed insert does not
			// advance primaryId.
			m_db.beginTransaction();
			try {
				m_db.insertOrThrow("case_data", null, v);
				m_db.execSQL("update case_extra set primaryId=?", new Object[]{id});
				m_db.setTransactionSuccessful();
			} finally {
				m_db.endTransaction();
			}
			// Set only after the commit; on failure the record keeps its old id.
			d.iId = id;
			return id;
		} catch (Exception e) {
			g_sInfo = "保存案例失败：" + e.getMessage();
			return -1;
		} finally {
			if (c != null) c.close();
		}
	}

	public boolean ReadData(int id, TRecordData d) {
		if (!IsOpen())
			return false;
		Cursor c = null;
		try {
			// Columns come from Field_Name in the order FromCursor reads by index.
			c = m_db.query("case_data", MSqliteBase.Field_Name, "id=?", new String[]{String.valueOf(id)}, null, null, null);
			if (!c.moveToFirst()) {
				g_sInfo = String.format("没有找到案例（id=%d）！", id);
				return false;
			}
			FromCursor(c, d);
			return true;
		} catch (Exception e) {
			g_sInfo = "读取案例失败：" + e.getMessage();
			return false;
		} finally {
			if (c != null) c.close();
		}
	}

	public boolean EditData(int id, TRecordData d) {
		if (!IsOpen())
			return false;
		try {
			// update returns the rows changed; 0 means no row has this id.
			if (m_db.update("case_data", ToValues(d), "id=?", new String[]{String.valueOf(id)}) > 0)
				return true;
			g_sInfo = String.format("没有找到案例（id=%d）！", id);
		} catch (Exception e) {
			g_sInfo = "修改案例失败：" + e.getMessage();
		}
		return false;
	}

	public boolean ReadClass(ArrayList<String> list) {
		list.clear();
		if (!IsOpen())
			return false;
		Cursor c = null;
		try {
			c = m_db.rawQuery("select className from case_extra", null);
			if (!c.moveToFirst()) {
				g_sInfo = "没有类别数据！";
				return false;
			}
			String s = c.isNull(0) ? "" : c.getString(0);
			// Empty pieces from doubled separators are dropped.
			for (String t : s.split(MSqliteBase.SeparStr))
				if (t.length() > 0)
					list.add(t);
			return true;
		} catch (Exception e) {
			g_sInfo = "读取类别失败：" + e.getMessage();
			return false;
		} finally {
			if (c != null) c.close();
		}
	}

	public boolean SaveClass(ArrayList<String> list) {
		if (!IsOpen())
			return false;
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			// A name holding the separator would split into two classes on the next ReadClass, so
			// it is refused before anything is written.
			if (s.contains(MSqliteBase.SeparStr)) {
				g_sInfo = "类别名不能含有空格：" + s;
				return false;
			}
			if (sb.length() > 0)
				sb.append(MSqliteBase.SeparStr);
			sb.append(s);
		}
		try {
			ContentValues v = new ContentValues();
			v.put("className", sb.toString());
			// No where clause: every case_extra row gets the list; 0 changed means the table is
			// empty.
			if (m_db.update("case_extra", v, null, null) > 0)
				return true;
			g_sInfo = "没有类别数据！";
		} catch (Exception e) {
			g_sInfo = "保存类别失败：" + e.getMessage();
		}
		return false;
	}

	/**
	 * Fills ids with the matching ids, highest first, and returns their number. All criteria set
	 * in s must hold: province, sex, year range, name and class (1 = contains, 2 = equals) and
	 * remark text.
	 */
	public int SearchData(TSearchData s, ArrayList<Integer> ids) {
		ids.clear();
		if (!IsOpen())
			return 0;
		String sName = Str(s.name), sClass = Str(s.cname), sComment = Str(s.cComment);
		Cursor c = null;
		try {
			c = m_db.rawQuery("select id,name,sex,className,dateY,addrInd,remarkText from case_data order by id desc", null);
			while (c.moveToNext()) {
				// Province is the first field of addrInd, 34 when missing; sheng -1 skips the
				// test. Stored sex 1 counts as true, and the year range is inclusive on dateY.
				if (s.sheng != -1 && Global.StrToIntDef(Part(Text(c, 5), 0), 34) != s.sheng) continue;
				if (s.Bsex && (c.getInt(2) == 1) != s.sex) continue;
				if (s.Bdate && (c.getInt(4) < s.y1 || c.getInt(4) > s.y2)) continue;
				if (!Match(s.Iname, Text(c, 1), sName)) continue;
				if (!Match(s.Icname, Text(c, 3), sClass)) continue;
				if (s.iComment == 1 && !Text(c, 6).contains(sComment)) continue;
				ids.add(c.getInt(0));
			}
		} catch (Exception e) {
			// On an exception the ids gathered so far stay and their count is returned.
			g_sInfo = "查找失败：" + e.getMessage();
		} finally {
			if (c != null) c.close();
		}
		return ids.size();
	}

	// 每个关键字都须出现在姓名、类别、出生地或评语中
	public int FuzzySearch(ArrayList<String> words, ArrayList<Integer> ids) {
		ids.clear();
		if (!IsOpen())
			return 0;
		Cursor c = null;
		try {
			c = m_db.rawQuery("select id,name,className,addrName,remarkText from case_data order by id desc", null);
			while (c.moveToNext()) {
				// Newlines between fields keep a keyword without one from matching across two
				// fields; an empty word list matches every row.
				String sAll = Text(c, 1) + "\n" + Text(c, 2) + "\n" + Text(c, 3) + "\n" + Text(c, 4);
				boolean bOk = true;
				for (String w : words)
					if (!sAll.contains(w)) {
						bOk = false;
						break;
					}
				if (bOk)
					ids.add(c.getInt(0));
			}
		} catch (Exception e) {
			g_sInfo = "查找失败：" + e.getMessage();
		} finally {
			if (c != null) c.close();
		}
		return ids.size();
	}

	public boolean Batch_Start() {
		if (!IsOpen())
			return false;
		// The transaction stays open across Batch_ReadData and Batch_DelData until Batch_End
		// commits it.
		m_db.beginTransaction();
		return true;
	}

	public boolean Batch_ReadData(int id, TRecordData d) {
		return ReadData(id, d);
	}

	public boolean Batch_DelData(int id) {
		if (!IsOpen())
			return false;
		try {
			if (m_db.delete("case_data", "id=?", new String[]{String.valueOf(id)}) > 0)
				return true;
			g_sInfo = String.format("没有找到案例（id=%d）！", id);
		} catch (Exception e) {
			g_sInfo = "删除案例失败：" + e.getMessage();
		}
		return false;
	}

	public void Batch_End() {
		if (m_db == null || !m_db.inTransaction())
			return;
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}

	/*------------------------------字段转换----------------------------------*/
	private ContentValues ToValues(TRecordData d) {
		TMlInfo m = d.ming;
		ContentValues v = new ContentValues();
		v.put("name", Str(m.name));
		v.put("sex", m.sex ? 1 : 0);
		v.put("className", d.sClass == null ? "" : d.sClass);
		v.put("dateY", m.date[0]);
		String sp = MSqliteBase.SeparStr;
		// dateNum and addrInd are joined with SeparStr and read back by Part, which splits on runs
		// of spaces, so the two must stay compatible. dateStyle is 0 solar, 1 lunar, 2 lunar leap
		// month.
		v.put("dateNum", m.date[0] + sp + m.date[1] + sp + m.date[2] + sp + m.date[3] + sp + m.date[4]);
		v.put("dateStyle", !m.nlorgl ? "0" : (m.nlrun ? "2" : "1"));
		String s = m.sheng + sp + m.shi;
		for (int i = 0; i < 5; i++)
			s += sp + d.iAddress[i];
		v.put("addrInd", s);
		v.put("addrName", Str(m.diname));
		// Locale.US keeps the decimal point a '.' whatever the device language.
		v.put("addrNum", String.format(Locale.US, "%.6f %.6f", m.jingdu, m.weidu));
		v.put("remarkFile", d.sRemarkName == null ? "" : d.sRemarkName);
		v.put("tag1", "");
		v.put("tag2", "");
		v.put("remarkText", d.sRemark == null ? "" : d.sRemark);
		return v;
	}

	// c holds the columns of MSqliteBase.Field_Name
	private void FromCursor(Cursor c, TRecordData d) {
		TMlInfo m = d.ming;
		m.ZeroData();
		d.iId = c.getInt(0);
		String s = Text(c, 1);
		// After ZeroData at most length - 1 characters are copied, so a zero always follows for
		// Str to stop on.
		s.getChars(0, Math.min(s.length(), m.name.length - 1), m.name, 0);
		m.sex = c.getInt(2) == 1;
		d.sClass = Text(c, 3);
		for (int i = 0; i < 5; i++)
			m.date[i] = (short) Global.StrToIntDef(Part(Text(c, 5), i), (i == 0) ? c.getInt(4) : 0);
		String sStyle = Text(c, 6).trim();
		m.nlorgl = sStyle.equals("1") || sStyle.equals("2");
		m.nlrun = sStyle.equals("2");
		String sAddr = Text(c, 7);
		// Missing address fields give province 34, city 0 and -1 per iAddress entry; missing
		// coordinates give 120 and 30.
		m.sheng = (short) Global.StrToIntDef(Part(sAddr, 0), 34);
		m.shi = (short) Global.StrToIntDef(Part(sAddr, 1), 0);
		for (int i = 0; i < 5; i++)
			d.iAddress[i] = Global.StrToIntDef(Part(sAddr, i + 2), -1);
		s = Text(c, 8).trim();
		s.getChars(0, Math.min(s.length(), m.diname.length - 1), m.diname, 0);
		m.jingdu = Global.StrToFloatDef(Part(Text(c, 9), 0), 120f);
		m.weidu = Global.StrToFloatDef(Part(Text(c, 9), 1), 30f);
		d.sRemarkName = Text(c, 10);
		// Columns 11 and 12 are skipped.
		d.sRemark = Text(c, 13);
	}

	// 字符数组到字符串：到第一个0为止，去掉首尾空白
	private static String Str(char[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0)
			n++;
		return new String(b, 0, n).trim();
	}

	private static String Text(Cursor c, int col) {
		return c.isNull(col) ? "" : c.getString(col);
	}

	// 空格分隔的第i项，缺失时为空串
	private static String Part(String s, int i) {
		// Trimming first avoids an empty leading item, so Part("  5 6", 0) is "5".
		String[] a = s.trim().split(" +");
		return i < a.length ? a[i] : "";
	}

	// iMode: 0 不用此项, 1 包含, 2 相同
	private static boolean Match(int iMode, String sValue, String sKey) {
		if (iMode == 1)
			return sValue.contains(sKey);
		// Only the stored value is trimmed here; keys from Str are trimmed already. Mode 0 or any
		// other value passes.
		if (iMode == 2)
			return sValue.trim().equals(sKey);
		return true;
	}
}
