/*
 * Holds the app's shared constants together with small static helpers. The constants are Chinese
 * calendar and divination name tables, preference and file names, default UI sizes and background
 * colour values. The char-array helpers treat the first 0 char as the end of a C-style string. The
 * parse helpers fall back to the caller's default. GetNow writes the current local date and time
 * into a short array, and CorrectStr strips quote, slash, colon, space and similar characters,
 * then trims the result to a length.
 */
package me.MelteNex.BaZi;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 全局函数与常见初始化参数
 */
public class Global
{
	public static final String PreName = "xa_bazi";
	/**
	 * Mean length of a tropical year in days.
	 */
	public static final float YearDay = 365.2422f;

	/**
	 * Index 0 is 日 (Sunday) through 6 is 六 (Saturday), the same order as Calendar.DAY_OF_WEEK
	 * minus one.
	 */
	public static final String[] MyWeek =
	{ "日", "一", "二", "三", "四", "五", "六" };

	public static final String[] TianGan =
	{ "癸", "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬" };

	public static final String[] DiZhi =
	{ "亥", "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌" };

	public static final String[] StrProvince =
	{ "福建省", "北京市", "天津市", "河北省", "山西省", "内蒙古", "辽宁省", "吉林省", "黑龙江省", "上海市", "江苏省", "浙江省", "安徽省", "江西省", "山东省", "河南省", "湖北省", "湖南省", "广东省", "广西",
			"海南省", "四川省", "重庆市", "贵州省", "云南省", "西藏", "陕西省", "甘肃省", "青海省", "宁夏", "新疆", "台湾省", "香港", "澳门", "未知地" };

	public static final String[] ShiShen =
	{ "比肩", "劫财", "食神", "伤官", "偏财", "正财", "七杀", "正官", "偏印", "正印" };

	public static final String[] ShiShenJ =
	{ "比劫", "食伤", "财星", "官杀", "印枭" };

	public static final byte[] DiZhiwx = { 0, 1, 6, 3, 2, 7, 4, 5, 6, 9, 8, 7 };

	public static final byte[] DiZhiwxJ = { 0, 0, 3, 1, 1, 3, 2, 2, 3, 4, 4, 3 };

	public static final byte[] TianGanwx = { 0, 3, 2, 5, 4, 7, 6, 9, 8, 1 };

	public static final byte[] TianGanwxJ = { 0, 1, 1, 2, 2, 3, 3, 4, 4, 0 };

	public static final byte[] DiBenGan = { 9, 0, 6, 1, 2, 5, 3, 4, 6, 7, 8, 5 };

	public static final String[] WuXingJ =
	{ "水", "木", "火", "土", "金" };

	public static final String[] JieQiName =
	{ "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };

	public static final String[] Gua64 =
	{ "乾为天", "天风姤", "天山遁", "天地否", "风地观", "山地剥", "火地晋", "火天大有", "兑为泽", "泽水困", "泽地萃", "泽山咸", "水山蹇", "地山谦", "雷山小过", "雷泽归妹", "离为火", "火山旅", "火风鼎",
			"火水未济", "山水蒙", "风水涣", "天水讼", "天火同人", "震为雷", "雷地豫", "雷水解", "雷风恒", "地风升", "水风井", "泽风大过", "泽雷随", "巽为风", "风天小畜", "风火家人", "风雷益", "天雷无妄",
			"火雷噬嗑", "山雷颐", "山风蛊", "坎为水", "水泽节", "水雷屯", "水火既济", "泽火革", "雷火丰", "地火明夷", "地水师", "艮为山", "山火贲", "山天大畜", "山泽损", "火泽睽", "天泽履", "风泽中孚",
			"风山渐", "坤为地", "地雷复", "地泽临", "地天泰", "雷天大壮", "泽天夬", "水天需", "水地比" };

	public static final String[] XianGua =
	{ "乾", "兑", "离", "震", "巽", "坎", "艮", "坤" };

	public static final String[] LiuQin =
	{ "兄弟", "子孙", "妻财", "官鬼", "父母" };

	public static final String[] LiuQinJ =
	{ "兄", "孙", "妻", "官", "父" };

	public static final String[] LiuShen =
	{ "玄武", "青龙", "朱雀", "勾陈", "螣蛇", "白虎" };

	public static final String[] LiuShenJ =
	{ "玄", "龙", "雀", "勾", "蛇", "虎" };

	public static final String[] YaoString =
	{ "．", "：", " ○ ", " × " };

	public static final byte[] NaGan = { 9, 4, 6, 7, 8, 5, 3, 0 };

	public static final String[] ShenShaStr =
	{ "羊刃", "桃花", "驿马", "华盖", "禄神", "空亡", "金神", "魁罡", "太极", "将星", "文昌", "天乙", "劫煞", "灾煞", "学堂", "词馆", "天德", "月德", "孤辰", "寡宿", "三奇", "德秀", "拱禄", "勾煞",
			"绞煞", "亡神", "大耗", "十恶大败", "四废", "孤鸾", "童子", "红鸾", "天喜", "红艳", "流霞", "天厨", "文星", "暗禄", "破碎", "隔角", "月德合", "月官符", "月飞廉", "福星", "国印", "天罗", "地网",
			"天医", "金舆", "阴阳差错", "天赦" };

	/**
	 * Has 51 entries of 0 or 1, the same count as the names in ShenShaStr.
	 */
	public static final byte[] ShenShaClass =
	{ 1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 1, 0, 0, 0, 1, 1, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 0 };

	/**
	 * 用喜忌仇闲0-4
	 */
	public static final String[] XiJiStr =
	{ "用", "喜", "忌", "仇", "闲" };

	public static final String PingPath = "PingYu.txt";
	public static final String Ming_Clss_File = "mingClass.txt";
	public static final String G_Key = "xa5471ktb";
	public static final String G_ExportPath = "AoMi_Export";

	public static final int G_DefFontSizeInit = 43;
	/**
	 * Not final, so other code can change it at run time; the Init constant keeps the starting
	 * value.
	 */
	public static int G_DefFontSize = G_DefFontSizeInit; // 显示字体大小
	public static final int G_DefMenuHeiInit = 100;
	public static int G_DefMenuHei = G_DefMenuHeiInit; // 菜单高度

	public static int MyMenuHei = G_DefMenuHeiInit;

	/**
	 * Sets every element to the 0 char, so the StrCpy and StrCat helpers see an empty string.
	 */
	static public void ZeroCharArray(char[] array)
	{
		for (int i = 0; i < array.length; i++)
			array[i] = 0x00;
	}

	/**
	 * Copies at most szDest.length - 1 chars and always writes a 0 after them, so szDest needs at
	 * least one element; e.g. a dest of length 4 and src "abcdef" yields "abc" then 0.
	 */
	static public void StrCpy(char[] szDest, char[] szSrc)
	{
		int i;
		for (i = 0; i < szDest.length - 1 && i < szSrc.length; i++)
		{
			szDest[i] = szSrc[i];
		}

		szDest[i] = 0x00;
	}

	/**
	 * Copies exactly bytesCount chars with no bound check, then writes 0 at index bytesCount, so
	 * szDest needs bytesCount + 1 slots and szSrc at least bytesCount.
	 */
	static public void StrCpy(char[] szDest, char[] szSrc, int bytesCount)
	{
		int i;
		for (i = 0; i < bytesCount; i++)
		{
			szDest[i] = szSrc[i];
		}

		szDest[i] = 0x00;
	}

	/**
	 * Finds the first 0 in szDest, then appends szSrc while leaving one slot free. E.g. a dest of
	 * length 6 holding "ab" and src "xyz" fills indexes 2 to 4, and index 5 gets the 0. A dest
	 * with no 0 char is left unchanged.
	 */
	public static void StrCat(char[] szDest, char[] szSrc)
	{
		int i;
		for (i = 0; i < szDest.length && szDest[i] != 0x00; i++)
			;

		for (int j = 0; j < szSrc.length && i < szDest.length - 1; i++, j++)
		{
			szDest[i] = szSrc[j];
		}

		if (i < szDest.length)
			szDest[i] = 0x00;
	}

	/**
	 * Any text Integer.parseInt rejects, including null, blank or out-of-int-range text, yields
	 * defaultValue.
	 */
	static public int StrToIntDef(String value, int defaultValue)
	{
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}

	static public float StrToFloatDef(String value, float defaultValue)
	{
		try
		{
			return Float.parseFloat(value);
		}
		catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}

	/**
	 * DestShort needs at least 5 slots: year, month converted from Calendar's 0-based month to
	 * 1-12, day, 24-hour hour, minute; seconds are written only when the length is exactly 6.
	 */
	static public void GetNow(short[] DestShort)
	{
		Calendar c = Calendar.getInstance();
		DestShort[0] = (short) c.get(Calendar.YEAR);
		DestShort[1] = (short) (c.get(Calendar.MONTH) + 1);
		DestShort[2] = (short) c.get(Calendar.DAY_OF_MONTH);
		DestShort[3] = (short) c.get(Calendar.HOUR_OF_DAY);
		DestShort[4] = (short) c.get(Calendar.MINUTE);
		if (DestShort.length == 6)
			DestShort[5] = (short) c.get(Calendar.SECOND);
	}

	static public int BkColor = Color.WHITE;
	static public int BkColor_Def = Color.WHITE;
	static public int BkColor_Img = 1;

	/**
	 * Returns "甲" for empty input. Otherwise it removes every occurrence of the ten listed
	 * characters and the space, then drops chars from the end until the length is at most
	 * MaxLength. A MaxLength of 0 means no limit; e.g. "a b/c" with MaxLength 2 becomes "abc" and
	 * then "ab".
	 */
	public static String CorrectStr(String inText, int MaxLength)
	{

		String[] tstrar =
		{ "\"", "*", "<", ">", "?", "\\", "/", "|", ":", "\'" };
		ArrayList<String> nArray = new ArrayList<String>();
		StringBuffer MyBuf = new StringBuffer();
		if (inText.length() == 0)
			return "甲";

		for (int i = 0; i < 10; i++)
		{
			nArray.add(tstrar[i]);
		}
		nArray.add(" ");

		// Starts above zero so the removal loop runs at least once.
		int iret = 1;
		int iPos = 0;
		MyBuf.setLength(0);
		MyBuf.append(inText);

		// 反复删除非法字符，直到一轮中再无删除
		while (iret > 0)
		{
			iret = 0;
			// Each pass deletes at most one occurrence per character, so passes repeat until one
			// deletes nothing.
			for (int i = 0; i < nArray.size(); i++)
			{
				iPos = MyBuf.indexOf(nArray.get(i));
				if (iPos >= 0)
				{
					MyBuf.delete(iPos, iPos + nArray.get(i).length());
					iret++;
				}

			}
		}

		if (MaxLength != 0)
		{
			while (MyBuf.length() > MaxLength)
			{
				MyBuf.delete(MyBuf.length() - 1, MyBuf.length());
			}
		}

		return MyBuf.toString();
	}

}
