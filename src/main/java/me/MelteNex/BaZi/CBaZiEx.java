/*
 * Computes a BaZi (four-pillar) chart from a TMlInfo birth record, keeps every intermediate result
 * in instance fields, draws the chart pages onto a Canvas, handles taps on them and builds the
 * analysis texts. Run is the entry point: it reads preferences, turns the input into a corrected
 * solar time and derives the pillars. It then runs CalcBase, CalcYong, CalcGong, CalcShenSha,
 * CalcYun, CalcYunQi, FillInfo and Feed12Gong in that order, each reading fields that the earlier
 * ones wrote. Draw_Pan_Shi calls Pan_Check on every frame, which rebuilds the cached strings only
 * when a fingerprint of the chart changes; Run and SetYong invalidate that fingerprint. The text
 * methods read the same fields and report through an MExplainFilter from NewF, so they all assume
 * that a successful Run has already happened.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 八字排盘引擎：排盘、绘图与点击、分析文字。
 */
public class CBaZiEx
{
	// ---- 排盘 (chart) ----

	/** 日元旺衰状态，SetYongDlg 的日元选项（TCustomBaZiInfo.riyuan 0..6） */
	public static final String[] RiYuan = { "极弱", "偏弱", "中和偏弱", "中和", "中和偏强", "偏强", "极强" };

	public int m_scrWid, m_scrHei;				// 屏幕像素（main 写入）
	public int m_iColor;						// 盘式颜色 0..6
	public boolean g_bShowLiuGanZhi;			// 第0页显示流年干支
	public float m_lineWid = 2;					// 画笔线粗
	/**
	 * Written only on the failure paths of Run and Set_LiuPan_Date. A successful call leaves the
	 * previous text in place, so read it only right after a call returned false.
	 */
	public String m_errMsg = "";				// Run / Set_LiuPan_Date 出错信息
	public MYiDateEx m_yiDate = new MYiDateEx();	// 历法
	public TLiuRiDate m_liuDate = new TLiuRiDate();	// 第4页流日的年月
	public Gong12 m_12Gong;						// 第5页十二宫

	Activity m_act;								// 所属 Activity（读设置、开对话框）
	/**
	 * Refilled from preferences at the start of every Run. NewF also overwrites the four
	 * explanation-filter flags in it, so the object always reflects the stored settings, not
	 * values set on it in code.
	 */
	TSetBaZi m_set = new TSetBaZi();			// "xa_bazi" 设置，每次 Run 重读
	int m_fontSize = Global.G_DefFontSize;		// 盘面字号 px（"fontsize"）
	/**
	 * Chosen layout of page 0. It is read from "baZiPai" once in the constructor; afterwards
	 * ReadSet changes it only when the stored value differs from the one read last time, so a
	 * layout picked with ChangeBaZiPaiFa survives re-running the chart.
	 */
	int m_paiFa;								// 第0页盘式 0..2（初值 baZiPai）

	TMlInfo m_ming = new TMlInfo();				// 输入的出生资料（副本）
	short[] m_gDate = new short[5];				// 输入的公历出生时间（农历已转公历，未校正）
	/**
	 * Output of CorrectClock. CalcGz, the lunar conversion, CalcGong (mGong 1) and CalcYun all
	 * work from this corrected time, while m_gDate keeps the time as entered for Change_BirthDate,
	 * GetLiuRiParam and the header text.
	 */
	short[] m_solar = new short[5];				// 校正后（地方时/真太阳时/夏令时）的公历出生时间，排盘用
	short[] m_lunar = new short[5];				// 农历出生日期 Y,M,D,h,m
	boolean m_lunarRun;							// 农历闰月
	String m_sNongLi = "";						// 农历出生日期文字
	/**
	 * Holds the results that other screens read through GetBaZiInfo and GetBaZiFullInfo.
	 */
	TBaZiInfo m_info = new TBaZiInfo();			// 排盘结果：Gz, wuXingJ, shiShenJ, yyScore, tai/ming/shen, iRiKong, shenSha, iShunNi, daYunAge, YunYear, yunDate
	/**
	 * Starts out as the same array object as m_info.Gz, so the pillars that CalcGz writes here are
	 * visible through m_info without a copy. Each value is a 0..59 ganzhi index whose stem is
	 * value % 10 and whose branch is value % 12.
	 */
	short[] m_gz = m_info.Gz;					// 四柱干支 0..59：年 月 日 时
	int m_riGan;								// 日干 0..9
	int m_riWx;									// 日干五行 0..4（水木火土金）
	/**
	 * Indexed [pillar][slot], with pillars in year, month, day, hour order. Slots past the length
	 * of the chosen hidden-stem string hold -1, and every loop over it skips negative entries.
	 */
	byte[][] m_cang = new byte[4][3];			// 各柱地支藏干（按 iCangGan 排列），-1 为无
	byte[] m_ganShen = new byte[4];				// 各柱天干十神 0..9（日干为比肩）
	byte[][] m_cangShen = new byte[4][3];		// 各柱藏干十神，-1 为无
	float[] m_wx = new float[5];				// 五行力量（水木火土金）
	float[] m_ss = new float[10];				// 十神力量（ShiShen 顺序）
	int m_riYuanState;							// 日元状态 0..6（RiYuan）
	/**
	 * CalcYong fills it from the computed strengths; SetYong replaces it with values chosen by the
	 * user. wushen stores each level's element as an offset from the day element, not as an
	 * absolute element.
	 */
	TCustomBaZiInfo m_cus = new TCustomBaZiInfo();	// 当前用神资料（计算值或 SetYong 的设定）
	boolean m_bCusYong;							// 用神为人工设定
	/**
	 * Absolute element of each level, in the order yong, xi, ji, chou, xian (indices 0..4).
	 * ApplyYong derives it from m_cus.wushen.
	 */
	byte[] m_yong = new byte[5];				// 用喜忌仇闲各自的五行 0..4
	/**
	 * Inverse of m_yong: for each element it gives the lowest level at which that element appears.
	 * It indexes the weight and colour tables in GzScore, Pan_Color and Judge.
	 */
	byte[] m_wxLevel = new byte[5];				// 各五行（水木火土金）的用喜忌仇闲级别 0..4
	/**
	 * CalcYong can also set 3 when HuaQi finds a transformation; the name arrays ge and GE_NAME
	 * both have four entries to match.
	 */
	int m_geJu;									// 格局：0 普通（扶抑），1 从强，2 从弱（从格）
	int m_taiYuan, m_mingGong, m_shenGong;		// 胎元、命宫、身宫 干支 0..59
	int[] m_riKong = new int[2];				// 日空两支 0..11
	/**
	 * Starts out as the same array object as m_info.shenSha. Rows are keyed by SS_ROW, so the year
	 * pillar lives in row 3, not row 0.
	 */
	byte[][] m_shenSha = m_info.shenSha;		// 神煞 [4][51]：0日 1月 2时 3年，列按 Global.ShenShaStr
	int m_shunNi = 1;							// 大运 1顺 -1逆
	/**
	 * Years from birth to the start of the luck pillars, as a fraction. Show_YunBefore and
	 * Pan_Pages split it into years, months and days.
	 */
	float m_qiYun;								// 起运周岁（年，带小数）
	/**
	 * Clamped to 1..51 by CalcYun. Every age-to-luck-step formula uses it as the age at which step
	 * 0 begins.
	 */
	int m_daYunAge = 1;							// 第一步大运虚岁
	/**
	 * 8 plus the yunNum setting. It bounds the luck-step loops, while m_daYun always holds ten
	 * entries.
	 */
	int m_yunStep = 8;							// 大运步数 8/9/10
	short[] m_daYun = new short[10];			// 大运干支
	/**
	 * Western year at nominal age 1. The displayed year of age a is m_yunYear + a - 1 throughout
	 * this class.
	 */
	int m_yunYear;								// 1岁（出生干支年）的公历年
	TYunQiInfo m_yunQi = new TYunQiInfo();		// 运势分数 0..100
	TGong12Input m_g12In = new TGong12Input();	// 十二宫输入
	int m_12GongAge = 1;						// 十二宫流年岁数 1..150
	short[] m_liuPan = new short[5];			// 流盘时间（第0页盘式2）

	/** 纳音（甲子乙丑起，每两柱一项；索引 ((g+59)%60)/2） */
	public static final String[] NaYin = { "海中金", "炉中火", "大林木", "路旁土", "剑锋金", "山头火", "涧下水", "城头土", "白蜡金", "杨柳木",
			"泉中水", "屋上土", "霹雳火", "松柏木", "长流水", "沙中金", "山下火", "平地木", "壁上土", "金箔金", "覆灯火", "天河水", "大驿土", "钗钏金",
			"桑柘木", "大溪水", "沙中土", "天上火", "石榴木", "大海水" };
	// 地支藏干（天干序号，按地支 亥子丑…戌）：口诀法、本中余气、本中余气2（寅巳申不取戊）；余中本气为本中余气倒序
	private static final String[] CANG_KJ = { "91", "0", "086", "135", "2", "250", "735", "46", "264", "795", "8", "845" };
	/**
	 * Same branch order as CANG_KJ. CalcBase always uses this table to weigh strength, whatever
	 * table iCangGan picks for display.
	 */
	private static final String[] CANG_BZY = { "91", "0", "680", "135", "2", "502", "375", "46", "624", "795", "8", "548" };
	private static final String[] CANG_BZY2 = { "91", "0", "680", "13", "2", "502", "37", "46", "624", "79", "8", "548" };
	/**
	 * Indexed by the length of a hidden-stem string. Every row sums to 10, so each branch adds
	 * exactly 10 points of strength (20 in the month pillar), the same as a visible stem.
	 */
	private static final int[][] CANG_W = { {}, { 10 }, { 7, 3 }, { 6, 3, 1 } };	// 本中余气的力量
	// 夏令时（1986-1991）：开始月日、结束月日
	private static final int[][] DST = { { 1986, 504, 914 }, { 1987, 412, 913 }, { 1988, 410, 911 }, { 1989, 416, 917 }, { 1990, 415, 916 }, { 1991, 414, 915 } };

	// 神煞查表：按日干（天干序号 癸甲乙…壬）得地支
	private static final byte[] SS_YANGREN = { 0, 4, 3, 7, 6, 7, 6, 10, 9, 1 }, SS_YANGREN_KU = { 2, 4, 5, 7, 8, 7, 8, 10, 11, 1 },
			SS_LU = { 1, 3, 4, 6, 7, 6, 7, 9, 10, 0 }, SS_WENCHANG = { 4, 6, 7, 9, 10, 9, 10, 0, 1, 3 }, SS_XUETANG = { 4, 0, 7, 3, 10, 3, 10, 6, 1, 9 },
			SS_CIGUAN = { 11, 3, 4, 6, 7, 6, 7, 9, 10, 0 }, SS_HONGYAN = { 9, 7, 9, 3, 8, 5, 5, 11, 10, 1 }, SS_LIUXIA = { 3, 10, 11, 8, 9, 6, 7, 5, 4, 0 },
			SS_TIANCHU = { 4, 6, 7, 6, 7, 9, 10, 0, 1, 3 }, SS_ANLU = { 2, 0, 11, 9, 8, 9, 8, 6, 5, 3 }, SS_GUOYIN = { 9, 11, 0, 2, 3, 2, 3, 5, 6, 8 },
			SS_JINYU = { 3, 5, 6, 8, 9, 8, 9, 11, 0, 2 };
	// 按天干得地支位掩码（bit b 为地支 b）
	static final int[] SS_TIANYI = { 0x50, 0x104, 0x202, 0x401, 0x401, 0x104, 0x202, 0x104, 0x88, 0x50 },
			SS_FUXING = { 0x14, 0x0A, 0x14, 0x0A, 0x001, 0x200, 0x100, 0x80, 0x40, 0x20 },
			SS_TAIJI = { 0x240, 0x82, 0x410, 0x924, 0x9 };	// 按天干五行
	// 按三合局（地支%4：亥卯未、申子辰、巳酉丑、寅午戌）得地支：桃花 驿马 华盖 将星 劫煞 灾煞 亡神
	private static final byte[][] SS_SANHE = { { 1, 10, 7, 4 }, { 6, 3, 0, 9 }, { 8, 5, 2, 11 }, { 4, 1, 10, 7 }, { 9, 6, 3, 0 }, { 10, 7, 4, 1 }, { 3, 0, 9, 6 } };
	/**
	 * The seven ShenSha indices that are looked up in SS_SANHE. Position i here selects row i of
	 * SS_SANHE, so both arrays must be kept in the same order.
	 */
	private static final byte[] SS_SANHE_K = { 1, 2, 3, 9, 12, 13, 25 };
	// 按月令：天德（<10 天干，>=10 为地支+10，按月支 亥子丑…戌）、月德 月德合（按三合局）、飞廉（按地支）
	private static final byte[] SS_TIANDE = { 2, 16, 7, 4, 19, 9, 8, 10, 1, 0, 13, 3 }, SS_YUEDE = { 1, 9, 7, 3 }, SS_YUEDEHE = { 6, 4, 2, 8 },
			SS_FEILIAN = { 2, 9, 10, 11, 6, 7, 8, 3, 4, 5, 0, 1 };
	// 德秀：按三合局的天干掩码（bit s 为天干 s）
	private static final int[] SS_DEXIU = { 0x216, 0x36B, 0x184, 0x039 };
	// 日柱干支集合：金神 魁罡 十恶大败 孤鸾 阴阳差错；四废、天赦按季节（春夏秋冬）
	private static final int[] SS_JINSHEN = { 2, 6, 10 }, SS_KUIGANG = { 17, 29, 35, 47 }, SS_SHIE = { 0, 9, 17, 18, 24, 26, 33, 35, 41, 42 },
			SS_GULUAN = { 42, 54, 48, 45, 51, 55, 49, 43 }, SS_CUOCUO = { 0, 13, 14, 15, 28, 29, 30, 43, 44, 45, 58, 59 };
	/**
	 * One pair of day pillars per season, indexed by the season value that IsShenSha computes (0
	 * spring .. 3 winter).
	 */
	private static final int[][] SS_SIFEI = { { 57, 58 }, { 49, 0 }, { 51, 52 }, { 43, 54 } };
	/**
	 * One day pillar per season, in the same season order as SS_SIFEI.
	 */
	private static final int[] SS_TIANSHE = { 15, 31, 45, 1 };
	// 神煞表 m_shenSha 的行（0日 1月 2时 3年），按四柱 年月日时
	private static final int[] SS_ROW = { 3, 1, 0, 2 };

	/**
	 * Layout choice is read once here and mirrored into m_set.baZiPai, so the first ReadSet sees
	 * no change and keeps it.
	 */
	public CBaZiEx(Activity act)
	{
		m_act = act;
		m_12Gong = new Gong12(act);
		m_paiFa = Prefs().getInt("baZiPai", 0);
		m_set.baZiPai = (byte) m_paiFa;
	}

	/**
	 * Every read in this class goes through this one preferences file, so values written by the
	 * settings dialogs take effect on the next Run, frame or explanation.
	 */
	private SharedPreferences Prefs() { return m_act.getSharedPreferences(Global.PreName, Context.MODE_PRIVATE); }

	/** 读 "xa_bazi" 中排盘用的设置（键名与缺省值同 SetDlg）；解释过滤的四项由 NewF 每次现读 */
	private void ReadSet()
	{
		// Overwrites every chart-affecting field of m_set. Each default here must match the
		// settings screen; otherwise a never-saved key behaves differently there and here.
		SharedPreferences sp = Prefs();
		TSetBaZi t = m_set;
		byte oldPai = t.baZiPai;
		t.zishi = (byte) sp.getInt("zishi", 0);				t.iDate = (byte) sp.getInt("idate", 0);
		t.mGong = (byte) sp.getInt("mgong", 0);				t.zhong = (byte) sp.getInt("zhong", 0);
		t.yunLi = (byte) sp.getInt("iYunLi", 0);			t.iYangRen = (byte) sp.getInt("yangren", 0);
		t.bianGe = sp.getBoolean("biange", true);			t.congGe = sp.getBoolean("congGe", false);
		t.yunNum = (byte) sp.getInt("yunNum", 0);			t.baZiPai = (byte) sp.getInt("baZiPai", 0);
		t.iCaiName = (byte) sp.getInt("iCaiName", 0);		t.iCangGan = (byte) sp.getInt("iCangGan", 0);
		t.i12GongShenSha = (byte) sp.getInt("i12GongShen", 1);	t.bDaylight = sp.getBoolean("bDaylight", false);
		t.selGua = (byte) sp.getInt("selgua", 0);			t.bSlidScr = sp.getBoolean("bSlidScr", true);
		t.bZhuMore[0] = sp.getBoolean("bZhuMoreZhi", false);	t.bZhuMore[1] = sp.getBoolean("bZhuMoreDi", false);
		t.bZhuMore[2] = sp.getBoolean("bZhuMoreKong", false);	t.bYunMore[0] = sp.getBoolean("bYunMoreZhi", false);
		t.bYunMore[1] = sp.getBoolean("bYunMoreYin", false);
		m_fontSize = sp.getInt("fontsize", Global.G_DefFontSize);
		// oldPai is the value read on the previous call, so m_paiFa is reset only when the stored
		// layout itself changed, not on every Run.
		if (t.baZiPai != oldPai) m_paiFa = t.baZiPai;	// 设置里改了排盘方式才换盘式
	}

	public void UiInit()
	{
		m_fontSize = GetFontSize();
		// Stroke width scales with the font: size 40 gives 2 px, and anything below 20 px stays at
		// the 1 px floor.
		m_lineWid = Math.max(1f, m_fontSize / 20f);
	}

	public int GetFontSize() { return Prefs().getInt("fontsize", Global.G_DefFontSize); }

	public boolean GetSet_SlidScr() { return Prefs().getBoolean("bSlidScr", true); }

	public boolean Get_UseHtml() { return Prefs().getBoolean("bHtml", true); }

	// ---- 排盘的基本规则（其它部分也可用） ----

	static int GanWx(int s) { return Global.TianGanwxJ[s]; }		// 天干五行 0..4
	static int ZhiWx(int b) { return Global.DiZhiwxJ[b]; }			// 地支五行 0..4
	/**
	 * Stem and branch come from the same 0..59 index by % 10 and % 12; the ganzhi scheme pairs
	 * only stems and branches of equal parity, so every index names one valid pair.
	 */
	static String GzStr(int g) { return Global.TianGan[g % 10] + Global.DiZhi[g % 12]; }
	/**
	 * Shifts the index to start at 0 and halves it, because each NaYin covers two pillars: index 1
	 * gives 0 (the first entry), and index 0 wraps to 59 / 2 = 29 (the last entry).
	 */
	static int NaYinIdx(int g) { return ((g + 59) % 60) / 2; }
	/**
	 * Finds the element from the third character of the NaYin name within "水木火土金", which yields
	 * the same 0..4 order used for elements everywhere else.
	 */
	static int NaYinWx(int g) { return "水木火土金".indexOf(NaYin[NaYinIdx(g)].charAt(2)); }
	/** 十神：日干 d 看天干 s，0..9 按 Global.ShiShen */
	static int ShiShenOf(int d, int s) { return ((GanWx(s) - GanWx(d) + 5) % 5) * 2 + ((s % 2) == (d % 2) ? 0 : 1); }
	/**
	 * Branches six apart clash: 1 and 7 give (1 - 7 + 12) % 12 = 6.
	 */
	static boolean Chong(int b1, int b2) { return (b1 - b2 + 12) % 12 == 6; }
	/**
	 * Six-harmony pairs sum to 3 mod 12, for example 1 and 2, or 4 and 11 (15 % 12 = 3).
	 */
	static boolean LiuHe(int b1, int b2) { return (b1 + b2) % 12 == 3; }
	/**
	 * Harm pairs sum to 9 mod 12, for example 1 and 8.
	 */
	static boolean Hai(int b1, int b2) { return (b1 + b2) % 12 == 9; }
	/**
	 * Branches with equal remainder mod 4 belong to the same triad; identical branches are
	 * excluded.
	 */
	static boolean SanHe(int b1, int b2) { return b1 != b2 && b1 % 4 == b2 % 4; }	// 同一三合局
	/**
	 * Stems five apart combine, for example 1 and 6.
	 */
	static boolean GanHe(int s1, int s2) { return (s1 - s2 + 10) % 10 == 5; }
	/** 相刑：子卯、寅巳申、丑戌未，辰午酉亥自刑 */
	static boolean Xing(int b1, int b2)
	{
		// A branch paired with itself counts only for 0, 5, 7 and 10.
		if (b1 == b2) return b1 == 5 || b1 == 7 || b1 == 10 || b1 == 0;
		int m = (1 << b1) | (1 << b2);
		// m sets the bits of the two distinct branches. 0x12 is exactly bits 1 and 4; the other
		// two masks are the three-branch groups (bits 3, 6, 9 and bits 2, 8, 11), and any two
		// members of one group match because m then lies inside the mask.
		return m == 0x12 || (m & 0x248) == m || (m & 0x904) == m;
	}
	/** 短十神名，财星按 iCaiName：0 偏财为才，1 正财为才 */
	String ShenJ(int ss)
	{
		// Which of indices 4 and 5 is shown as 才 depends on iCaiName; every other index takes its
		// character straight from the ten-character string.
		if (ss == 4) return m_set.iCaiName == 0 ? "才" : "财";
		if (ss == 5) return m_set.iCaiName == 0 ? "财" : "才";
		return "比劫食伤才财杀官枭印".substring(ss, ss + 1);
	}

	private double JD(short[] d) { return m_yiDate.Cal2Julian(d); }

	private static boolean InRange(short[] d)
	{
		// Checks only the year, hour and minute; month and day validity is left to ChkDate or
		// NongToGong.
		return d[0] >= -4712 && d[0] <= 9999 && d[3] >= 0 && d[3] <= 23 && d[4] >= 0 && d[4] <= 59;
	}

	/** 农历（年、月、日、闰）转公历日期，时分照抄；没有这一天返回 false */
	private boolean NongToGong(short[] in, boolean run, short[] out)
	{
		// Scans from noon of 1 January of the entered year. The first guess, jd0, jumps ahead by
		// (month - 1) lunar months of 29.53 days plus the day number plus 17 days.
		short[] d = { in[0], 1, 1, 12, 0 }, n = new short[5];
		double jd0 = JD(d) + (in[1] - 1) * 29.53 + in[2] - 1 + 17;
		// Tries 66 consecutive days from the guess and accepts the first one whose lunar month,
		// day and leap flag all match the input. The lunar year is never compared, so the search
		// window alone keeps the result in the right year.
		for (int i = 0; i < 66; i++) {
			m_yiDate.Julian2Cal(jd0 + i, d);
			// Gong_Nong fills n with the lunar date and returns whether that month is a leap
			// month; both must agree with the request.
			if (m_yiDate.Gong_Nong(d, n) == run && n[1] == in[1] && n[2] == in[2]) {
				out[0] = d[0]; out[1] = d[1]; out[2] = d[2]; out[3] = in[3]; out[4] = in[4];
				return true;
			}
		}
		// No match in the window: the month and day do not exist for that year with that leap
		// flag, and Run reports it as an error.
		return false;
	}

	/** 公历时刻的年月日时四柱（年按立春，月按节，日与时按 zishi 子时规则，zhong=1 按农历定月） */
	void CalcGz(short[] d, int zishi, int zhong, short[] gz)
	{
		short[] t = new short[5];
		double jd = JD(d);
		// t receives the month-2 solar term of d's own year, which is 立春; a moment before it still
		// belongs to the previous ganzhi year.
		m_yiDate.GetJieQiDate(d[0], (short) 2, true, t);
		int y = jd < JD(t) ? d[0] - 1 : d[0];
		// Adding 6000 keeps the sum positive for every year that InRange accepts: the lowest,
		// -4712, gives -4712 + 897 + 6000 = 2185.
		gz[0] = (short) ((y + 897 + 6000) % 60);
		int mb = m_yiDate.GetYueZhi(d);
		// zhong 1 takes the month from the lunar month instead of the solar term: lunar month 1
		// gives branch (1 + 2) % 12 = 3, and month 12 gives 2.
		if (zhong == 1) { m_yiDate.Gong_Nong(d, t); mb = (t[1] + 2) % 12; }
		// The month stem is not computed separately; GongGz derives it from the year stem.
		gz[1] = (short) GongGz(gz[0], mb);
		int day = m_yiDate.GetRiZhu(d), hday = day;
		// Only 23:00-23:59 is affected. zishi 0 advances both the day pillar and the hour stem, 1
		// only the day, 2 only the hour stem, and 3 neither.
		if (d[3] == 23) {
			if (zishi <= 1) day = (day + 1) % 60;		// 明日：日柱进一日
			if (zishi % 2 == 0) hday = (hday + 1) % 60;	// 明时：时干按次日起
		}
		gz[2] = (short) day;
		// Maps the clock hour to a two-hour branch: 23 and 0 both give 1, 1 and 2 give 2, 22 gives
		// 0.
		gz[3] = (short) ShiGz(hday, ((d[3] + 1) / 2 + 1) % 12);
	}

	/** 出生时间校正：夏令时、地方时（经度每度 4 分钟）、真太阳时（再加均时差） */
	private void CorrectClock(short[] in, short[] out)
	{
		double min = 0;
		// DST takes off one hour only when the month*100+day value lies in a listed year's
		// half-open range; for example month 5, day 10 gives 510.
		if (m_set.bDaylight) {
			int md = in[1] * 100 + in[2];
			for (int[] r : DST)
				if (r[0] == in[0] && md >= r[1] && md < r[2]) min -= 60;
		}
		// Local mean time for both iDate 1 and iDate 2 and above: four minutes per degree away
		// from 120°E, so 116.4°E subtracts 14.4 minutes.
		if (m_set.iDate >= 1) min += (m_ming.jingdu - 120) * 4;
		// Only iDate 1 adds the equation of time. b is the day of the year (counted from 1) minus
		// 81, scaled to an angle over 365 days.
		if (m_set.iDate == 1) {
			short[] j1 = { in[0], 1, 1, 0, 0 };
			double b = 2 * Math.PI * (Math.floor(JD(in) - JD(j1)) + 1 - 81) / 365;
			min += 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
		}
		// The total correction is rounded to whole minutes and then converted to days, so the
		// corrected time keeps a whole-minute clock.
		m_yiDate.Julian2Cal(JD(in) + Math.round(min) / 1440.0, out);
	}

	public boolean Run(TMlInfo ming)
	{
		// Settings are reread before anything else, so every step below sees the current day
		// boundary, hidden-stem table, luck rules and so on.
		ReadSet();
		m_ming.CopyData(ming);
		short[] in = ming.date;
		// Rejects out-of-range years and times before any calendar routine sees them.
		if (!InRange(in)) { m_errMsg = "日期或时间超出范围！"; return false; }
		if (ming.nlorgl) {
			// Cheap bounds on lunar month and day come first; NongToGong then does the search that
			// proves the date exists.
			if (in[1] < 1 || in[1] > 12 || in[2] < 1 || in[2] > 30 || !NongToGong(in, ming.nlrun, m_gDate)) {
				m_errMsg = "农历日期不存在，请检查月、日与闰月！";
				return false;
			}
		} else {
			if (!m_yiDate.ChkDate(in)) { m_errMsg = "公历日期不存在，请重新输入！"; return false; }
			System.arraycopy(in, 0, m_gDate, 0, 5);
		}
		// Correction is applied to the Gregorian time after any lunar conversion, so lunar and
		// solar input are corrected the same way.
		CorrectClock(m_gDate, m_solar);
		CalcGz(m_solar, m_set.zishi, m_set.zhong, m_gz);
		// The lunar date is taken from the corrected time, so it agrees with the pillars; it can
		// differ from a lunar date entered by the user when the correction crosses midnight.
		m_lunarRun = m_yiDate.Gong_Nong(m_solar, m_lunar);
		// Gong_Nong's year is not used. A lunar month of 11 or 12 falling in solar January or
		// February still belongs to the previous lunar year, so one is subtracted.
		m_lunar[0] = (short) (m_lunar[1] >= 11 && m_solar[1] <= 2 ? m_solar[0] - 1 : m_solar[0]);
		m_lunar[3] = m_solar[3]; m_lunar[4] = m_solar[4];
		// Lunar days up to 10 get the prefix "初"; the hour is named by the hour pillar's branch,
		// not by the clock.
		m_sNongLi = String.format("农历%s年%s%s月%s%s %s时", GzStr((m_lunar[0] + 897 + 6000) % 60), m_lunarRun ? "闰" : "",
				m_lunar[1] == 1 ? "正" : m_yiDate.NumToHz(m_lunar[1]), m_lunar[2] <= 10 ? "初" : "", m_yiDate.NumToHz(m_lunar[2]),
				Global.DiZhi[m_gz[3] % 12]);
		// CalcBase, FillInfo and the rest add into or write m_info, so it is cleared before the
		// pipeline runs. The pipeline order matters: CalcShenSha uses the empty branches set by
		// CalcGong, and CalcYunQi needs the luck pillars from CalcYun and the levels from
		// CalcYong.
		m_info.ZeroData();
		CalcBase();
		CalcYong();
		CalcGong();
		CalcShenSha();
		CalcYun();
		CalcYunQi();
		FillInfo();
		Feed12Gong();
		// Filling the fingerprint with -1 guarantees a mismatch on the next Pan_Check, because the
		// fingerprint it builds never contains -1 in its last two slots.
		Arrays.fill(m_sig, -1);	// 姓名、设置等不在指纹里，新排一盘总要重建
		return true;
	}

	/** 藏干、十神、五行与阴阳、十神力量 */
	private void CalcBase()
	{
		// iCangGan 0 selects CANG_KJ, 3 selects CANG_BZY2, and 1 or 2 select CANG_BZY; option 1 is
		// then reversed below.
		String[] tab = m_set.iCangGan == 0 ? CANG_KJ : m_set.iCangGan == 3 ? CANG_BZY2 : CANG_BZY;
		m_riGan = m_gz[2] % 10;
		m_riWx = GanWx(m_riGan);
		Arrays.fill(m_wx, 0);
		Arrays.fill(m_ss, 0);
		m_info.yyScore[0] = m_info.yyScore[1] = 0;
		for (int p = 0; p < 4; p++) {
			int s = m_gz[p] % 10, b = m_gz[p] % 12;
			String c = tab[b];
			// Reversal gives the 余中本 order, so a three-stem branch lists its main qi last.
			if (m_set.iCangGan == 1) c = new StringBuilder(c).reverse().toString();
			for (int k = 0; k < 3; k++) {
				m_cang[p][k] = (byte) (k < c.length() ? c.charAt(k) - '0' : -1);
				// The ten god of every hidden stem is stored next to the stem, and -1 in both
				// arrays marks the same empty slots.
				m_cangShen[p][k] = (byte) (k < c.length() ? ShiShenOf(m_riGan, m_cang[p][k]) : -1);
			}
			m_ganShen[p] = (byte) ShiShenOf(m_riGan, s);
			// Strength adds up to 90 for every chart: 4 stems × 10, plus 3 branches × 10, plus 20
			// for the doubled month branch.
			AddPower(s, 10);
			String bzy = CANG_BZY[b];
			for (int k = 0; k < bzy.length(); k++)
				AddPower(bzy.charAt(k) - '0', CANG_W[bzy.length()][k] * (p == 1 ? 2 : 1));	// 月令加倍
		}
	}

	private void AddPower(int s, float w)
	{
		m_wx[GanWx(s)] += w;
		m_ss[ShiShenOf(m_riGan, s)] += w;
		// Even stem indices accumulate in yyScore[0] and odd ones in [1]; the weights are whole
		// numbers here, so the cast to short loses nothing.
		m_info.yyScore[s % 2] += (short) w;
	}

	/** 日元旺衰、格局与用喜忌仇闲 */
	private void CalcYong()
	{
		float tot = 0, self;
		for (float v : m_ss) tot += v;
		// Own side is the groups that help the day stem: indices 0, 1 (peers) and 8, 9 (resource).
		self = m_ss[0] + m_ss[1] + m_ss[8] + m_ss[9];
		float r = self / tot;
		float[] th = { 0.2f, 0.33f, 0.45f, 0.55f, 0.67f, 0.8f };
		m_riYuanState = 0;
		while (m_riYuanState < 6 && r >= th[m_riYuanState]) m_riYuanState++;
		m_geJu = 0;
		int yong;	// 用神的五行
		float[] g = new float[5];
		// Folds the ten gods into the five groups: 0 peers, 1 output, 2 wealth, 3 officer, 4
		// resource.
		for (int i = 0; i < 10; i++) g[i / 2] += m_ss[i];
		// Transformation is tested first and only when bianGe is on; a transformed chart takes the
		// transformed element as yong, whatever the strength.
		int hua = m_set.bianGe ? HuaQi() : -1;
		if (hua >= 0) {
			m_geJu = 3; yong = hua;
		} else if (m_set.congGe && (m_riYuanState == 0 || m_riYuanState == 6)) {
			m_geJu = m_riYuanState == 6 ? 1 : 2;
			// 从强 follows the larger of peers and resource; 从弱 follows the strongest of output,
			// wealth and officer.
			int grp = m_geJu == 1 ? (g[0] >= g[4] ? 0 : 4) : Max3(g, 1, 2, 3);
			yong = (m_riWx + grp) % 5;
		} else if (r < 0.5f) {
			// Weak day: it uses peers (offset 0) when wealth outweighs both output and officer,
			// and resource (offset 4) otherwise.
			yong = (m_riWx + (g[2] > g[3] && g[2] > g[1] ? 0 : 4)) % 5;	// 身弱：财重用比劫，否则用印
		} else {
			// Strong day: it uses wealth (offset 2) when resource outweighs peers, otherwise
			// officer (3), or output (1) when the officer group is zero.
			yong = (m_riWx + (g[4] > g[0] ? 2 : (g[3] > 0 ? 3 : 1))) % 5;	// 身强：印重用财，否则用官杀（无则食伤）
		}
		m_cus.rigan = (short) m_riGan;
		m_cus.riyuan = (byte) m_riYuanState;
		for (int i = 0; i < 10; i++) m_cus.Ssheng[i] = (short) Math.round(m_ss[i]);
		// Each level sits at a fixed step from yong in the production cycle: xi produces yong
		// (+4), ji controls yong (+3), chou produces ji (+2), and xian is what remains (+1).
		int[] off = { 0, 4, 3, 2, 1 };	// 用、生用为喜、克用为忌、生忌为仇、余为闲
		// Stored relative to the day element. Example: yong 0 with day element 2 gives wushen 3,
		// 2, 1, 0, 4, and ApplyYong turns that back into absolute elements 0, 4, 3, 2, 1.
		for (int k = 0; k < 5; k++) m_cus.wushen[k] = (short) (((yong + off[k]) % 5 - m_riWx + 5) % 5);
		m_bCusYong = false;
		ApplyYong();
	}

	/**
	 * On ties the earlier index wins, so equal output and wealth pick output.
	 */
	private static int Max3(float[] g, int a, int b, int c) { return g[a] >= g[b] && g[a] >= g[c] ? a : g[b] >= g[c] ? b : c; }

	/** 化气格：日干与月干或时干相合，且月令为所化之五行，返回化神五行，否则 -1 */
	private int HuaQi()
	{
		int mwx = ZhiWx(m_gz[1] % 12);
		// Only the month stem (p = 1) and the hour stem (p = 3) are tested against the day stem.
		for (int p = 1; p <= 3; p += 2) {
			if (!GanHe(m_riGan, m_gz[p] % 10)) continue;
			// The transformed element is the smaller of the two stems mod 5, plus 2. Example:
			// stems 1 and 6 both give 1, so the element is 3.
			int wx = (Math.min(m_riGan % 5, m_gz[p] % 5) + 2) % 5;
			if (wx == mwx) return wx;
		}
		return -1;
	}

	/** 由 m_cus 得出各级五行与各五行的级别 */
	private void ApplyYong()
	{
		// wushen is relative, so the day element is added back to get absolute elements.
		for (int k = 0; k < 5; k++) m_yong[k] = (byte) ((m_riWx + m_cus.wushen[k]) % 5);
		Arrays.fill(m_wxLevel, (byte) 4);
		// Walking from level 4 down to 0 lets the lowest level win if a custom setting repeats an
		// element; elements never listed keep level 4 (xian).
		for (int k = 4; k >= 0; k--) m_wxLevel[m_yong[k]] = (byte) k;
	}

	/** 胎元、命宫（mGong：0 按节，1 按中气）、身宫、日空 */
	private void CalcGong()
	{
		int ms = m_gz[1] % 10, mb = m_gz[1] % 12, hb = m_gz[3] % 12;
		// 胎元 is the month stem one ahead and the month branch three ahead.
		m_taiYuan = MYiDateEx.EncGanZhi((ms + 1) % 10, (mb + 3) % 12);
		// Converts the month branch to a month number where branch 3 is month 1: branch 3 gives 1,
		// and branch 2 gives 12.
		int m = (mb - 3 + 12) % 12 + 1;	// 月数，寅月为正月
		if (m_set.mGong == 1) {
			short[][] jq = new short[3][5];
			// With mGong 1, the month number comes from the solar terms around the corrected birth
			// time.
			m = (m_yiDate.GetYue_SanJieQi(m_solar, jq) + 9) % 12 + 1;
			// A birth before this month's middle term is counted as the previous month; (m + 10) %
			// 12 + 1 steps m back by one, so 1 becomes 12.
			if (JD(m_solar) < JD(jq[1])) m = (m + 10) % 12 + 1;	// 过雨水为正月：未过本月中气算上月
		}
		// Branch 1 becomes hour 0, so hour numbers run 0..11 from 子.
		int h = (hb - 1 + 12) % 12;			// 时序，子时为 0
		m_mingGong = GongGz(m_gz[0], (4 - m - h + 24) % 12 + 1);	// 子上起正月逆数至生月，生月上起生时顺数至卯
		m_shenGong = GongGz(m_gz[0], (2 + m - 1 + h) % 12 + 1);		// 寅上起正月顺数至生月，再起子时顺数至生时
		// n counts from 0 at index 1, and xun is the first index of its ten-day block. Example:
		// index 1 gives n = 0, xun = 0, and the empty branches are 11 and 0.
		int n = (m_gz[2] + 59) % 60, xun = n - n % 10;
		m_riKong[0] = (xun + 11) % 12;
		m_riKong[1] = (xun + 12) % 12;
	}

	/** 五虎遁：年干支 yg 之年，地支 b（月或宫位）配天干 */
	static int GongGz(int yg, int b)
	{
		b %= 12;
		// Stem of branch b in a year with stem index ys: (2·ys + 1 + (b + 9) % 12) % 10. Example:
		// ys 1 and b 3 give stem 3. This rule gives both month pillars and palace pillars.
		return MYiDateEx.EncGanZhi(((yg % 10) * 2 + 1 + (b + 9) % 12) % 10, b);
	}

	/** 五鼠遁：日干支 dg 之日，时支 b 配天干 */
	static int ShiGz(int dg, int b) { return MYiDateEx.EncGanZhi(((dg % 10) * 2 + 9 + (b + 11) % 12) % 10, b); }

	/** 神煞表 [4][51]：行 0日 1月 2时 3年 */
	private void CalcShenSha()
	{
		for (int p = 0; p < 4; p++)
			for (int k = 0; k < 51; k++) m_shenSha[SS_ROW[p]][k] = (byte) (IsShenSha(k, m_gz[p], p) ? 1 : 0);
	}

	private static boolean In(int[] set, int v) { for (int x : set) if (x == v) return true; return false; }

	/**
	 * 神煞 k（Global.ShenShaStr 序）是否落在干支 g 上。p 为其在四柱中的位置 0年1月2日3时，-1 为岁运流柱；
	 * 查法以本命四柱（日干、年干、年支、日支、月令）为基准。
	 */
	boolean IsShenSha(int k, int g, int p)
	{
		// Every lookup is anchored to the natal chart; g supplies only the stem and branch being
		// tested, so the same method serves natal, luck and transit pillars.
		int s = g % 10, b = g % 12, rs = m_gz[2] % 10, ys = m_gz[0] % 10, yb = m_gz[0] % 12, rb = m_gz[2] % 12, mb = m_gz[1] % 12;
		// Season from the month branch: branches 3-5 give 0, 6-8 give 1, 9-11 give 2, and 0-2 give
		// 3.
		int season = (mb - 3 + 12) % 12 / 3;		// 0春 1夏 2秋 3冬
		// A transit pillar (p < 0) counts as a day pillar, so day-only stars can appear on it;
		// dayHour also admits the hour pillar.
		boolean day = p == 2 || p < 0, dayHour = day || p == 3;
		for (int i = 0; i < SS_SANHE_K.length; i++)
			if (SS_SANHE_K[i] == k) return (p != 0 && SS_SANHE[i][yb % 4] == b) || (p != 2 && SS_SANHE[i][rb % 4] == b);
		switch (k) {
		// The iYangRen setting switches to the alternative lookup table.
		case 0: return (m_set.iYangRen == 1 ? SS_YANGREN_KU : SS_YANGREN)[rs] == b;
		case 4: return SS_LU[rs] == b;
		case 5: return b == m_riKong[0] || b == m_riKong[1];
		case 6: return dayHour && In(SS_JINSHEN, g);
		case 7: return day && In(SS_KUIGANG, g);
		case 8: return ((SS_TAIJI[GanWx(rs)] | SS_TAIJI[GanWx(ys)]) >> b & 1) != 0;
		case 10: return SS_WENCHANG[rs] == b;
		case 11: return ((SS_TIANYI[rs] | SS_TIANYI[ys]) >> b & 1) != 0;
		case 14: return SS_XUETANG[rs] == b;
		case 15: return SS_CIGUAN[rs] == b;
		// Values below 10 name a stem to match; 10 and above name branch value − 10.
		case 16: return SS_TIANDE[mb] < 10 ? SS_TIANDE[mb] == s : SS_TIANDE[mb] - 10 == b;
		case 17: return SS_YUEDE[mb % 4] == s;
		// Branches are grouped in threes by index (0-2, 3-5, 6-8, 9-11), and each group maps to
		// one target branch.
		case 18: return b == new int[] { 3, 6, 9, 0 }[yb / 3];
		case 19: return b == new int[] { 11, 2, 5, 8 }[yb / 3];
		case 20: return SanQi(p);
		case 21: return (SS_DEXIU[mb % 4] >> s & 1) != 0;
		case 22: {	// 拱禄：日时同干，两支夹拱日干之禄且四柱不见
			// The gap from the hour branch to the day branch must be 2 or 10 (the two are one
			// branch apart); mid is the branch between them, and -1 means the pillars do not
			// enclose one.
			int d1 = (rb - m_gz[3] % 12 + 12) % 12, mid = d1 == 2 ? (m_gz[3] + 1) % 12 : d1 == 10 ? (rb + 1) % 12 : -1;
			return (p == 2 || p == 3) && rs == m_gz[3] % 10 && mid == SS_LU[rs] && ZhiCnt(mid) == 0;
		}
		// The direction depends on whether the year stem's yang (odd index) matches the sex flag,
		// so yang-male and yin-female share one direction.
		case 23: return b == (yb + ((ys % 2 == 1) == m_ming.sex ? 3 : 9)) % 12;	// 勾：阳男阴女前三辰
		case 24: return b == (yb + ((ys % 2 == 1) == m_ming.sex ? 9 : 3)) % 12;	// 绞：阳男阴女后三辰
		case 26: return p != 0 && Chong(b, yb);
		case 27: return day && In(SS_SHIE, g);
		case 28: return day && In(SS_SIFEI[season], g);
		case 29: return day && In(SS_GULUAN, g);
		// Spring and autumn (even season) check branches 3 and 1; summer and winter check 4, 8 and
		// 5.
		case 30: return dayHour && (season % 2 == 0 ? (b == 3 || b == 1) : (b == 4 || b == 8 || b == 5));
		case 31: return b == (5 - yb + 12) % 12;
		case 32: return b == (11 - yb + 12) % 12;
		case 33: return SS_HONGYAN[rs] == b;
		case 34: return SS_LIUXIA[rs] == b;
		case 35: return SS_TIANCHU[rs] == b;
		case 36: return SS_WENCHANG[ys] == b;
		case 37: return SS_ANLU[rs] == b;
		case 38: return b == new int[] { 10, 6, 2 }[yb % 3];
		case 39: return p != 2 && b == new int[] { 3, 6, 9, 0 }[rb / 3];
		case 40: return SS_YUEDEHE[mb % 4] == s;
		case 41: return p != 1 && b == (mb + 4) % 12;
		case 42: return p != 1 && b == SS_FEILIAN[mb];
		case 43: return ((SS_FUXING[ys] | SS_FUXING[rs]) >> b & 1) != 0;
		case 44: return SS_GUOYIN[ys] == b || SS_GUOYIN[rs] == b;
		case 45: return (b == 11 || b == 0) && ZhiCnt(b == 11 ? 0 : 11) > 0;
		case 46: return (b == 5 || b == 6) && ZhiCnt(b == 5 ? 6 : 5) > 0;
		case 47: return p != 1 && b == (mb + 11) % 12;
		case 48: return SS_JINYU[rs] == b;
		case 49: return day && In(SS_CUOCUO, g);
		case 50: return day && SS_TIANSHE[season] == g;
		}
		return false;
	}

	/** 三奇：年月日或月日时天干顺排 甲戊庚、乙丙丁、壬癸辛 */
	private boolean SanQi(int p)
	{
		int[][] qi = { { 1, 5, 7 }, { 2, 3, 4 }, { 9, 0, 8 } };
		// Both windows are tried: year-month-day (st 0) and month-day-hour (st 1). p must fall
		// inside the window, so the hour pillar can only match the second one and the year pillar
		// only the first.
		for (int st = 0; st <= 1; st++)
			for (int[] q : qi)
				if (p >= st && p <= st + 2 && m_gz[st] % 10 == q[0] && m_gz[st + 1] % 10 == q[1] && m_gz[st + 2] % 10 == q[2]) return true;
		return false;
	}

	/** 大运：阳男阴女顺行；起运按出生到下一节（顺）或上一节（逆）的时间，三天折一年（iYunLi） */
	private void CalcYun()
	{
		// Forward when the year stem's yang (odd index) matches the sex flag: yang male and yin
		// female go forward, the others go backward.
		m_shunNi = ((m_gz[0] % 10) % 2 == 1) == m_ming.sex ? 1 : -1;
		double jd = JD(m_solar);
		short[][] jq = new short[3][5];
		m_yiDate.GetYue_SanJieQi(m_solar, jq);
		// jq[2] is taken as the next term and jq[0] as the current month's term, following the
		// order GetYue_SanJieQi fills them.
		double t = JD(jq[m_shunNi > 0 ? 2 : 0]);	// 顺行至下一节，逆行至本月之节
		double days = Math.abs(t - jd);
		double years;
		switch (m_set.yunLi) {
		// With days = 10: mode 0 gives 3.33 years, mode 1 also 3.33 (whole days only), and modes 2
		// and 3 give floor(11 / 3) = 3.
		case 1: years = Math.floor(days) / 3; break;					// 农历精算：按整日计，余日折月
		case 2: case 3: years = Math.floor((Math.floor(days) + 1) / 3); break;	// 民间简算、盲派：三天一岁，余二天进一
		default: years = days / 3;									// 公历精算：一天四个月，一时辰十天
		}
		m_qiYun = (float) years;
		// The difference between the birth year pillar and the calendar year's index is folded
		// into −30..29, so it is 0, or −1 for a birth before 立春, and m_yunYear is the birth year
		// or the year before.
		m_yunYear = (m_gz[0] - (m_solar[0] + 897 + 6000) % 60 + 90) % 60 - 30 + m_solar[0];	// 出生干支年
		short[] sd = new short[5], gz = new short[4];
		// Finds the calendar moment when the luck begins, using Global.YearDay days per year of
		// m_qiYun.
		m_yiDate.Julian2Cal(jd + years * Global.YearDay, sd);
		CalcGz(sd, 0, 0, gz);
		// Age of the first step = ganzhi years between birth and that moment, plus one; 盲派 (mode
		// 3) subtracts one more. It is then clamped to 1..51.
		m_daYunAge = (gz[0] - m_gz[0] + 60) % 60 + 1 - (m_set.yunLi == 3 ? 1 : 0);	// 盲派以起运之年为虚岁
		m_daYunAge = Math.max(1, Math.min(51, m_daYunAge));
		m_info.yunDate[0] = sd[0]; m_info.yunDate[1] = sd[1]; m_info.yunDate[2] = sd[2];
		// The luck step count follows the setting, while m_daYun always gets ten entries, so later
		// code can index up to 9.
		m_yunStep = 8 + m_set.yunNum;
		// Step i is the month pillar moved i + 1 places in the luck direction; the +600 keeps the
		// sum positive when a backward step reaches −10.
		for (int i = 0; i < 10; i++) m_daYun[i] = (short) ((m_gz[1] + (i + 1) * m_shunNi + 600) % 60);
	}

	/** 一柱的吉凶分 0..100：用喜忌仇闲权重 0.95 0.5 -0.95 -0.5 0，天干占 ws、地支（本气）占 1-ws */
	int GzScore(int g, float ws)
	{
		float[] w = { 0.95f, 0.5f, -0.95f, -0.5f, 0 };
		// Stem and branch look up their level weights through m_wxLevel. Example: a yong stem at
		// ws 0.7 with a ji branch gives 0.665 − 0.285 = 0.38, and the score is 50 + 19 = 69.
		float f = w[m_wxLevel[GanWx(g % 10)]] * ws + w[m_wxLevel[ZhiWx(g % 12)]] * (1 - ws);
		// The weights keep f within ±0.95, so scores run from 3 to 98, never the extremes.
		return Math.round(50 + f * 50);
	}

	/** 运势分数：大运每五年（前五年重干、后五年重支）、流年、小运、综合 */
	private void CalcYunQi()
	{
		TYunQiInfo q = m_yunQi;
		// Two half-step scores per luck step: even i weights the stem 0.7 for the first five
		// years, odd i weights the branch for the last five.
		for (int i = 0; i < 20; i++) q.Dyun[i] = (byte) GzScore(m_daYun[i / 2], i % 2 == 0 ? 0.7f : 0.3f);
		for (int a = 1; a <= 130; a++) {
			// The year pillar of age a is the birth year pillar advanced a − 1 places.
			q.Lnian[a - 1] = (byte) GzScore((m_gz[0] + a - 1) % 60, 0.35f);
			// The 小运 of age a moves from the hour pillar a places in the luck direction.
			q.Xxian[a - 1] = (byte) GzScore((m_gz[3] + a * m_shunNi + 600) % 60, 0.35f);
			// i counts five-year halves since the first luck step. Halves past the 20 stored
			// scores are recomputed from the month pillar, so ages up to 130 always get a score.
			int i = (a - m_daYunAge) / 5;
			int yun = a < m_daYunAge ? q.Xxian[a - 1]
					: i < 20 ? q.Dyun[i] : GzScore((m_gz[1] + (i / 2 + 1) * m_shunNi + 600) % 60, i % 2 == 0 ? 0.7f : 0.3f);
			// Combined score weights the running luck (or 小运 before luck starts) 60 % and the year
			// 40 %, in integer arithmetic.
			q.Zscore[a - 1] = (byte) ((yun * 6 + q.Lnian[a - 1] * 4) / 10);
		}
	}

	/** 把别处要读的结果填入 m_info（Gz、shenSha、yyScore、yunDate 已随计算写入） */
	private void FillInfo()
	{
		TBaZiInfo t = m_info;
		// Adds rather than assigns, so the sums are right only when shiShenJ starts at zero; both
		// callers run m_info.ZeroData() first.
		for (int i = 0; i < 10; i++) t.shiShenJ[i / 2] += Math.round(m_ss[i]);
		for (int i = 0; i < 5; i++) t.wuXingJ[i] = (short) Math.round(m_wx[i]);
		t.tai = (byte) m_taiYuan; t.ming = (byte) m_mingGong; t.shen = (byte) m_shenGong;
		t.iRiKong[0] = (byte) m_riKong[0]; t.iRiKong[1] = (byte) m_riKong[1];
		t.iShunNi = (short) m_shunNi;
		t.daYunAge = (byte) m_daYunAge;
		t.YunYear = (short) m_yunYear;
	}

	/** 十二宫：每次排盘后送入，并算当前岁数 */
	private void Feed12Gong()
	{
		TGong12Input g = m_g12In;
		for (int i = 0; i < 4; i++) g.Gz[i] = m_gz[i];
		g.Gz[4] = (short) m_taiYuan; g.Gz[5] = (short) m_mingGong; g.Gz[6] = (short) m_shenGong;
		g.mgong = (short) (m_mingGong % 12);
		g.sex = m_ming.sex;
		g.nlRun = m_lunarRun;
		System.arraycopy(m_lunar, 0, g.nDate, 0, 5);
		System.arraycopy(m_solar, 0, g.gDate, 0, 5);
		// The year field is replaced by the ganzhi year of age 1, not the calendar birth year.
		g.gDate[0] = (short) m_yunYear;	// 1岁之年
		g.i12GongShenSha = m_set.i12GongShenSha;
		g.chNongLi = m_sNongLi;
		// Init must come before Cal_12GongInfo and YiZhangJing_Calc, which work from the input set
		// here.
		m_12Gong.Init(g);
		// The current age is at least 1 even before birth or at age 0, matching the 1..150 range
		// of Change_12Gong_Age.
		m_12GongAge = Math.max(1, Get_Now_Age());
		m_12Gong.Cal_12GongInfo(m_12GongAge);
		m_12Gong.YiZhangJing_Calc();
	}

	public void LetGanZhi(short[] gz4) { System.arraycopy(m_gz, 0, gz4, 0, 4); }

	public String GetSiZhu()
	{
		// The name is passed through String.valueOf and trimmed; the final trim also drops the
		// leading space when the name is empty.
		return String.format("%s %s造：%s %s %s %s", String.valueOf(m_ming.name).trim(), m_ming.sex ? "乾" : "坤",
				GzStr(m_gz[0]), GzStr(m_gz[1]), GzStr(m_gz[2]), GzStr(m_gz[3])).trim();
	}

	public TBaZiInfo GetBaZiInfo() { return m_info; }

	public TYunQiInfo GetYunQiInfo() { return m_yunQi; }

	public TMlInfo GetMingLi() { return m_ming; }

	public String GetRiYuanState() { return RiYuan[m_riYuanState]; }

	/** 复制出生资料与命盘，后三项可为 null */
	public void GetBaZiFullInfo(TMlInfo ming, TBaZiInfo info, TCustomBaZiInfo cus, TLiuRiInput liuRi, TGong12Input g12)
	{
		// Any argument may be null and is then skipped, so callers ask only for the parts they
		// need.
		if (ming != null) ming.CopyData(m_ming);
		if (info != null) info.CopyData(m_info);
		if (cus != null) GetYong(cus);
		if (liuRi != null) GetLiuRiParam(liuRi);
		if (g12 != null) g12.CopyData(m_g12In);
	}

	public String Ming_Info(TBaZiInfo out, boolean[] sex1)
	{
		out.CopyData(m_info);
		sex1[0] = m_ming.sex;
		return String.format("%s，%s造，公历%d年%d月%d日%d时%d分生，%s", String.valueOf(m_ming.name).trim(), m_ming.sex ? "乾" : "坤",
				Yr(m_solar[0]), m_solar[1], m_solar[2], m_solar[3], m_solar[4], m_sNongLi);
	}

	public void GetYong(TCustomBaZiInfo cus) { m_cus.CopyData(cus); }

	/** 人工设定用神：十神力量、日元状态与用喜忌仇闲，重算运势与分析文字 */
	public void SetYong(TCustomBaZiInfo cus)
	{
		cus.CopyData(m_cus);
		m_cus.rigan = (short) m_riGan;
		m_bCusYong = true;
		// Clamped because riyuan indexes RiYuan and the thresholds in other methods.
		m_riYuanState = Math.max(0, Math.min(6, m_cus.riyuan));
		Arrays.fill(m_wx, 0);
		// The custom ten-god strengths are written straight into m_ss, and m_wx is rebuilt from
		// them: group i / 2 is the element i / 2 steps after the day element.
		for (int i = 0; i < 10; i++) { m_ss[i] = m_cus.Ssheng[i]; m_wx[(m_riWx + i / 2) % 5] += m_ss[i]; }
		ApplyYong();
		// Pillars, hidden stems and luck pillars are kept; only the parts that depend on strength
		// or levels are recomputed. CalcShenSha refills the ShenSha rows after ZeroData.
		m_info.ZeroData();
		CalcShenSha();
		CalcYunQi();
		FillInfo();
		Make_DecStr();
		Arrays.fill(m_sig, -1);	// 十神力量不在指纹里
	}

	/** 行运重置：流盘时间为现在 */
	public void InitXingYun()
	{
		// Page 0 layout 2 restarts at the current moment.
		Global.GetNow(m_liuPan);
		Init_YunGrid();
	}

	public void GetLiuRiParam(TLiuRiInput in)
	{
		// Passes the time as entered (m_gDate), not the corrected time.
		System.arraycopy(m_gDate, 0, in.iDate, 0, 5);
		// Row 0 holds absolute elements, row 1 the offsets relative to the day element.
		for (int k = 0; k < 5; k++) { in.wsYong[0][k] = m_yong[k]; in.wsYong[1][k] = (byte) m_cus.wushen[k]; }
		for (int i = 0; i < 4; i++) in.Gz[i] = m_gz[i];
	}

	public void InitLiuRi()
	{
		short[] d = new short[5];
		Global.GetNow(d);
		m_liuDate.year = d[0];
		m_liuDate.month = d[1];
	}

	/** 1岁之年（出生干支年）与第一步大运的虚岁 */
	public void Get_YunYear(int[] y1, int[] a1) { y1[0] = m_yunYear; a1[0] = m_daYunAge; }

	/** 公历时刻的干支：[0]年 [1]月 [2]日 [3]时 [4]农历月 [5]干支年（立春换年） */
	public void Get_GongLi_GanZhi(short[] d5, short[] out6)
	{
		short[] gz = new short[4], n = new short[5];
		// zhong is forced to 0 here, so the month pillar follows the solar terms whatever the
		// chart setting.
		CalcGz(d5, m_set.zishi, 0, gz);
		System.arraycopy(gz, 0, out6, 0, 4);
		m_yiDate.Gong_Nong(d5, n);
		out6[4] = n[1];
		// Ganzhi year (changing at 立春) of d5, by the same folding used for m_yunYear.
		out6[5] = (short) ((gz[0] - (d5[0] + 897 + 6000) % 60 + 90) % 60 - 30 + d5[0]);
	}

	public int Get_Now_Age()
	{
		short[] d = new short[5], g = new short[6];
		Global.GetNow(d);
		Get_GongLi_GanZhi(d, g);
		// Age by ganzhi years since m_yunYear, clamped to 0..150; it is 0 before the birth year.
		return Math.max(0, Math.min(150, g[5] - m_yunYear + 1));
	}

	/** 出生时间前后移 step 小时（公历） */
	public void Change_BirthDate(TMlInfo out, int step)
	{
		out.CopyData(m_ming);
		// The result is always plain Gregorian input, even if the chart was entered as a lunar
		// date.
		out.nlorgl = out.nlrun = false;
		// Shifts the uncorrected input time by step hours; Run will apply the clock correction
		// again.
		m_yiDate.Julian2Cal(JD(m_gDate) + step / 24.0, out.date);
	}

	public void Get_LiuPan_Date(short[] d5)
	{
		// An out-of-range stored date is replaced with now; if now is out of range too, the first
		// day of the age-1 year at noon is used.
		if (m_liuPan[0] < m_yunYear || m_liuPan[0] > m_yunYear + 149) Global.GetNow(m_liuPan);
		if (m_liuPan[0] < m_yunYear || m_liuPan[0] > m_yunYear + 149) {
			m_liuPan[0] = (short) m_yunYear; m_liuPan[1] = m_liuPan[2] = 1; m_liuPan[3] = 12; m_liuPan[4] = 0;
		}
		System.arraycopy(m_liuPan, 0, d5, 0, 5);
	}

	public boolean Set_LiuPan_Date(short[] d5)
	{
		// Rejected dates leave m_liuPan and the grids unchanged.
		if (!InRange(d5) || !m_yiDate.ChkDate(d5)) { m_errMsg = "流盘日期不存在，请重新选择！"; return false; }
		System.arraycopy(d5, 0, m_liuPan, 0, 5);
		Init_YunGrid();
		return true;
	}

	public int GetBaZiPaiFa() { return m_paiFa; }

	public void SetBaZiPaiFa(int paiFa) { m_paiFa = paiFa % 3; }

	public void ChangeBaZiPaiFa() { m_paiFa = (m_paiFa + 1) % 3; }

	// ---- 绘图与点击 (drawing and taps) ----

	public Rect m_yRect = new Rect(), m_mRect = new Rect(), m_nowRect = new Rect();	// 第4页 年/月/今 一行
	public Rect m_yunShiRect = new Rect();		// 第6页步进行
	public Rect m_rBaZiShow = new Rect();		// 第0页切换盘式区
	public Rect m_rColor = new Rect();			// 第0页颜色步进

	static final String[] PanShiName = { "普通盘式", "五行盘式", "十神盘式", "用神盘式", "阴阳盘式", "生克盘式", "极简盘式" };
	static final String[] PaiFaName = { "八字盘式一", "八字盘式二", "流日流时盘" };
	static final String[] ZhuName = { "年柱", "月柱", "日柱", "时柱" };
	static final String[] LevelName = { "大运", "流年", "流月", "流日", "流时", "流分" };
	static final String[] ShengKeName = { "比和", "干生支", "干克支", "支克干", "支生干" }, YinYang = { "阳", "阴" }, Axis = { "0", "50", "100" };
	// 颜色：五行（水木火土金）、十神五类（ShiShenJ）、用喜忌仇闲、干支生克（ShengKeName）
	static final int[] WxColor = { 0xFF1060D0, 0xFF008A00, 0xFFD81010, 0xFF8B5A10, 0xFFC08800 };
	static final int[] GroupColor = { 0xFF1060D0, 0xFF009088, 0xFFC06000, 0xFFC00000, 0xFF8030B0 };
	static final int[] LevelColor = { 0xFFD81010, 0xFFE07800, 0xFF202020, 0xFF909090, 0xFF008A00 };
	static final int[] ShengKeColor = { 0xFF1060D0, 0xFF008A00, 0xFFE07800, 0xFF606060, 0xFFD81010 }, YinYangColor = { 0xFFD81010, 0xFF1060D0 };
	static final int YUN_SHOW = 8;				// 盘式2 每级一行显示的格数
	static final String[] PanAge = new String[151];
	static
	{
		for (int a = 0; a <= 150; a++) PanAge[a] = a + "岁";
	}

	ClickBaZi_Data m_clk = new ClickBaZi_Data();	// 第0页点选：iClkInd 0..3 四柱、4..13 大运、14..113 流年，-1 无；iDaYunStep 所显示流年的大运
	TYunClickData m_yunClk = new TYunClickData();	// 盘式2：各级选中（iPos）与滚动（iArrowOffset），fSelDate 流盘时刻的儒略日
	TYunGridInfo m_yunGrid = new TYunGridInfo();	// 盘式2：六级格子
	Rect m_rWuXing = new Rect(), m_rYunLabel = new Rect();	// 五行力量行（开 BaZiTuDlg）、大运标题（开 YunQiDlg）
	Rect[] m_rLevel = { new Rect(), new Rect(), new Rect(), new Rect(), new Rect(), new Rect() };	// 盘式2 六级各一行
	float m_lvX0, m_lvCell;						// 盘式2 格子起点与格宽
	int m_clkAge = 1;							// 最后点的流年虚岁
	int m_clkRel;								// 与点选有刑冲合害的四柱（位掩码）
	int m_yunShiStep;							// 第6页显示的大运 0..m_yunStep-1
	float m_showHei;							// 上次所画页面的高度（菜单下）
	float m_fs = 1, m_gh = 1;					// 字号、“国”字高
	int m_W, m_topH;							// 可画宽度（右边留给翻页签与锁）、顶栏高
	int[] m_sig = new int[24], m_sigNow = new int[24];	// 命盘指纹，变了就重建缓存
	Paint m_mp = new Paint();					// 量字宽（断行）
	Rect m_tr = new Rect();
	short[] m_ymd = new short[5], m_liuPanShown = new short[5];
	String[] m_sYear = new String[151];			// 各虚岁的公历年
	String[][] m_sCang = new String[4][3];		// 藏干与其十神
	String[] m_sZhuShen = new String[4], m_sNaYin = new String[4], m_sCangJ = new String[4], m_sWxNum = new String[5], m_ysHead = new String[3];
	String m_sInfo1 = "", m_sInfo2 = "", m_sSiZhu = "", m_sYunLabel = "", m_sLiuLabel = "", m_sLiuPan = "", m_sLiuY = "", m_sLiuM = "", m_ysTitle = "";
	int m_liuYM = -1;							// m_sLiuY/m_sLiuM 所示的年月
	String[][] m_pTxt = new String[8][];		// 文字行：1 神煞、2 大运表头、3 命局数据、6 运势、7 点选的刑冲合害
	int[][] m_pCol = new int[8][];
	float[][] m_pSz = new float[8][];
	ArrayList<String> m_bTxt = new ArrayList<String>();
	ArrayList<Integer> m_bCol = new ArrayList<Integer>();
	ArrayList<Float> m_bSz = new ArrayList<Float>();
	String[] m_barName = new String[12];		// 第3页：五行、十神五类、阴阳
	float[] m_barVal = new float[12], m_barMax = new float[3];

	public void Draw_Pan_Shi(Canvas canvas, Paint paint, int wid, int hei, int iPic)
	{
		Pan_Check(wid);
		Paint p = paint;
		p.setTypeface(Typeface.DEFAULT);
		p.setFakeBoldText(false);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		canvas.save();
		// Everything below is drawn in page coordinates under the menu bar, and all hit rects are
		// recorded in that space.
		canvas.translate(0, Global.MyMenuHei);
		p.setColor(Global.BkColor);
		// The background is painted to at least the height recorded by the previous draw, so a
		// page taller than the view is fully covered on the next frame.
		canvas.drawRect(0, 0, wid, Math.max(hei - Global.MyMenuHei, m_showHei) + m_fs, p);
		float h;
		switch (iPic) {
		// Page 0 switches on m_paiFa: 1 draws layout two, 2 draws the transit grid, and any other
		// value draws layout one.
		case 0: h = m_paiFa == 1 ? Pan_Draw1(canvas, p) : m_paiFa == 2 ? Pan_Draw2(canvas, p) : Pan_Draw0(canvas, p); break;
		case 1: h = Pan_Lines(canvas, p, 1, 0); break;
		case 2: h = Pan_YunTable(canvas, p); break;
		// Page 3 draws its text lines and then its bars directly below them.
		case 3: h = Pan_Bars(canvas, p, Pan_Lines(canvas, p, 3, 0)); break;
		case 4: main.m_cal.DrawLine(canvas, p, wid, hei); h = Pan_LiuRiBar(canvas, p, wid); break;
		case 5: m_12Gong.Draw(canvas, p, wid, hei); h = main.g_dHeight - Global.MyMenuHei; break;
		default: h = Pan_YunShi(canvas, p); break;
		}
		p.setFakeBoldText(false);
		canvas.restore();
		// Stored with one font size of margin; GetShowHeight and the next background fill use it.
		m_showHei = h + m_fs;
	}

	/** 所画页面要的高度，含菜单栏 */
	public int GetShowHeight() { return Global.MyMenuHei + (int) m_showHei; }

	/** 第0页盘式一：点四柱、大运或流年，高亮并写出与命局的刑冲合害；点五行、大运标题开图 */
	public void Click_Color_Pan(float x, float fy)
	{
		int X = (int) x, Y = (int) fy, hit = -1;
		// Taps in the top bar or in the right strip beyond m_W are left to other handlers.
		if (X >= m_W || Y < m_topH) return;		// 顶栏、右边的翻页签与锁
		if (Pan_Open(X, Y)) return;
		// Tests the 114 hit rects in index order and keeps the last hit; rects not drawn this
		// frame were emptied by Pan_ClkClear, so they never match. fy is used as is, unlike
		// ClickDaYun, which subtracts the menu height itself.
		for (int i = 0; i < 114; i++)
			if ((i < 4 ? m_clk.rcBaZi[i] : i < 14 ? m_clk.rcDaYun[i - 4] : m_clk.rcLiuNian[i - 14]).contains(X, Y)) hit = i;
		Clk_Select(hit);
	}

	public int Get_Click_LiuYearAge() { return m_clkAge; }

	/** 第0页盘式二：点大运看其流年（x、y 为视图坐标，含菜单栏） */
	public void ClickDaYun(float x, float y)
	{
		int X = (int) x, Y = (int) (y - Global.MyMenuHei);
		if (X >= m_W || Y < m_topH || Pan_Open(X, Y)) return;
		// Only the drawn luck steps are tested; any hit switches the year column to that step.
		for (int i = 0; i < m_yunStep; i++)
			if (m_clk.rcDaYun[i].contains(X, Y)) Clk_Yun(i);
	}

	/** 第0页流日流时盘：点时间开 LiuDateDlg；点某级的格子选它并重排其下各级；点两端箭头翻页 */
	public void Click_LiuShi(int x, int fy)
	{
		if (x >= m_W || fy < m_topH) return;
		// The time bar opens LiuDateDlg; the new time comes back through Set_LiuPan_Date.
		if (m_yunClk.rcDialog.contains(x, fy)) { m_act.startActivity(new Intent(m_act, LiuDateDlg.class)); return; }
		for (int lv = 0; lv < 6; lv++) {
			if (!m_rLevel[lv].contains(x, fy)) continue;
			TYunGridData g = YunG(lv);
			TYunClickItem c = YunC(lv);
			float x1 = m_lvX0 + YUN_SHOW * m_lvCell;
			if (x >= m_lvX0 && x < x1) {
				// Column index plus scroll offset gives the item index. Example: offset 8 and a
				// tap in the third cell selects item 10.
				int i = c.iArrowOffset + (int) ((x - m_lvX0) / m_lvCell);
				if (i < g.iCount) Yun_Select(lv, i);
			} else if (g.bArrow && x >= m_lvX0 - m_fs && x < m_lvX0) {
				c.iArrowOffset = (short) Math.max(0, c.iArrowOffset - YUN_SHOW);
			} else if (g.bArrow && x >= x1) {
				// Scrolls by a full page but never past the last page, so the final page shows
				// exactly YUN_SHOW items.
				c.iArrowOffset = (short) Math.min(g.iCount - YUN_SHOW, c.iArrowOffset + YUN_SHOW);
			}
			return;
		}
	}

	/** 十二宫流年岁数步进，限 1..150 */
	public void Change_12Gong_Age(int d)
	{
		m_12GongAge = Math.max(1, Math.min(150, m_12GongAge + d));
		m_12Gong.Cal_12GongInfo(m_12GongAge);
	}

	/** 第6页：上一步或下一步大运（不越过首末） */
	public void Change_YunShi_Step(int d)
	{
		int s = Math.max(0, Math.min(m_yunStep - 1, m_yunShiStep + d));
		// The page-6 cache is rebuilt only when the clamped step really changed.
		if (s != m_yunShiStep) { m_yunShiStep = s; YunShi_Cache(); }
	}

	/** 盘式2：按 m_liuPan 重建六级（InitXingYun、Set_LiuPan_Date 调用） */
	void Init_YunGrid()
	{
		m_yunClk.ZeroData();
		// fSelDate is the Julian day of the chosen moment; Yun_Build uses it to pick the item to
		// select at every level.
		m_yunClk.fSelDate = JD(m_liuPan);
		Yun_Build(0);
	}

	private boolean Pan_Open(int x, int y)
	{
		// Wuxing row opens BaZiTuDlg and luck label opens YunQiDlg; true tells the caller the tap
		// was consumed.
		Class<?> c = m_rWuXing.contains(x, y) ? BaZiTuDlg.class : m_rYunLabel.contains(x, y) ? YunQiDlg.class : null;
		if (c != null) m_act.startActivity(new Intent(m_act, c));
		return c != null;
	}

	/** 当前虚岁所在的大运步 */
	private int Pan_CurYun()
	{
		int a = Get_Now_Age();
		// Example: age 25 with first step at 8 gives step (25 − 8) / 10 = 1; younger ages give
		// step 0, and the result is clamped to the drawn steps.
		return Math.max(0, Math.min(m_yunStep - 1, a < m_daYunAge ? 0 : (a - m_daYunAge) / 10));
	}

	/** 每帧：命盘、用神、字号或宽度变了（或刚 Run、SetYong 过）才重建缓存并重置点选 */
	private void Pan_Check(int wid)
	{
		int[] s = m_sigNow;
		int n = 0;
		// Fingerprint fills 22 of its 24 slots (4 pillars, 5 levels interleaved with 5 time
		// fields, then 8 scalars); the last two stay 0 in m_sigNow.
		for (int i = 0; i < 4; i++) s[n++] = m_gz[i];
		for (int i = 0; i < 5; i++) { s[n++] = m_yong[i]; s[n++] = m_solar[i]; }
		s[n++] = m_ming.sex ? 1 : 0;	s[n++] = m_daYunAge;	s[n++] = m_yunYear;	s[n++] = m_yunStep;
		s[n++] = m_riYuanState;		s[n++] = m_set.iCaiName;	s[n++] = m_fontSize;	s[n++] = wid;
		// Unchanged fingerprint: the caches and the current selection stay as they are.
		if (Arrays.equals(s, m_sig)) return;
		System.arraycopy(s, 0, m_sig, 0, s.length);
		// One twentieth of the width is kept free on the right for the page tabs and lock.
		m_W = wid - wid / 20;
		m_fs = m_fontSize;
		m_mp.setTextSize(m_fs);
		m_mp.getTextBounds("国", 0, 1, m_tr);
		// Height of one reference glyph at the chart font size; Pan_B scales it to centre text of
		// any size.
		m_gh = m_tr.height();
		for (int a = 1; a <= 150; a++) m_sYear[a] = String.valueOf(Yr(m_yunYear + a - 1));
		for (int i = 0; i < 4; i++) {
			m_sZhuShen[i] = i == 2 ? (m_ming.sex ? "元男" : "元女") : Global.ShiShen[m_ganShen[i]];
			m_sNaYin[i] = NaYin[NaYinIdx(m_gz[i])];
			StringBuilder sb = new StringBuilder();
			for (int k = 0; k < 3; k++) {
				m_sCang[i][k] = m_cang[i][k] < 0 ? null : Global.TianGan[m_cang[i][k]] + Global.ShiShen[m_cangShen[i][k]];
				if (m_cang[i][k] >= 0) sb.append(Global.TianGan[m_cang[i][k]]).append(ShenJ(m_cangShen[i][k])).append(' ');
			}
			m_sCangJ[i] = sb.toString().trim();
			m_clk.baZi[i] = m_gz[i];
		}
		for (int e = 0; e < 5; e++) m_sWxNum[e] = Global.WuXingJ[e] + Math.round(m_wx[e]);
		short[] d = m_solar;
		String sex = m_ming.sex ? "乾造" : "坤造";
		m_sInfo1 = String.format("%s %s　公历%d年%d月%d日%d时%d分", sex, String.valueOf(m_ming.name).trim(), Yr(d[0]), d[1], d[2], d[3], d[4]);
		m_sInfo2 = m_sNongLi;
		m_sSiZhu = sex + "　" + GzStr(m_gz[0]) + " " + GzStr(m_gz[1]) + " " + GzStr(m_gz[2]) + " " + GzStr(m_gz[3]);
		m_sYunLabel = String.format("大运（%s，%d岁上运，点此看运势曲线）", m_shunNi > 0 ? "顺排" : "逆排", m_daYunAge);
		for (int i = 0; i < 10; i++) m_clk.daYun[i] = m_daYun[i];
		// Transit years for 100 ages starting at the first luck step, i.e. the year pillar of age
		// m_daYunAge + k.
		for (int k = 0; k < 100; k++) m_clk.liuNian[k] = (short) ((m_gz[0] + m_daYunAge + k - 1) % 60);
		// Pan_Pages must run while the line buffers are empty; each page ends with Pan_End, which
		// hands the lines over and clears the buffers.
		Pan_Pages();
		// 新命盘：点选回到初始，第0页与第6页显示当前所行大运
		Clk_Select(-1);
		m_clkAge = 1;
		// After a rebuild, page 0 and page 6 both open on the luck step the person is in now.
		m_yunShiStep = Pan_CurYun();
		Clk_Yun(m_yunShiStep);
		YunShi_Cache();
	}

	/** 第1、2、3页的文字与第3页的条形数据 */
	private void Pan_Pages()
	{
		float F = m_fs, S = F * 0.85f;
		// Page 1 groups each pillar's ShenSha into lucky and unlucky by Global.ShenShaClass.
		Pan_Line("四柱神煞（红为吉神，蓝为凶煞）", 0xFF000000, F * 1.1f);
		for (int i = 0; i < 4; i++) {
			StringBuilder ji = new StringBuilder(), xi = new StringBuilder();
			for (int k = 0; k < 51; k++)
				if (m_shenSha[SS_ROW[i]][k] != 0) (Global.ShenShaClass[k] == 0 ? ji : xi).append(Global.ShenShaStr[k]).append(' ');
			Pan_Line(ZhuName[i] + " " + GzStr(m_gz[i]), 0xFF000000, F);
			Pan_Line("吉神：" + (ji.length() > 0 ? ji : "无"), 0xFFC00000, S);
			Pan_Line("凶煞：" + (xi.length() > 0 ? xi : "无"), 0xFF1050B0, S);
		}
		Pan_End(1);

		// Example: m_qiYun 3.4 shows 3 years and 4 months, the fraction times 12 cut down to whole
		// months.
		int yrs = (int) m_qiYun, mon = (int) ((m_qiYun - yrs) * 12);
		short[] yd = m_info.yunDate;
		Pan_Line("大运流年表（" + (m_shunNi > 0 ? "顺排" : "逆排") + "）", 0xFF000000, F * 1.1f);
		Pan_Line(String.format("出生后%d年%d个月起运，%d年%d月%d日交运，虚岁%d岁上运。", yrs, mon, Yr(yd[0]), yd[1], yd[2], m_daYunAge), 0xFF404040, S);
		Pan_Line("每行首格为大运及其起运岁数，其后为该运十年的流年与公历年。", 0xFF808080, S);
		Pan_End(2);

		String[] ge = { "普通格局", "从强格", "从弱格", "化气格" };
		Pan_Line("命局数据", 0xFF000000, F * 1.1f);
		Pan_Line(String.format("胎元 %s（%s）　命宫 %s（%s）　身宫 %s（%s）", GzStr(m_taiYuan), NaYin[NaYinIdx(m_taiYuan)],
				GzStr(m_mingGong), NaYin[NaYinIdx(m_mingGong)], GzStr(m_shenGong), NaYin[NaYinIdx(m_shenGong)]), 0xFF000000, F);
		Pan_Line("日空：" + Global.DiZhi[m_riKong[0]] + Global.DiZhi[m_riKong[1]], 0xFF000000, F);
		Pan_Line("日元：" + Global.TianGan[m_riGan] + Global.WuXingJ[m_riWx] + "，" + RiYuan[m_riYuanState] + "，" + ge[m_geJu], 0xFF000000, F);
		StringBuilder y = new StringBuilder("用神：");
		for (int k = 0; k < 5; k++) y.append(Global.XiJiStr[k]).append(Global.WuXingJ[m_yong[k]]).append(k < 4 ? "　" : "");
		Pan_Line(y.toString(), 0xFFC00000, F);
		Pan_End(3);

		float tw = 0, ts = 0, ty = m_info.yyScore[0] + m_info.yyScore[1];
		for (int e = 0; e < 5; e++) { tw += m_wx[e]; ts += Grp(e); }
		// Each bar group's maximum starts at 1, so an all-zero group does not divide by zero when
		// the bars are scaled.
		Arrays.fill(m_barMax, 1);
		for (int i = 0; i < 12; i++) {
			// Bars 0-4 are elements, 5-9 ten-god groups, and 10-11 the two polarity totals; i / 5
			// picks the group.
			float v = i < 5 ? m_wx[i] : i < 10 ? Grp(i - 5) : m_info.yyScore[i - 10];
			float t = i < 5 ? tw : i < 10 ? ts : ty;
			// YinYang[11 − i] swaps the order, so yyScore[0] (even stem indices) is labelled with
			// YinYang[1].
			String n = i < 5 ? Global.WuXingJ[i] : i < 10 ? Global.ShiShenJ[i - 5] : YinYang[11 - i];
			m_barVal[i] = v;
			m_barMax[i / 5] = Math.max(m_barMax[i / 5], v);
			m_barName[i] = String.format("%s %d（%d%%）", n, Math.round(v), t > 0 ? Math.round(100 * v / t) : 0);
		}
	}

	/** 加入一行文字（过宽则断行，优先断在空格处） */
	private void Pan_Line(String s, int color, float size)
	{
		float w = m_W - m_fs * 0.6f;
		m_mp.setTextSize(size);
		while (s.length() > 0) {
			// breakText returns how many characters fit in w; with no positive width the whole
			// string is taken.
			int n = w > 0 ? m_mp.breakText(s, true, w, null) : s.length();
			// A cut inside the string is moved back to the last space when there is one.
			if (n < s.length()) { int sp = s.lastIndexOf(' ', n); if (sp > 0) n = sp; }
			// At least one character is taken each time round, so a glyph wider than the line
			// still moves the loop forward.
			n = Math.max(1, n);
			m_bTxt.add(s.substring(0, n));
			m_bCol.add(color);
			m_bSz.add(size);
			s = s.substring(n).trim();
		}
	}

	private void Pan_End(int pg)
	{
		int n = m_bTxt.size();
		// Turns the shared line buffers into the arrays of page pg and clears them, so the next
		// page starts empty.
		m_pTxt[pg] = m_bTxt.toArray(new String[n]);
		m_pCol[pg] = new int[n];
		m_pSz[pg] = new float[n];
		for (int i = 0; i < n; i++) { m_pCol[pg][i] = m_bCol.get(i); m_pSz[pg][i] = m_bSz.get(i); }
		m_bTxt.clear(); m_bCol.clear(); m_bSz.clear();
	}

	// ---- 第0页点选 ----

	/** 点选 ind（0..3 四柱，4..13 大运，14..113 流年，-1 取消）：高亮，写出与命局四柱的刑冲合害 */
	void Clk_Select(int ind)
	{
		ClickBaZi_Data d = m_clk;
		// Any earlier highlight is cleared before the new one is set; ind −1 only clears it and
		// empties the relation lines.
		d.MyInit();
		d.iClkInd = ind;
		m_clkRel = 0;
		g_bShowLiuGanZhi = false;
		if (ind < 0) { Pan_End(7); return; }
		int g, self = -1;
		String what;
		if (ind < 4) {
			d.bBaZi[ind] = true; g = m_gz[ind]; self = ind; what = ZhuName[ind];
		} else if (ind < 14) {
			int i = ind - 4;
			// Selecting a luck step also switches the transit row to its ten years.
			d.bDaYun[i] = true; g = m_daYun[i]; what = String.format("第%d步大运（%d岁）", i + 1, m_daYunAge + 10 * i);
			Clk_Yun(i);
		} else {
			int k = ind - 14;
			d.bLiuNian[k] = true; d.iLiuNianStep = (short) k; g = d.liuNian[k];
			m_clkAge = m_daYunAge + k;
			// Turns on page 0's transit-year markers except in the minimal layout (colour 6).
			g_bShowLiuGanZhi = m_iColor != 6;
			what = String.format("流年%s年（%d岁）", m_sYear[m_clkAge], m_clkAge);
		}
		// self excludes the natal pillar itself, so a tapped natal pillar is not compared with
		// itself.
		Clk_Relation(g, self);
		// Connecting lines are drawn only when at least one pillar relates.
		d.bDrawLine = m_clkRel != 0;
		Pan_Line("点选：" + what + " " + GzStr(g), 0xFFD00000, m_fs * 0.9f);
		String[] name = { "干合", "冲", "六合", "害", "刑", "三合", "三会", "半合" };
		String[] val = { d.sGanHe, d.sChong, d.sHe, d.sHai, d.sSanXing, d.sSanHe, d.sSanHui, d.sBanSanHe };
		for (int i = 0; i < 8; i++)
			if (val[i].length() > 0) Pan_Line(name[i] + "：" + val[i], 0xFF404040, m_fs * 0.85f);
		if (d.Get_ChongHeLength() == 0) Pan_Line("与命局四柱无刑冲合害", 0xFF404040, m_fs * 0.85f);
		Pan_End(7);
	}

	/** 显示第 i 步大运的流年 */
	private void Clk_Yun(int i)
	{
		m_clk.iDaYunStep = (short) i;
		int a = m_daYunAge + 10 * i;
		m_sLiuLabel = String.format("流年（第%d步大运%s，%d～%d岁）", i + 1, GzStr(m_daYun[i]), a, a + 9);
	}

	/** 干支 g 与命局四柱（除 self）的干合、冲、六合、害、刑、半合、三合、三会 */
	private void Clk_Relation(int g, int self)
	{
		ClickBaZi_Data d = m_clk;
		int s = g % 10, b = g % 12, zhi = 0;
		StringBuilder gh = new StringBuilder(), ch = new StringBuilder(), he = new StringBuilder(), hai = new StringBuilder(),
				xing = new StringBuilder(), ban = new StringBuilder(), sb = new StringBuilder();
		for (int p = 0; p < 4; p++) {
			if (p == self) continue;
			// n records the text length before this pillar, so any growth afterwards marks the
			// pillar in m_clkRel.
			int ps = m_gz[p] % 10, pb = m_gz[p] % 12, n = gh.length() + ch.length() + he.length() + hai.length() + xing.length() + ban.length();
			String at = "（" + ZhuName[p].charAt(0) + "）", zz = Global.DiZhi[b] + Global.DiZhi[pb];
			// Collects the natal branches other than self as a bit mask for the triad checks
			// below.
			zhi |= 1 << pb;
			if (GanHe(s, ps)) gh.append(Global.TianGan[s]).append(Global.TianGan[ps]).append("合").append(Global.WuXingJ[(s % 5 + 2) % 5]).append(at).append(' ');
			if (Chong(b, pb)) ch.append(zz).append("冲").append(at).append(' ');
			if (LiuHe(b, pb)) he.append(zz).append("合").append(at).append(' ');
			if (Hai(b, pb)) hai.append(zz).append("害").append(at).append(' ');
			if (Xing(b, pb)) xing.append(b == pb ? Global.DiZhi[b] + "自" : zz).append("刑").append(at).append(' ');
			// Half triads require one of the two branches to be 1 mod 3 (1, 4, 7 or 10); the
			// element comes from the triad's middle branch, which row 3 of SS_SANHE gives.
			if (SanHe(b, pb) && (b % 3 == 1 || pb % 3 == 1) && b != pb)	// 含子午卯酉
				ban.append(zz).append("半合").append(Wx(ZhiWx(SS_SANHE[3][b % 4]))).append(at).append(' ');
			if (gh.length() + ch.length() + he.length() + hai.length() + xing.length() + ban.length() > n) m_clkRel |= 1 << p;
		}
		// 三合（长生 帝旺 墓）、三会（一方三支）：与另两柱凑成全局
		int h0 = new int[] { 0, 9, 6, 3 }[b % 4], w0 = b / 3 * 3;
		int[] he3 = { h0, (h0 + 4) % 12, (h0 + 8) % 12 }, hui3 = { w0, w0 + 1, w0 + 2 };
		// A full triad replaces any half-triad text, because the half pairs are part of it.
		if (Clk_Full(he3, b, zhi)) {
			sb.append(Global.DiZhi[he3[0]]).append(Global.DiZhi[he3[1]]).append(Global.DiZhi[he3[2]]).append("三合").append(Wx(ZhiWx(SS_SANHE[3][b % 4]))).append("局");
			ban.setLength(0);
		}
		d.sSanHe = sb.toString();
		sb.setLength(0);
		if (Clk_Full(hui3, b, zhi))
			sb.append(Global.DiZhi[w0]).append(Global.DiZhi[w0 + 1]).append(Global.DiZhi[w0 + 2]).append("三会").append(Global.WuXingJ[new int[] { 0, 1, 2, 4 }[b / 3]]).append("局");
		d.sSanHui = sb.toString();
		d.sGanHe = gh.toString().trim();	d.sChong = ch.toString().trim();	d.sHe = he.toString().trim();
		d.sHai = hai.toString().trim();		d.sSanXing = xing.toString().trim();	d.sBanSanHe = ban.toString().trim();
	}

	/** b 与命局的支 zhi（位掩码）凑齐 three；凑齐则把相关的柱记入 m_clkRel */
	private boolean Clk_Full(int[] three, int b, int zhi)
	{
		// Every member other than b must appear among the natal branches.
		for (int z : three) if (z != b && (zhi >> z & 1) == 0) return false;
		for (int p = 0; p < 4; p++)
			for (int z : three) if (z != b && m_gz[p] % 12 == z && (zhi >> z & 1) != 0) m_clkRel |= 1 << p;
		return true;
	}

	// ---- 盘式2：六级行运 ----

	private TYunGridData YunG(int lv)
	{
		TYunGridInfo g = m_yunGrid;
		// Level 0..5 maps to luck, year, month, day, hour and ten-minute grids; YunC keeps the
		// same order.
		return lv == 0 ? g.yun : lv == 1 ? g.year : lv == 2 ? g.month : lv == 3 ? g.day : lv == 4 ? g.hour : g.minute;
	}

	private TYunClickItem YunC(int lv)
	{
		TYunClickData c = m_yunClk;
		return lv == 0 ? c.yun : lv == 1 ? c.year : lv == 2 ? c.month : lv == 3 ? c.day : lv == 4 ? c.hour : c.minute;
	}

	/** 公历 y 年 m 月之节的儒略日（2 月为立春） */
	private double Yun_Jie(int y, int m)
	{
		// Writes into the shared scratch array m_ymd, which Yun_Build also uses, so its value does
		// not survive this call.
		m_yiDate.GetJieQiDate((short) y, (short) m, true, m_ymd);
		return JD(m_ymd);
	}

	/** 选第 lv 级的第 idx 格：流盘时刻不在此格内则移到其起点，重排下面各级 */
	void Yun_Select(int lv, int idx)
	{
		TYunItemData it = YunG(lv).item[idx];
		m_yunClk.iClass = (byte) lv;
		YunC(lv).iPos = (short) idx;
		// The chosen moment is kept if it already lies in the tapped cell; otherwise it moves to
		// the cell's start, and m_liuPan follows it.
		if (m_yunClk.fSelDate < it.fStartDate || m_yunClk.fSelDate >= it.fEndDate) {
			m_yunClk.fSelDate = it.fStartDate;
			// The small offset keeps the start instant from being read back as the end of the
			// previous minute.
			m_yiDate.Julian2Cal(it.fStartDate + 1e-6, m_liuPan);
		}
		// Only the levels below the tapped one are rebuilt; the levels above keep their items and
		// positions.
		Yun_Build(lv + 1);
	}

	/** 从第 from 级起：按上一级选中的格子排出本级，选中含流盘时刻的一格（时刻在外则取首或末） */
	private void Yun_Build(int from)
	{
		for (int lv = from; lv < 6; lv++) {
			TYunGridData g = YunG(lv);
			// Each level is built inside the item selected one level up, so building must go
			// top-down from from.
			TYunItemData up = lv == 0 ? null : YunG(lv - 1).item[YunC(lv - 1).iPos];
			int n = 0;
			if (lv == 0) {
				// Before the first step, an extra item covers ages 1 .. daYunAge − 1 and runs from
				// 立春 of the age-1 year.
				if (m_daYunAge > 1) n = Yun_Item(g, n, 0, m_gz[1], Yun_Jie(m_yunYear, 2), Yun_Jie(m_yunYear + m_daYunAge - 1, 2), 1, m_daYunAge - 1, m_yunYear);
				for (int i = 0; i < m_yunStep; i++) {
					int a = m_daYunAge + 10 * i, y = m_yunYear + a - 1;
					// Each step runs from 立春 of its first year to 立春 ten years later.
					n = Yun_Item(g, n, 0, m_daYun[i], Yun_Jie(y, 2), Yun_Jie(y + 10, 2), a, a + 9, y);
				}
			} else if (lv == 1) {
				// Every year runs from one 立春 to the next; the end of each year becomes the start
				// of the following one.
				double s = Yun_Jie(up.iYear, 2);
				for (int a = up.iStartAge; a <= up.iEndAge; a++) {
					int y = m_yunYear + a - 1;
					double e = Yun_Jie(y + 1, 2);
					n = Yun_Item(g, n, 1, (m_gz[0] + a - 1) % 60, s, e, a, a, y);
					s = e;
				}
			} else if (lv == 2) {	// 寅月起，以节为界；月干按年干起
				double s = up.fStartDate;
				for (int k = 0; k < 12; k++) {
					// Months begin at month 3's term; k + 3 above 12 rolls into months 1 and 2 of
					// the next year, and the last month ends exactly at the year's end.
					double e = k == 11 ? up.fEndDate : Yun_Jie(k + 3 > 12 ? up.iYear + 1 : up.iYear, k + 3 > 12 ? k - 9 : k + 3);
					n = Yun_Item(g, n, 2, GongGz(up.iGanZhi, k + 3), s, e, up.iAge, up.iAge, up.iYear);
					s = e;
				}
			} else if (lv == 3) {	// 每日自前一日23时起
				// Takes the date one hour after the month start, clears the clock, and starts at
				// 23:00 of the day before, so each day spans 23:00 to 23:00.
				m_yiDate.Julian2Cal(up.fStartDate + 1 / 24.0 + 1e-6, m_ymd);
				m_ymd[3] = 0; m_ymd[4] = 0;
				// Stops at the month end or after 35 days, whichever comes first.
				for (double s = JD(m_ymd) - 1 / 24.0; s < up.fEndDate && n < 35; s += 1) {
					// The day pillar is read at 13 hours after the item start, i.e. noon of the
					// day it names.
					m_yiDate.Julian2Cal(s + 13 / 24.0, m_ymd);
					n = Yun_Item(g, n, 3, m_yiDate.GetRiZhu(m_ymd), s, s + 1, up.iAge, up.iAge, up.iYear);
				}
			} else {				// 时：子时起十二个；分：每十分钟一个，干按上一级起（同日起时）
				// Hours take 1/12 day each, and minutes 1/144 day (ten minutes), so the twelve
				// minute items cover exactly the selected two-hour block.
				double len = lv == 4 ? 1 / 12.0 : 1 / 144.0;
				for (int k = 0; k < 12; k++)
					n = Yun_Item(g, n, lv, ShiGz(up.iGanZhi, (k + 1) % 12), up.fStartDate + k * len, up.fStartDate + (k + 1) * len, up.iAge, up.iAge, up.iYear);
			}
			g.iCount = (short) n;
			g.iShowCount = (short) Math.min(n, YUN_SHOW);
			g.bArrow = n > YUN_SHOW;
			TYunClickItem c = YunC(lv);
			int pos = 0;
			// Selects the last item that starts at or before the chosen moment; if the moment is
			// before every item, item 0 stays selected.
			for (int i = 0; i < n; i++) if (m_yunClk.fSelDate >= g.item[i].fStartDate) pos = i;
			c.iPos = (short) pos;
			// Recentres only when the selection is off screen. Example: 35 items, pos 20 gives
			// offset min(16, 27) = 16.
			if (pos < c.iArrowOffset || pos >= c.iArrowOffset + YUN_SHOW) c.iArrowOffset = (short) Math.max(0, Math.min(pos - YUN_SHOW / 2, n - YUN_SHOW));
		}
	}

	private int Yun_Item(TYunGridData g, int n, int lv, int gz, double s, double e, int a0, int a1, int year)
	{
		TYunItemData it = g.item[n];
		it.iClass = (byte) lv;	it.iGanZhi = (short) gz;	it.fStartDate = s;	it.fEndDate = e;
		it.iStartAge = (short) a0;	it.iEndAge = (short) a1;	it.iAge = (short) a0;	it.iYear = year;
		short[] d = it.iGongDate;
		// Day items are labelled at start + 1 hour, i.e. midnight of their own day rather than
		// 23:00 of the day before.
		m_yiDate.Julian2Cal(s + (lv == 3 ? 1 / 24.0 : 0) + 1e-6, d);
		it.cName = lv == 0 ? (a0 < m_daYunAge ? "运前" : PanAge[a0]) : lv == 1 ? String.valueOf(Yr(year))
				: lv == 2 ? d[1] + "/" + d[2] : lv == 3 ? String.valueOf(d[2]) : lv == 4 ? d[3] + "时" : String.format("%d:%02d", d[3], d[4]);
		// Returns the next free slot index, so calls chain as n = Yun_Item(g, n, …).
		return n + 1;
	}

	// ---- 画 ----

	private void Pan_T(Canvas c, Paint p, String s, float x, float base, float size, int color)
	{
		p.setTextSize(size);
		p.setColor(color);
		c.drawText(s, x, base, p);
	}

	private void Pan_TC(Canvas c, Paint p, String s, float cx, float base, float size, int color)
	{
		p.setTextSize(size);
		p.setColor(color);
		c.drawText(s, cx - p.measureText(s) / 2, base, p);
	}

	/** 干支 g 两字居中于 cx，按盘式 1 着色 */
	private void Pan_Gz(Canvas c, Paint p, int g, float cx, float base, float size)
	{
		Pan_TC(c, p, Global.TianGan[g % 10], cx - size / 2, base, size, Pan_Color(1, g, true));
		Pan_TC(c, p, Global.DiZhi[g % 12], cx + size / 2, base, size, Pan_Color(1, g, false));
	}

	/** 行顶 top、行高 h 中字号 size 的文字基线 */
	private float Pan_B(float top, float h, float size) { return top + (h + m_gh * size / m_fs) / 2; }

	private void Pan_Box(Canvas c, Paint p, Rect r, int fill, int line)
	{
		if (fill != 0) { p.setColor(fill); c.drawRect(r, p); }
		if (line != 0) {
			// Resets the style to FILL afterwards, because every other helper expects a filled
			// paint.
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(m_lineWid);
			p.setColor(line);
			c.drawRect(r, p);
			p.setStyle(Paint.Style.FILL);
		}
	}

	private void Pan_Fill(Canvas c, Paint p, float l, float t, float r, float b, int color)
	{
		p.setColor(color);
		c.drawRect(l, t, r, b, p);
	}

	/**
	 * 盘式 st 的着色规则：0 普通（干黑支蓝）、1 五行、2 十神五类（地支取本气）、3 用喜忌仇闲、4 阴阳、
	 * 5 生克（一柱干支同色，按干支相生相克）、6 极简（全黑）
	 */
	int Pan_Color(int st, int g, boolean gan)
	{
		int s = g % 10, b = g % 12, wx = gan ? GanWx(s) : ZhiWx(b);
		switch (st) {
		case 0: return gan ? 0xFF000000 : 0xFF203080;
		case 1: return WxColor[wx];
		// Branches are coloured by the ten god of their main stem (Global.DiBenGan).
		case 2: return GroupColor[ShiShenOf(m_riGan, gan ? s : Global.DiBenGan[b]) / 2];
		case 3: return LevelColor[m_wxLevel[wx]];
		// Odd indices (yang) map to slot 0 and even indices to slot 1.
		case 4: return YinYangColor[1 - (gan ? s : b) % 2];
		// Colour by the branch element's offset from the stem element: 0 same, 1 stem produces
		// branch, 2 stem controls branch, 3 branch controls stem, 4 branch produces stem.
		case 5: return ShengKeColor[(ZhiWx(b) - GanWx(s) + 5) % 5];
		default: return 0xFF000000;
		}
	}

	/** 单独天干（藏干）的颜色 */
	private int Pan_GanColor(int s)
	{
		switch (m_iColor) {
		// Layout 5 colours pillars by stem-branch relation; a lone hidden stem has no partner, so
		// it uses its element colour.
		case 1: case 5: return WxColor[GanWx(s)];
		case 2: return GroupColor[ShiShenOf(m_riGan, s) / 2];
		case 3: return LevelColor[m_wxLevel[GanWx(s)]];
		case 4: return YinYangColor[1 - s % 2];
		default: return 0xFF505050;
		}
	}

	private int Pan_ShenColor(int ss) { return m_iColor == 2 ? GroupColor[ss / 2] : m_iColor == 6 ? 0xFF000000 : 0xFF2050A0; }

	/** 顶栏：盘式切换（m_rBaZiShow），盘式一另有颜色步进（m_rColor：上半减、下半加） */
	private float Pan_Top(Canvas c, Paint p)
	{
		float W = m_W, F = m_fs, h = F * 2;
		// m_topH is what the tap handlers use to ignore the top bar.
		m_topH = (int) h;
		m_rBaZiShow.set((int) (W * 0.36f), (int) (F * 0.2f), (int) (W * 0.72f), (int) (h - F * 0.2f));
		Pan_Box(c, p, m_rBaZiShow, 0xFFE8E8E8, 0xFF909090);
		Pan_TC(c, p, PaiFaName[m_paiFa], m_rBaZiShow.exactCenterX(), Pan_B(0, h, F), F, 0xFF0050A0);
		if (m_paiFa == 0) {
			m_rColor.set(0, 0, (int) (W * 0.32f), (int) h);
			Pan_Box(c, p, m_rColor, 0xFFF4F4F4, 0xFF909090);
			Pan_TC(c, p, PanShiName[m_iColor], m_rColor.exactCenterX() - F * 0.4f, Pan_B(0, h, F), F, m_iColor == 0 || m_iColor == 6 ? 0xFF000000 : WxColor[m_iColor % 5]);
			Pan_TC(c, p, "▲", m_rColor.right - F * 0.6f, Pan_B(0, h / 2, F * 0.6f), F * 0.6f, 0xFF606060);
			Pan_TC(c, p, "▼", m_rColor.right - F * 0.6f, Pan_B(h / 2, h / 2, F * 0.6f), F * 0.6f, 0xFF606060);
		} else m_rColor.setEmpty();
		String sex = m_ming.sex ? "乾造" : "坤造";
		p.setTextSize(F);
		Pan_T(c, p, sex, W - p.measureText(sex) - F * 0.2f, Pan_B(0, h, F), F, 0xFF000000);
		return h;
	}

	/** 出生时间两行 */
	private float Pan_Info(Canvas c, Paint p, float y)
	{
		float s = m_fs * 0.8f, h = s * 1.5f;
		Pan_T(c, p, m_sInfo1, m_fs * 0.3f, Pan_B(y, h, s), s, 0xFF404040);
		Pan_T(c, p, m_sInfo2, m_fs * 0.3f, Pan_B(y + h, h, s), s, 0xFF404040);
		return y + 2 * h;
	}

	/** 五行力量一行（点开 BaZiTuDlg） */
	private float Pan_Wx(Canvas c, Paint p, float y)
	{
		float F = m_fs, h = F * 1.5f, x = F * 0.3f;
		m_rWuXing.set(0, (int) y, m_W, (int) (y + h));
		Pan_Box(c, p, m_rWuXing, 0xFFF0F6FF, 0);
		Pan_T(c, p, "五行力量：", x, Pan_B(y, h, F * 0.85f), F * 0.85f, 0xFF000000);
		// measureText uses the text size set by the preceding Pan_T call.
		x += p.measureText("五行力量：");
		for (int e = 0; e < 5; e++) {
			Pan_T(c, p, m_sWxNum[e], x, Pan_B(y, h, F * 0.85f), F * 0.85f, WxColor[e]);
			x += p.measureText(m_sWxNum[e]) + F * 0.4f;
		}
		Pan_T(c, p, "（点此看图）", x, Pan_B(y, h, F * 0.7f), F * 0.7f, 0xFF808080);
		return y + h;
	}

	/** 盘式 st 的图例 */
	private float Pan_Legend(Canvas c, Paint p, float y, int st)
	{
		// Styles 0 and 6 have no legend, and no space is taken.
		if (st < 1 || st > 5) return y;
		String[] n = st == 1 ? Global.WuXingJ : st == 2 ? Global.ShiShenJ : st == 3 ? Global.XiJiStr : st == 4 ? YinYang : ShengKeName;
		int[] col = st == 1 ? WxColor : st == 2 ? GroupColor : st == 3 ? LevelColor : st == 4 ? YinYangColor : ShengKeColor;
		float s = m_fs * 0.75f, h = s * 1.6f, x = m_fs * 0.3f;
		Pan_T(c, p, "图例：", x, Pan_B(y, h, s), s, 0xFF808080);
		x += p.measureText("图例：");
		for (int i = 0; i < n.length; i++) {
			Pan_T(c, p, n[i], x, Pan_B(y, h, s), s, col[i]);
			x += p.measureText(n[i]) + s;
		}
		return y + h;
	}

	private void Pan_ClkClear()
	{
		for (int i = 0; i < 100; i++) {
			m_clk.rcLiuNian[i].setEmpty();
			// Every rect the page-0 layouts can set is cleared before drawing, so taps never hit
			// something left over from another layout.
			if (i < 10) m_clk.rcDaYun[i].setEmpty();
			if (i < 4) m_clk.rcBaZi[i].setEmpty();
		}
		m_rWuXing.setEmpty();
		m_rYunLabel.setEmpty();
	}

	/** 点选的框（红），与之有刑冲合害的四柱（橙）及连线 */
	private void Pan_ClkDraw(Canvas c, Paint p)
	{
		int ind = m_clk.iClkInd;
		if (ind < 0) return;
		Rect r = ind < 4 ? m_clk.rcBaZi[ind] : ind < 14 ? m_clk.rcDaYun[ind - 4] : m_clk.rcLiuNian[ind - 14];
		// Skips the outline when the selected cell is not on screen now, for example a transit
		// year of another luck step.
		if (r.isEmpty()) return;
		for (int i = 0; i < 4; i++) {
			if ((m_clkRel >> i & 1) == 0) continue;
			Rect q = m_clk.rcBaZi[i];
			Pan_Box(c, p, q, 0, 0xFFFF9900);
			if (m_clk.bDrawLine) {
				p.setStrokeWidth(m_lineWid);
				p.setColor(0x90E00000);
				// Lines run from the top centre of the selected cell to the bottom centre of each
				// related pillar.
				c.drawLine(r.exactCenterX(), r.top, q.exactCenterX(), q.bottom, p);
			}
		}
		Pan_Box(c, p, r, 0, 0xFFE00000);
	}

	/** 第0页 八字盘式一 */
	private float Pan_Draw0(Canvas c, Paint p)
	{
		float W = m_W, F = m_fs, L = F * 1.4f, y = Pan_Top(c, p);
		int st = m_iColor;
		Pan_ClkClear();
		y = Pan_Info(c, p, y);
		// Four equal pillar columns after a label column 2.6 font sizes wide.
		float lw = F * 2.6f, cw = (W - lw) / 4, ls = F * 0.8f, bh = F * 1.9f, bs = F * 1.5f;
		for (int i = 0; i < 4; i++) Pan_TC(c, p, ZhuName[i], lw + cw * (i + 0.5f), Pan_B(y, L, ls), ls, 0xFF808080);
		y += L;
		Pan_T(c, p, "主星", F * 0.3f, Pan_B(y, L, ls), ls, 0xFF808080);
		for (int i = 0; i < 4; i++) Pan_TC(c, p, m_sZhuShen[i], lw + cw * (i + 0.5f), Pan_B(y, L, F), F, i == 2 ? 0xFF000000 : Pan_ShenColor(m_ganShen[i]));
		y += L;
		Pan_T(c, p, "天干", F * 0.3f, Pan_B(y, bh, ls), ls, 0xFF808080);
		Pan_T(c, p, "地支", F * 0.3f, Pan_B(y + bh, bh, ls), ls, 0xFF808080);
		p.setFakeBoldText(true);
		for (int i = 0; i < 4; i++) {
			float cx = lw + cw * (i + 0.5f);
			Pan_TC(c, p, Global.TianGan[m_gz[i] % 10], cx, Pan_B(y, bh, bs), bs, Pan_Color(st, m_gz[i], true));
			Pan_TC(c, p, Global.DiZhi[m_gz[i] % 12], cx, Pan_B(y + bh, bh, bs), bs, Pan_Color(st, m_gz[i], false));
			m_clk.rcBaZi[i].set((int) (lw + cw * i + F * 0.3f), (int) y, (int) (lw + cw * (i + 1) - F * 0.3f), (int) (y + 2 * bh));
		}
		p.setFakeBoldText(false);
		y += 2 * bh;
		if (st != 6) {
			float ch = F * 1.25f, cs = F * 0.85f;
			Pan_T(c, p, "藏干", F * 0.3f, Pan_B(y, ch, ls), ls, 0xFF808080);
			for (int k = 0; k < 3; k++, y += ch)
				for (int i = 0; i < 4; i++)
					if (m_sCang[i][k] != null) Pan_TC(c, p, m_sCang[i][k], lw + cw * (i + 0.5f), Pan_B(y, ch, cs), cs, Pan_GanColor(m_cang[i][k]));
			Pan_T(c, p, "纳音", F * 0.3f, Pan_B(y, L, ls), ls, 0xFF808080);
			for (int i = 0; i < 4; i++) Pan_TC(c, p, m_sNaYin[i], lw + cw * (i + 0.5f), Pan_B(y, L, cs), cs, 0xFF606060);
			y += L;
		}
		// 大运：十神、干、支、起运岁、年
		m_rYunLabel.set(0, (int) y, (int) W, (int) (y + L));
		Pan_Box(c, p, m_rYunLabel, 0xFFF0F6FF, 0);
		Pan_T(c, p, m_sYunLabel, F * 0.3f, Pan_B(y, L, F * 0.85f), F * 0.85f, 0xFF0050A0);
		y += L;
		// Ten cells across, each a tenth of the width, even when fewer steps are drawn; the
		// selected step's cell gets a highlight first.
		float yw = W / 10, sh = F * 1.05f, ss = F * 0.72f, gh = F * 1.45f, gs = F * 1.15f, yh = 3 * sh + 2 * gh;
		int sel = m_clk.iDaYunStep;
		Pan_Fill(c, p, yw * sel, y, yw * (sel + 1), y + yh, 0xFFFFF2C0);
		for (int i = 0; i < m_yunStep; i++) {
			float cx = yw * (i + 0.5f), t = y;
			int g = m_daYun[i], a = m_daYunAge + 10 * i;
			Pan_TC(c, p, ShenJ(ShiShenOf(m_riGan, g % 10)), cx, Pan_B(t, sh, ss), ss, Pan_ShenColor(ShiShenOf(m_riGan, g % 10)));
			Pan_TC(c, p, Global.TianGan[g % 10], cx, Pan_B(t += sh, gh, gs), gs, Pan_Color(st, g, true));
			Pan_TC(c, p, Global.DiZhi[g % 12], cx, Pan_B(t += gh, gh, gs), gs, Pan_Color(st, g, false));
			Pan_TC(c, p, PanAge[a], cx, Pan_B(t += gh, sh, ss), ss, 0xFF606060);
			Pan_TC(c, p, m_sYear[a], cx, Pan_B(t += sh, sh, ss), ss, 0xFF606060);
			m_clk.rcDaYun[i].set((int) (yw * i), (int) y, (int) (yw * (i + 1)), (int) (y + yh));
		}
		y += yh;
		// 所选大运的十年流年（极简盘式不显示）
		if (st != 6) {
			Pan_T(c, p, m_sLiuLabel, F * 0.3f, Pan_B(y, L, F * 0.85f), F * 0.85f, 0xFF0050A0);
			y += L;
			for (int j = 0; j < 10; j++) {
				// Transit years of the selected step are slots 10·sel .. 10·sel + 9 of liuNian;
				// ages past 150 stop the row.
				int k = 10 * sel + j, a = m_daYunAge + k, g = m_clk.liuNian[k];
				float cx = yw * (j + 0.5f), t = y;
				if (a > 150) break;
				Pan_TC(c, p, Global.TianGan[g % 10], cx, Pan_B(t, gh, F), F, Pan_Color(st, g, true));
				Pan_TC(c, p, Global.DiZhi[g % 12], cx, Pan_B(t += gh, gh, F), F, Pan_Color(st, g, false));
				Pan_TC(c, p, PanAge[a], cx, Pan_B(t += gh, sh, ss), ss, 0xFF606060);
				// Each year cell reaches down to the age line, so the whole cell is tappable.
				m_clk.rcLiuNian[k].set((int) (yw * j), (int) y, (int) (yw * (j + 1)), (int) (t + sh));
			}
			// The row height is added even when the loop stopped early, keeping the layout fixed.
			y += 2 * gh + sh;
		}
		y = Pan_Wx(c, p, y);
		y = Pan_Legend(c, p, y, st);
		Pan_ClkDraw(c, p);
		return Pan_Lines(c, p, 7, y);
	}

	/** 第0页 八字盘式二：四柱各一行；左列大运，右列所选大运的流年 */
	private float Pan_Draw1(Canvas c, Paint p)
	{
		float W = m_W, F = m_fs, L = F * 1.4f, y = Pan_Top(c, p), rh = F * 2.1f, bs = F * 1.4f, s = F * 0.82f, x0 = F * 2.4f;
		Pan_ClkClear();
		y = Pan_Info(c, p, y);
		for (int i = 0; i < 4; i++, y += rh) {
			if (i % 2 == 0) Pan_Fill(c, p, 0, y, W, y + rh, 0xFFF6F6F6);
			Pan_T(c, p, ZhuName[i], F * 0.3f, Pan_B(y, rh, s), s, 0xFF808080);
			p.setFakeBoldText(true);
			Pan_Gz(c, p, m_gz[i], x0 + bs, Pan_B(y, rh, bs), bs);
			p.setFakeBoldText(false);
			Pan_T(c, p, m_sZhuShen[i], x0 + bs * 2 + F * 0.5f, Pan_B(y, rh, s), s, 0xFF2050A0);
			Pan_T(c, p, m_sCangJ[i], x0 + bs * 2 + F * 3.2f, Pan_B(y, rh, s), s, 0xFF404040);
			Pan_T(c, p, m_sNaYin[i], W - F * 3.3f, Pan_B(y, rh, s), s, 0xFF606060);
		}
		float hw = W / 2, r2 = F * 1.5f, gs = F * 1.05f, ss = F * 0.7f;
		int sel = m_clk.iDaYunStep;
		m_rYunLabel.set(0, (int) y, (int) hw, (int) (y + L));
		Pan_Box(c, p, m_rYunLabel, 0xFFF0F6FF, 0);
		Pan_T(c, p, "大运（点此看曲线）", F * 0.3f, Pan_B(y, L, s), s, 0xFF0050A0);
		Pan_T(c, p, m_sLiuLabel, hw + F * 0.3f, Pan_B(y, L, s * 0.8f), s * 0.8f, 0xFF0050A0);
		y += L;
		for (int r = 0; r < 10; r++) {
			float t = y + r2 * r, b = Pan_B(t, r2, gs), sb = Pan_B(t, r2, ss);
			if (r < m_yunStep) {
				int g = m_daYun[r], a = m_daYunAge + 10 * r;
				// Only luck rects are set in this layout; year taps are handled by ClickDaYun,
				// which switches steps.
				m_clk.rcDaYun[r].set(0, (int) t, (int) hw, (int) (t + r2));
				if (r == sel) Pan_Box(c, p, m_clk.rcDaYun[r], 0xFFFFF2C0, 0);
				Pan_Gz(c, p, g, F * 1.4f, b, gs);
				Pan_T(c, p, Ten(g % 10), F * 2.8f, sb, ss, 0xFF2050A0);
				Pan_T(c, p, PanAge[a], F * 4.6f, sb, ss, 0xFF606060);
				Pan_T(c, p, m_sYear[a], F * 6.5f, sb, ss, 0xFF606060);
			}
			// The right column lists the ten years of the selected step whether or not the left
			// column has a row here.
			int a = m_daYunAge + 10 * sel + r;
			if (a > 150) continue;
			Pan_Gz(c, p, (m_gz[0] + a - 1) % 60, hw + F * 1.4f, b, gs);
			Pan_T(c, p, Ten((m_gz[0] + a - 1) % 10), hw + F * 2.8f, sb, ss, 0xFF2050A0);
			Pan_T(c, p, m_sYear[a], hw + F * 4.6f, sb, ss, 0xFF606060);
			Pan_T(c, p, PanAge[a], hw + F * 6.5f, sb, ss, 0xFF606060);
		}
		y += r2 * 10;
		p.setColor(0xFFC0C0C0);
		c.drawLine(hw, y - r2 * 10, hw, y, p);
		y = Pan_Wx(c, p, y);
		return Pan_Legend(c, p, y, 1);
	}

	/** 第0页 流日流时盘：流盘时间（点开 LiuDateDlg），六级各一行，所选六柱 */
	private float Pan_Draw2(Canvas c, Paint p)
	{
		float W = m_W, F = m_fs, L = F * 1.4f, y = Pan_Top(c, p);
		Pan_ClkClear();
		Pan_T(c, p, m_sSiZhu, F * 0.3f, Pan_B(y, L, F * 0.9f), F * 0.9f, 0xFF000000);
		y += L;
		short[] d = m_liuPan;
		// The time label is rebuilt only when m_liuPan changed since the last draw.
		if (!Arrays.equals(d, m_liuPanShown)) {
			System.arraycopy(d, 0, m_liuPanShown, 0, 5);
			m_sLiuPan = String.format("流盘：%d年%d月%d日 %d:%02d（点此改时间）", Yr(d[0]), d[1], d[2], d[3], d[4]);
		}
		Rect r = m_yunClk.rcDialog;
		r.set((int) (F * 0.2f), (int) y, (int) (W - F * 0.2f), (int) (y + L * 1.15f));
		Pan_Box(c, p, r, 0xFFFFF4D8, 0xFFC08000);
		Pan_TC(c, p, m_sLiuPan, r.exactCenterX(), Pan_B(y, L * 1.15f, F * 0.9f), F * 0.9f, 0xFFB00000);
		y += L * 1.15f + F * 0.3f;
		float lw = F * 2.4f, aw = F * 0.9f, cw = (W - lw - 2 * aw) / YUN_SHOW, rh = F * 3.3f, gs = F * 1.05f, cs = F * 0.6f;
		// m_lvX0 and m_lvCell are kept for Click_LiuShi, which maps taps with the same geometry.
		m_lvX0 = lw + aw;
		m_lvCell = cw;
		for (int lv = 0; lv < 6; lv++, y += rh) {
			TYunGridData g = YunG(lv);
			TYunClickItem ci = YunC(lv);
			m_rLevel[lv].set(0, (int) y, (int) W, (int) (y + rh));
			if (lv % 2 == 0) Pan_Box(c, p, m_rLevel[lv], 0xFFF6F6F6, 0);
			Pan_T(c, p, LevelName[lv], F * 0.3f, Pan_B(y, rh, F * 0.9f), F * 0.9f, lv == m_yunClk.iClass ? 0xFFD00000 : 0xFF000000);
			if (g.bArrow) {
				Pan_TC(c, p, "◀", lw + aw / 2, Pan_B(y, rh, F * 0.7f), F * 0.7f, ci.iArrowOffset > 0 ? 0xFF0050A0 : 0xFFD0D0D0);
				Pan_TC(c, p, "▶", W - aw / 2, Pan_B(y, rh, F * 0.7f), F * 0.7f, ci.iArrowOffset + YUN_SHOW < g.iCount ? 0xFF0050A0 : 0xFFD0D0D0);
			}
			// Draws at most YUN_SHOW items starting at the scroll offset; the selected one also
			// records its rect in ci.rc.
			for (int j = 0; j < YUN_SHOW && ci.iArrowOffset + j < g.iCount; j++) {
				int idx = ci.iArrowOffset + j, gz = g.item[idx].iGanZhi;
				float cx = m_lvX0 + cw * (j + 0.5f);
				Pan_TC(c, p, Global.TianGan[gz % 10], cx, Pan_B(y + F * 0.15f, F * 1.15f, gs), gs, WxColor[GanWx(gz % 10)]);
				Pan_TC(c, p, Global.DiZhi[gz % 12], cx, Pan_B(y + F * 1.3f, F * 1.15f, gs), gs, WxColor[ZhiWx(gz % 12)]);
				Pan_TC(c, p, g.item[idx].cName, cx, Pan_B(y + F * 2.45f, F * 0.8f, cs), cs, 0xFF707070);
				if (idx == ci.iPos) {
					ci.rc.set((int) (m_lvX0 + cw * j + 2), (int) y + 2, (int) (m_lvX0 + cw * (j + 1) - 2), (int) (y + rh) - 2);
					Pan_Box(c, p, ci.rc, 0, 0xFFE00000);
				}
			}
		}
		// 所选六柱及其十神（干 / 支本气）
		float sw = W / 6, s = F * 0.75f;
		y += F * 0.3f;
		for (int lv = 0; lv < 6; lv++) {
			// Levels with no items are skipped; otherwise the selected item gives this level's
			// pillar.
			if (YunG(lv).iCount == 0) continue;
			int gz = YunG(lv).item[YunC(lv).iPos].iGanZhi;
			float cx = sw * (lv + 0.5f);
			Pan_TC(c, p, LevelName[lv], cx, Pan_B(y, L, s), s, 0xFF808080);
			Pan_Gz(c, p, gz, cx, Pan_B(y + L, L, F), F);
			Pan_TC(c, p, Ten(gz % 10), cx, Pan_B(y + 2 * L, L, s), s, 0xFF2050A0);
			Pan_TC(c, p, Global.ShiShen[ZhiTen(gz % 12)], cx, Pan_B(y + 3 * L, L, s), s, 0xFF2050A0);
		}
		return y + 4 * L;
	}

	/** 文字行（m_pTxt[pg]） */
	private float Pan_Lines(Canvas c, Paint p, int pg, float y)
	{
		String[] t = m_pTxt[pg];
		// A page whose lines were never built draws nothing and returns y unchanged.
		for (int i = 0; t != null && i < t.length; i++) {
			float s = m_pSz[pg][i], h = s * 1.5f;
			Pan_T(c, p, t[i], m_fs * 0.3f, Pan_B(y, h, s), s, m_pCol[pg][i]);
			y += h;
		}
		return y;
	}

	/** 第2页：大运流年表，每行一运十年 */
	private float Pan_YunTable(Canvas c, Paint p)
	{
		float W = m_W, F = m_fs, y = Pan_Lines(c, p, 2, 0) + F * 0.3f, cw = W / 11, gs = F * 0.8f, ys = F * 0.55f, rh = F * 2.2f, gh = rh * 0.58f;
		// Ages before the first step take ceil(pre / 10) extra rows. Example: first step at 13
		// gives pre 12, two rows holding 10 and 2 years.
		int pre = m_daYunAge - 1, rows = (pre + 9) / 10, n = rows + m_yunStep;
		for (int r = 0; r < n; r++) {
			float t = y + rh * r;
			int a0, cnt = 10;
			if (r % 2 == 0) Pan_Fill(c, p, 0, t, W, t + rh, 0xFFF4F4F4);
			if (r < rows) {
				a0 = 1 + 10 * r;
				cnt = Math.min(10, pre - 10 * r);
				Pan_TC(c, p, "运前", cw / 2, Pan_B(t, gh, gs), gs, 0xFF808080);
			} else {
				a0 = m_daYunAge + 10 * (r - rows);
				Pan_Gz(c, p, m_daYun[r - rows], cw / 2, Pan_B(t, gh, gs), gs);
			}
			Pan_TC(c, p, PanAge[a0], cw / 2, Pan_B(t + gh, rh - gh, ys), ys, 0xFF606060);
			for (int j = 0; j < cnt && a0 + j <= 150; j++) {
				int a = a0 + j;
				float cx = cw * (j + 1.5f);
				Pan_Gz(c, p, (m_gz[0] + a - 1) % 60, cx, Pan_B(t, gh, gs), gs);
				Pan_TC(c, p, m_sYear[a], cx, Pan_B(t + gh, rh - gh, ys), ys, 0xFF808080);
			}
		}
		p.setColor(0xFFB0B0B0);
		c.drawLine(cw, y, cw, y + rh * n, p);
		return y + rh * n;
	}

	/** 第3页的条形：五行、十神五类、阴阳 */
	private float Pan_Bars(Canvas c, Paint p, float y)
	{
		String[] title = { "五行力量", "十神力量", "阴阳" };
		float W = m_W, F = m_fs, lw = F * 6.5f, bh = F * 1.3f, s = F * 0.8f;
		for (int i = 0; i < 12; i++) {
			if (i % 5 == 0) { Pan_T(c, p, title[i / 5], F * 0.3f, Pan_B(y, F * 1.6f, F), F, 0xFF000000); y += F * 1.6f; }
			int col = i < 5 ? WxColor[i] : i < 10 ? GroupColor[i - 5] : YinYangColor[11 - i];
			Pan_T(c, p, m_barName[i], F * 0.5f, Pan_B(y, bh, s), s, col);
			// Bar length is the value over its group's maximum, so the largest bar of each group
			// fills the width.
			Pan_Fill(c, p, lw, y + bh * 0.25f, lw + (W - lw - F * 0.5f) * m_barVal[i] / m_barMax[i / 5], y + bh * 0.75f, col);
			y += bh;
		}
		return y;
	}

	/** 第4页：流日曲线下的 年 月 本月 一行 */
	private float Pan_LiuRiBar(Canvas c, Paint p, int wid)
	{
		// The row sits just below a square area of side wid, i.e. under what page 4 draws first.
		float W = m_W, F = m_fs, top = wid + F * 0.6f, h = F * 1.9f;
		int ym = m_liuDate.year * 100 + m_liuDate.month;
		// The year and month labels are rebuilt only when the year/month pair changes.
		if (ym != m_liuYM) {
			m_liuYM = ym;
			m_sLiuY = Yr(m_liuDate.year) + "年";
			m_sLiuM = m_liuDate.month + "月";
		}
		m_yRect.set((int) (W * 0.1f), (int) top, (int) (W * 0.3f), (int) (top + h));
		m_mRect.set((int) (W * 0.475f), (int) top, (int) (W * 0.625f), (int) (top + h));
		m_nowRect.set((int) (W * 0.74f), (int) top, (int) (W * 0.94f), (int) (top + h));
		for (int i = 0; i < 3; i++) {
			Rect r = i == 0 ? m_yRect : i == 1 ? m_mRect : m_nowRect;
			Pan_Box(c, p, r, 0xFFF0F0F0, 0xFF909090);
			Pan_TC(c, p, i == 0 ? m_sLiuY : i == 1 ? m_sLiuM : "本月", r.exactCenterX(), Pan_B(top, h, F), F, i == 2 ? 0xFFB00000 : 0xFF000000);
			if (i == 2) continue;
			Pan_TC(c, p, "◀", r.left - r.width() / 8f, Pan_B(top, h, F * 0.7f), F * 0.7f, 0xFF0050A0);
			Pan_TC(c, p, "▶", r.right + r.width() / 8f, Pan_B(top, h, F * 0.7f), F * 0.7f, 0xFF0050A0);
		}
		return top + h;
	}

	/** 第6页：一步大运的干支、岁数、年份、大运分与十年运势 */
	private float Pan_YunShi(Canvas c, Paint p)
	{
		float W = m_W, F = m_fs, h = F * 2, s = F * 0.85f;
		int i = m_yunShiStep, a0 = m_daYunAge + 10 * i;
		m_yunShiRect.set(0, 0, (int) W, (int) h);
		Pan_Box(c, p, m_yunShiRect, 0xFFEDEDED, 0xFF909090);
		Pan_T(c, p, "◀ 上一运", F * 0.3f, Pan_B(0, h, s), s, i > 0 ? 0xFF0050A0 : 0xFFC0C0C0);
		p.setTextSize(s);
		Pan_T(c, p, "下一运 ▶", W - F * 0.3f - p.measureText("下一运 ▶"), Pan_B(0, h, s), s, i < m_yunStep - 1 ? 0xFF0050A0 : 0xFFC0C0C0);
		Pan_TC(c, p, m_ysTitle, W / 2, Pan_B(0, h, F), F, 0xFF000000);
		float y = h + F * 0.4f, big = F * 2;
		p.setFakeBoldText(true);
		Pan_Gz(c, p, m_daYun[i], F * 0.5f + big, Pan_B(y, F * 3.6f, big), big);
		p.setFakeBoldText(false);
		for (int k = 0; k < 3; k++) Pan_T(c, p, m_ysHead[k], F + big * 2, Pan_B(y + F * 1.2f * k, F * 1.2f, s), s, 0xFF303030);
		y += F * 3.8f;
		// 十年：柱为实际运势，线为流年
		float ch = W * 0.4f, x0 = F * 1.6f, top = y + F * 0.5f, bot = top + ch, cw = (W - x0) / 10, lx = 0, ly = 0;
		p.setColor(0xFFD0D0D0);
		for (int v = 0; v < 3; v++) {
			// Grid lines at scores 0, 50 and 100.
			c.drawLine(x0, bot - ch * v / 2, W, bot - ch * v / 2, p);
			Pan_T(c, p, Axis[v], F * 0.1f, bot - ch * v / 2 + F * 0.25f, F * 0.6f, 0xFF808080);
			p.setColor(0xFFD0D0D0);
		}
		for (int j = 0; j < 10; j++) {
			int a = a0 + j;
			// Scores stop at age 130, so later years are not drawn.
			if (a > 130) break;
			// The bar is the combined score and the dot is the year score, both scaled to the
			// chart height.
			float cx = x0 + cw * (j + 0.5f), z = m_yunQi.Zscore[a - 1], l = bot - ch * m_yunQi.Lnian[a - 1] / 100;
			Pan_Fill(c, p, cx - cw * 0.3f, bot - ch * z / 100, cx + cw * 0.3f, bot, Pan_ScoreColor(z));
			p.setColor(0xFF008A00);
			p.setStrokeWidth(m_lineWid);
			if (j > 0) c.drawLine(lx, ly, cx, l, p);
			c.drawCircle(cx, l, m_lineWid * 2, p);
			lx = cx; ly = l;
			Pan_Gz(c, p, (m_gz[0] + a - 1) % 60, cx, bot + F * 1.1f, F * 0.6f);
			Pan_TC(c, p, PanAge[a], cx, bot + F * 1.9f, F * 0.55f, 0xFF808080);
		}
		y = bot + F * 2.3f;
		Pan_T(c, p, "柱：实际运势　线：流年（100为满分）", F * 0.3f, Pan_B(y, F * 1.2f, F * 0.7f), F * 0.7f, 0xFF808080);
		return Pan_Lines(c, p, 6, y + F * 1.4f);
	}

	private static int Pan_ScoreColor(float z) { return z >= 60 ? 0xFFD81010 : z <= 40 ? 0xFF1060D0 : 0xFF707070; }

	/** 第6页所选大运的文字 */
	private void YunShi_Cache()
	{
		int i = m_yunShiStep, g = m_daYun[i], a0 = m_daYunAge + 10 * i;
		TYunQiInfo q = m_yunQi;
		m_ysTitle = String.format("第%d步大运（共%d步）", i + 1, m_yunStep);
		// Stem and branch of the luck pillar are shown with their ten gods; the branch uses its
		// main stem.
		m_ysHead[0] = "天干" + Ten(g % 10) + "　地支" + Global.ShiShen[ZhiTen(g % 12)];
		m_ysHead[1] = String.format("%d～%d岁　%s～%s年", a0, a0 + 9, m_sYear[Math.min(150, a0)], m_sYear[Math.min(150, a0 + 9)]);
		// Index clamped to 19, the last stored half-step score.
		m_ysHead[2] = String.format("大运分：前五年%d　后五年%d", q.Dyun[Math.min(19, 2 * i)], q.Dyun[Math.min(19, 2 * i + 1)]);
		for (int j = 0; j < 10; j++) {
			int a = a0 + j;
			if (a > 130) break;
			Pan_Line(String.format("%s年 %s %d岁　流年%d　实际运势%d", m_sYear[a], GzStr((m_gz[0] + a - 1) % 60), a, q.Lnian[a - 1], q.Zscore[a - 1]),
					Pan_ScoreColor(q.Zscore[a - 1]), m_fs * 0.85f);
		}
		Pan_End(6);
	}

	// ---- 分析 (analyses) ----

	/** 大运短标题（YunQiDlg 轴下画“X运”，至少 8 项）：排盘后为各步大运干支 */
	public static String[] ExplainTitle_3 = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	public String m_decStr = "";				// 八字综合分析

	/**
	 * ZHU characters are indexed by pillar; SX is in the same branch order as Global.DiZhi, so
	 * SX.charAt(b) is branch b's animal.
	 */
	private static final String ZHU = "年月日时", SX = "猪鼠牛虎兔龙蛇马羊猴鸡狗", JI = "春夏秋冬", WANG5 = "旺相休囚死";
	private static final String[] ZHU_REN = { "祖上长辈", "父母兄弟", "自身配偶", "子女晚辈" };
	private static final String[] CS12 = { "长生", "沐浴", "冠带", "临官", "帝旺", "衰", "病", "死", "墓", "绝", "胎", "养" };
	private static final String[] GE_NAME = { "普通格局（扶抑取用）", "从强格", "从弱格", "化气格" };
	// 十神在岁运中的作用、在命局中的性情（Global.ShiShen 序）
	private static final String[] TEN_YUN = { "同辈助力，也防竞争", "防破财、合伙纠纷", "才艺发挥，心情舒畅", "锋芒外露，防口舌", "有外财、投资之机",
			"收入稳定，勤劳得财", "压力与挑战，亦主权威", "名誉地位，宜守规矩", "偏门学问，防孤独多虑", "得长辈助，利学业文书" };
	private static final String[] TEN_XING = { "自立自强、有主见", "好胜重义、花钱大方", "温和乐观、有口福才艺", "聪明外露、好表现", "慷慨灵活、善经营",
			"勤俭务实、重信用", "果断有魄力、好冒险", "正直守规、重名誉", "敏感多思、好钻研", "仁慈厚道、得人照顾" };
	// 神煞含义（Global.ShenShaStr 序）
	private static final String[] SHA_MEAN = { "刚烈冲动，防伤灾", "人缘佳，异性缘旺", "奔波走动，利外出", "孤高聪慧，近艺术玄学", "衣禄有靠，自食其力",
			"所临之事虚而不实", "刚毅果断，喜火制", "聪明刚强，好胜", "好玄学，有悟性", "有统领掌权之能", "聪明好学，利考试", "逢凶有贵人相助", "防意外破财",
			"防血光、官非", "学业有成", "文才出众", "逢凶化吉，心地善良", "福厚灾少", "性孤，六亲缘薄", "性孤，婚姻欠和", "才华出众，胸襟宽广", "品德清秀，学业可成",
			"暗得福禄", "易受牵连、是非", "防纠缠、官讼", "心机深，防失误", "防耗财", "用钱无度，防败财", "做事难成，少助力", "婚姻多波折", "体弱或婚迟",
			"利婚恋喜事", "喜庆之事多", "多情风流", "防血光", "衣食丰足", "文才好", "暗中得助", "防破损、破财", "防刑伤、官非", "福德护身", "防官非口舌",
			"防是非小人", "一生多福", "守信掌印，利公职", "防困滞", "防困滞", "利医药健康", "富贵，得配偶助", "婚姻易有差错", "逢凶化解" };
	// 五行（水木火土金）：所主、脏腑、行业、方位颜色数字季节、过旺与不足的性情
	private static final String[] WX_ZHU = { "智慧、流通", "仁德、生长", "礼仪、名声", "信用、稳定", "义气、决断" };
	private static final String[] WX_BODY = { "肾、膀胱、耳、骨", "肝、胆、筋、眼", "心、小肠、血脉", "脾、胃、肌肉", "肺、大肠、皮肤、鼻" };
	private static final String[] WX_HANG = { "贸易、物流、水产、旅游、传媒", "文教、出版、林木、医药、服装", "电子、能源、餐饮、演艺、美容",
			"地产、建筑、农业、仓储、中介", "金融、机械、五金、法律、汽车" };
	private static final String[] WX_XUAN = { "北方；黑、蓝色；数字1、6；冬季", "东方；绿、青色；数字3、8；春季", "南方；红、紫色；数字2、7；夏季",
			"中部或本地；黄、棕色；数字5、0；四季末月", "西方；白、金色；数字4、9；秋季" };
	private static final String[] WX_OVER = { "思虑多变", "固执己见", "性急易躁", "保守迟缓", "刚愎好斗" }, WX_LACK = { "欠灵活变通", "少进取心", "少热情主动", "欠稳重踏实", "少决断魄力" };
	private static final String[] GAN_XING = { "温柔细腻，心思缜密", "正直向上，有担当", "柔韧灵活，善于适应", "热情开朗，慷慨大方", "细致温和，内心炽热", "稳重厚道，守信",
			"包容细心，多思虑", "刚毅果断，讲义气", "清秀自尊，重面子", "聪明灵动，胸怀宽广" };
	// 月令格局的含义（按月支本气十神）
	private static final String[] GE_MEAN = { "建禄格：白手自立，宜靠自身", "月刃格：性刚好胜，宜官杀制", "食神格：才艺口福，宜生财", "伤官格：聪明有才，忌见官",
			"偏财格：善经营，利外财", "正财格：勤俭持家，财源稳定", "七杀格：有魄力，宜制化", "正官格：正直守规，利仕途", "偏印格：好钻研，宜偏门技艺", "正印格：仁厚好学，得庇护" };
	// 调候用神：日干（癸甲…壬）按春夏秋冬各取首、次两干
	private static final String[] TIAO = { "庚辛庚辛辛丙丙辛", "丙癸癸庚庚丁丁丙", "丙癸癸丙丙癸丙戊", "壬庚壬庚壬甲甲壬", "甲庚壬甲甲庚甲庚", "丙甲壬甲丙癸丙甲", "丙甲癸丙丙癸丙甲",
			"丁甲壬癸丁甲丁丙", "壬己壬癸壬甲丙壬", "庚辛庚辛甲戊戊丙" };
	private static final String[] JI_QI = { "春季木旺，余寒未尽", "夏季火炎，气候燥热", "秋季金旺，清凉转燥", "冬季水旺，气候寒冷" };
	// 称骨（钱）：农历年按甲子序，月 1..12，日 1..30，时按子丑…亥
	private static final byte[] BONE_Y = { 12, 9, 6, 7, 12, 5, 9, 8, 7, 8, 15, 9, 16, 8, 8, 19, 12, 6, 8, 7, 5, 15, 6, 16, 15, 7, 9, 12, 10, 7, 15, 6, 5, 14, 14, 9,
			7, 7, 9, 12, 8, 7, 13, 5, 14, 5, 9, 17, 5, 7, 12, 8, 8, 6, 19, 6, 8, 16, 10, 6 };
	private static final byte[] BONE_M = { 6, 7, 18, 9, 5, 16, 9, 15, 18, 8, 9, 5 };
	private static final byte[] BONE_D = { 5, 10, 8, 15, 16, 15, 8, 16, 8, 16, 9, 17, 8, 17, 10, 8, 9, 18, 5, 15, 10, 9, 8, 9, 15, 18, 7, 8, 16, 6 };
	private static final byte[] BONE_H = { 16, 6, 7, 10, 9, 16, 10, 8, 8, 9, 6, 6 };
	private static final String[] BONE_MEAN = { "骨轻：早年劳碌，凡事需靠自身打拼", "骨重中下：衣食可足，勤俭方能积蓄", "骨重中等：小康之命，中年后渐入佳境",
			"骨重中上：事业有成，家道兴旺", "骨重上等：福禄丰厚，名利可期" };
	// 小儿关煞：名称、查法（0 月支 1 日干 2 季节 3 年支，按序循环取表）、犯关的生时、含义
	private static final String[][] GUAN = { { "百日关", "0", "辰戌丑未,寅申巳亥,子午卯酉", "百日内防惊风病痛" },
			{ "四柱关", "0", "寅申,丑未,子午,巳亥,辰戌,卯酉", "幼时体弱，忌坐高处、车马" }, { "断桥关", "0", "未,亥,子,寅,卯,申,丑,戌,酉,辰,巳,午", "忌过桥涉水" },
			{ "落井关", "1", "卯,巳,子,申,戌", "防跌落、近井水" }, { "急脚关", "2", "亥子,卯未,寅戌,丑辰", "防跌伤手脚" }, { "浴盆关", "2", "辰,未,戌,丑", "防洗浴受凉、落水" },
			{ "夜啼关", "2", "午,酉,子,卯", "夜多啼哭，易受惊" }, { "将军箭", "2", "辰酉戌,子卯未,寅申巳,亥丑午", "防惊吓、利器之伤" },
			{ "天狗关", "3", "酉,戌,亥,子,丑,寅,卯,辰,巳,午,未,申", "防犬伤、血光" }, { "五鬼关", "3", "卯,辰,巳,午,未,申,酉,戌,亥,子,丑,寅", "防惊吓、夜啼" },
			{ "白虎关", "3", "未,申,酉,戌,亥,子,丑,寅,卯,辰,巳,午", "防伤灾、血光" } };

	/**
	 * There is no year zero in the display: year 0 is shown as −1 and year −1 as −2.
	 */
	private static int Yr(int y) { return y <= 0 ? y - 1 : y; }
	private static boolean Sheng(int a, int b) { return (a + 1) % 5 == b; }	// 五行 a 生 b
	static boolean Ke(int a, int b) { return (a + 2) % 5 == b; }		// 五行 a 克 b
	/** 天干 s 在地支 b 的十二长生序 0..11（阳干顺行，阴干逆行；学堂即长生之支） */
	static int ChangSheng(int s, int b) { return ((s % 2 == 1 ? b - SS_XUETANG[s] : SS_XUETANG[s] - b) + 24) % 12; }
	/** 五行 e 在月令的旺相休囚死 0..4 */
	private int WangXiang(int e)
	{
		int m = ZhiWx(m_gz[1] % 12);
		// Month element m: same gives 0 (旺), m produces e gives 1, e produces m gives 2, e
		// controls m gives 3, and otherwise m controls e, giving 4.
		return e == m ? 0 : Sheng(m, e) ? 1 : Sheng(e, m) ? 2 : Ke(e, m) ? 3 : 4;
	}
	private String Ten(int s) { return Global.ShiShen[ShiShenOf(m_riGan, s)]; }
	private int ZhiTen(int b) { return ShiShenOf(m_riGan, Global.DiBenGan[b]); }
	private float Grp(int i) { return m_ss[2 * i] + m_ss[2 * i + 1]; }
	/**
	 * Returns 1 when all strengths are zero, so percentages never divide by zero.
	 */
	private float Tot() { float t = 0; for (float v : m_wx) t += v; return t > 0 ? t : 1; }
	private int Pct(float v) { return Math.round(100 * v / Tot()); }
	private String Lv(int wx) { return Global.XiJiStr[m_wxLevel[wx]] + "神"; }
	private String Wx(int e) { return Global.WuXingJ[e]; }
	/** 十神 ss 在年、月、时干（及 zhi 时四支本气）出现的次数 */
	private int Cnt(int ss, boolean zhi)
	{
		int n = 0;
		for (int p = 0; p < 4; p++) {
			// Day stem is skipped because it is the day master itself; with zhi, all four
			// branches' main stems count.
			if (p != 2 && m_ganShen[p] == ss) n++;
			if (zhi && ZhiTen(m_gz[p] % 12) == ss) n++;
		}
		return n;
	}
	/** 十神 ss 在天干或任一藏干中出现 */
	private boolean Has(int ss)
	{
		for (int p = 0; p < 4; p++)
			for (int k = 0; k < 3; k++)
				if (m_cangShen[p][k] == ss) return true;
		// Hidden stems are checked first, then the visible stems other than the day's.
		return Cnt(ss, false) > 0;
	}
	private int ZhiCnt(int b) { int n = 0; for (int p = 0; p < 4; p++) if (m_gz[p] % 12 == b) n++; return n; }
	/** 四柱中任一柱带神煞 k */
	private boolean HasSha(int k) { for (int r = 0; r < 4; r++) if (m_shenSha[r][k] != 0) return true; return false; }
	/** 日主之根：藏干中与日主同五行者所在的地支 */
	private String Roots()
	{
		String s = "";
		for (int p = 0; p < 4; p++)
			for (int k = 0; k < 3; k++)
				if (m_cang[p][k] >= 0 && GanWx(m_cang[p][k]) == m_riWx) { s += ZHU.charAt(p) + Global.DiZhi[m_gz[p] % 12]; break; }
		return s;
	}

	/** 小标题：设了 bHtml 时加粗着色，否则用【】 */
	private String Hd(String t)
	{
		// Reads bHtml every time, so a changed setting affects the next text built.
		return Get_UseHtml() ? "<font color=\"#B00000\"><b>" + t + "</b></font>\n" : "【" + t + "】\n";
	}

	/** 解释过滤器：中性/利好/不利与符号取 ShowMoreDlg 的最新值 */
	private MExplainFilter NewF()
	{
		TSetBaZi t = m_set;
		SharedPreferences sp = Prefs();
		// Reads the four filter flags fresh into m_set on every call, so a filter change in the
		// settings applies without re-running the chart.
		t.bPreSymbol = sp.getBoolean("bPreSymbol", true);
		t.bExplain_Neutral = sp.getBoolean("bExplainNeutral", true);
		t.bExplain_Good = sp.getBoolean("bExplainGood", true);
		t.bExplain_Bad = sp.getBoolean("bExplainBad", true);
		MExplainFilter f = new MExplainFilter();
		f.Init(t);
		return f;
	}

	/** 按用喜忌仇闲级别记一句：用喜为利好，忌仇为不利，闲为中性 */
	private static void Judge(MExplainFilter f, int lv, String s)
	{
		// Levels 0-1 (yong, xi) are good, 2-3 (ji, chou) bad, and 4 (xian) neutral.
		if (lv <= 1) f.AddGood(s);
		else if (lv <= 3) f.AddBad(s);
		else f.AddNeutral(s);
	}

	/** 按运势分记一句：60 以上利好，40 以下不利 */
	private static void Score(MExplainFilter f, int sc, String s)
	{
		// 60 and above is good, 40 and below bad; 41 to 59 count as neutral.
		if (sc >= 60) f.AddGood(s + "，顺遂多助");
		else if (sc <= 40) f.AddBad(s + "，阻滞较多，宜守");
		else f.AddNeutral(s + "，平稳");
	}

	/** 岁运一柱的天干、地支十神与用喜忌 */
	private void GzLv(MExplainFilter f, String name, int g)
	{
		int s = g % 10, b = g % 12, ts = ShiShenOf(m_riGan, s), tb = ZhiTen(b);
		Judge(f, m_wxLevel[GanWx(s)], String.format("%s天干%s%s为%s（%s）：%s", name, Global.TianGan[s], Wx(GanWx(s)), Global.ShiShen[ts], Lv(GanWx(s)), TEN_YUN[ts]));
		Judge(f, m_wxLevel[ZhiWx(b)], String.format("%s地支%s%s为%s（%s）：%s", name, Global.DiZhi[b], Wx(ZhiWx(b)), Global.ShiShen[tb], Lv(ZhiWx(b)), TEN_YUN[tb]));
	}

	/** 外来干支 g（岁运流柱）与四柱的伏吟、反吟、合冲刑害 */
	private void Relate(MExplainFilter f, String name, int g)
	{
		int s = g % 10, b = g % 12;
		for (int p = 0; p < 4; p++) {
			int s2 = m_gz[p] % 10, b2 = m_gz[p] % 12;
			String z = String.format("%s与%s柱%s", name, ZHU.charAt(p), GzStr(m_gz[p])), r = ZHU_REN[p];
			// 伏吟 (identical pillar) ends the checks for this pillar, and so does a stem clash with
			// a branch clash below.
			if (g == m_gz[p]) { f.AddBad(z + "伏吟：" + r + "之事多反复"); continue; }
			if (Chong(b, b2) && (Ke(GanWx(s), GanWx(s2)) || Ke(GanWx(s2), GanWx(s)))) { f.AddBad(z + "天克地冲：" + r + "方面变动大"); continue; }
			if (GanHe(s, s2)) f.AddNeutral(z + "天干相合：与" + r + "多往来牵绊");
			if (Chong(b, b2)) f.AddBad(z + "地支相冲：" + r + "方面有变动");
			if (LiuHe(b, b2)) f.AddGood(z + "地支六合：" + r + "和合相助");
			else if (SanHe(b, b2)) f.AddGood(z + "地支半合：" + r + "方面有助力");
			if (Xing(b, b2)) f.AddBad(z + "相刑：防" + r + "方面的口舌伤病");
			if (Hai(b, b2)) f.AddBad(z + "相害：" + r + "方面暗中受损");
		}
	}

	/** 岁运流柱所带神煞，吉神为利好、凶煞为不利（Global.ShenShaClass） */
	private void ShaOn(MExplainFilter f, String name, int g)
	{
		for (int k = 0; k < 51; k++)
			if (IsShenSha(k, g, -1)) AddSha(f, k, String.format("%s逢%s：%s", name, Global.ShenShaStr[k], SHA_MEAN[k]));
	}

	/** 神煞 k 的一句：吉神为利好，凶煞为不利（Global.ShenShaClass） */
	private static void AddSha(MExplainFilter f, int k, String s) { if (Global.ShenShaClass[k] == 0) f.AddGood(s); else f.AddBad(s); }

	/** 四柱 p（0年 1月 2日 3时）所带神煞的名称 */
	private String ShaRow(int p)
	{
		String s = "";
		for (int k = 0; k < 51; k++) if (m_shenSha[SS_ROW[p]][k] != 0) s += Global.ShenShaStr[k] + " ";
		return s.length() > 0 ? s.trim() : "无";
	}

	/** 虚岁 age 所行之运：大运干支，起运前为小运；k[0] 为大运步序 1..，0 为小运 */
	private int YunAt(int age, int[] k)
	{
		// Before the first step the 小运 from the hour pillar is returned and k[0] is 0.
		if (age < m_daYunAge) { k[0] = 0; return (m_gz[3] + age * m_shunNi + 600) % 60; }
		// Step number counts from 1 and can exceed m_yunStep; the pillar is still extended from
		// the month pillar.
		k[0] = (age - m_daYunAge) / 10 + 1;
		return (m_gz[1] + k[0] * m_shunNi + 600) % 60;
	}

	/**
	 * Ages outside 1..130 get a neutral 50.
	 */
	private int ZScore(int age) { return age >= 1 && age <= 130 ? m_yunQi.Zscore[age - 1] : 50; }

	private String WxLine()
	{
		String s = "", que = "";
		for (int e = 0; e < 5; e++) {
			s += String.format("%s%d(%d%%) ", Wx(e), Math.round(m_wx[e]), Pct(m_wx[e]));
			if (m_wx[e] <= 0) que += Wx(e);
		}
		return s + (que.length() > 0 ? "缺" + que : "五行俱全");
	}

	private String YongLine()
	{
		return String.format("用神%s 喜神%s 忌神%s 仇神%s 闲神%s%s", Wx(m_yong[0]), Wx(m_yong[1]), Wx(m_yong[2]), Wx(m_yong[3]), Wx(m_yong[4]), m_bCusYong ? "（人工设定）" : "");
	}

	/** 与地支 b 相合（六合、三合）与相冲的属相 */
	private static String HeSX(int b)
	{
		// Six harmony sums to 3, so (15 − b) % 12 is b's partner: b 1 gives 2. The triad partners
		// are 4 and 8 steps away, and the clash is 6.
		return String.format("宜属%s（六合）、%s、%s（三合）；忌属%s（相冲）", SX.charAt((15 - b) % 12), SX.charAt((b + 4) % 12), SX.charAt((b + 8) % 12), SX.charAt((b + 6) % 12));
	}

	public void SetExplainText(TextView tv) { Make_DecStr(); tv.setText(m_decStr); }

	/** 八字综合分析 m_decStr（纯文本）：SetExplainText 与 SetYong 调用；同时以大运干支作 ExplainTitle_3 */
	void Make_DecStr()
	{
		// Luck titles are refreshed first so YunQiDlg labels match this chart.
		for (int i = 0; i < 10; i++) ExplainTitle_3[i] = GzStr(m_daYun[i]);
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("四柱：%s %s %s %s（%s造）\n", GzStr(m_gz[0]), GzStr(m_gz[1]), GzStr(m_gz[2]), GzStr(m_gz[3]), m_ming.sex ? "乾" : "坤"));
		sb.append(String.format("日主%s%s，生于%s月，%s令；日元%s，%s\n", Global.TianGan[m_riGan], Wx(m_riWx), Global.DiZhi[m_gz[1] % 12],
				WANG5.charAt(WangXiang(m_riWx)), RiYuan[m_riYuanState], GE_NAME[m_geJu]));
		sb.append("五行：").append(WxLine()).append('\n').append(YongLine()).append('\n');
		sb.append(String.format("大运%s行，%d岁（%d年）起运\n", m_shunNi > 0 ? "顺" : "逆", m_daYunAge, Yr(m_yunYear + m_daYunAge - 1)));
		MExplainFilter f = NewF();
		int top = 0;
		// Index of the strongest element; ties keep the lower index.
		for (int e = 1; e < 5; e++) if (m_wx[e] > m_wx[top]) top = e;
		for (int e = 0; e < 5; e++) {
			if (m_wx[e] <= 0) f.AddBad(String.format("命中缺%s：%s方面较弱，宜后天补足", Wx(e), WX_ZHU[e]));
			else if (e == top && Pct(m_wx[e]) >= 35) Judge(f, m_wxLevel[e], String.format("%s最旺（约%d%%），为%s，主%s", Wx(e), Pct(m_wx[e]), Lv(e), WX_ZHU[e]));
		}
		String root = Roots();
		if (root.length() > 0) f.AddGood("日主通根于" + root + "，有根有气");
		else f.AddBad("日主在地支无根，根基较浮");
		boolean tou = false, cang = false;
		for (int p = 0; p < 4; p++) {
			// Visible yong ranks above hidden yong, which ranks above absent.
			if (p != 2 && GanWx(m_gz[p] % 10) == m_yong[0]) tou = true;
			for (int k = 0; k < 3; k++) if (m_cang[p][k] >= 0 && GanWx(m_cang[p][k]) == m_yong[0]) cang = true;
		}
		if (tou) f.AddGood("用神" + Wx(m_yong[0]) + "透出天干，得力有用");
		else if (cang) f.AddNeutral("用神" + Wx(m_yong[0]) + "藏于地支，待岁运引出");
		else f.AddBad("用神" + Wx(m_yong[0]) + "原局不见，需岁运补足");
		for (int i = 0; i < 4; i++)
			for (int j = i + 1; j < 4; j++) {
				int a = m_gz[i] % 12, b = m_gz[j] % 12;
				String z = String.format("%s%s柱%s%s", ZHU.charAt(i), ZHU.charAt(j), Global.DiZhi[a], Global.DiZhi[b]), r = ZHU_REN[i] + "与" + ZHU_REN[j];
				if (GanHe(m_gz[i] % 10, m_gz[j] % 10)) f.AddNeutral(String.format("%s%s柱%s%s干合：%s情谊牵连", ZHU.charAt(i), ZHU.charAt(j), Global.TianGan[m_gz[i] % 10], Global.TianGan[m_gz[j] % 10], r));
				if (Chong(a, b)) f.AddBad(z + "相冲：" + r + "之间多变动");
				if (LiuHe(a, b)) f.AddGood(z + "六合：" + r + "和睦相助");
				if (Xing(a, b)) f.AddBad(z + "相刑：防是非伤病");
				if (Hai(a, b)) f.AddBad(z + "相害：防暗中损耗");
			}
		String ji = "", xiong = "";
		for (int k = 0; k < 51; k++)
			if (HasSha(k)) { if (Global.ShenShaClass[k] == 0) ji += Global.ShenShaStr[k] + " "; else xiong += Global.ShenShaStr[k] + " "; }
		if (ji.length() > 0) f.AddGood("四柱吉神：" + ji.trim());
		if (xiong.length() > 0) f.AddBad("四柱凶煞：" + xiong.trim());
		int age = Get_Now_Age();
		// Current-year line appears only for ages 1..130, where scores exist.
		if (age >= 1 && age <= 130) Score(f, ZScore(age), String.format("今年%d岁，流年%s，运势分%d", age, GzStr((m_gz[0] + age - 1) % 60), ZScore(age)));
		m_decStr = sb.toString() + f.MergeExplain();
	}

	/** 虚岁 age 的流年：流年干支、所行大运（小运），与命局的关系和用喜忌 */
	public String P3_YunQi_Age(int age)
	{
		// Ages below 1 are treated as 1; ages above 130 skip the score line but still get the
		// pillar analysis.
		if (age < 1) age = 1;
		int g = (m_gz[0] + age - 1) % 60, sc = ZScore(age);
		int[] k = new int[1];
		int yun = YunAt(age, k);
		String yn = k[0] == 0 ? "小运" : "大运";
		StringBuilder sb = new StringBuilder(String.format("%d岁（%d年）流年%s，%s%s%s\n", age, Yr(m_yunYear + age - 1), GzStr(g),
				k[0] == 0 ? "" : "第" + k[0] + "步", yn, GzStr(yun)));
		if (k[0] > m_yunStep) sb.append(String.format("（本盘只排%d步大运，此岁之运按顺序推出）\n", m_yunStep));
		if (age <= 130) sb.append(String.format("运势分：流年%d，综合%d（50为平）\n", m_yunQi.Lnian[age - 1], sc));
		MExplainFilter f = NewF();
		GzLv(f, "流年", g);
		GzLv(f, yn, yun);
		// Same pillar, clash or harmony between the year and the running luck is reported in that
		// order of precedence.
		if (g == yun) f.AddBad("岁运并临：流年与" + yn + "同柱，吉凶加倍");
		else if (Chong(g % 12, yun % 12)) f.AddBad("流年冲" + yn + "，运中多变动");
		else if (LiuHe(g % 12, yun % 12)) f.AddGood("流年与" + yn + "六合，运势连贯");
		Relate(f, "流年", g);
		ShaOn(f, "流年", g);
		Score(f, sc, "本年综合运势");
		return sb.toString() + f.MergeExplain();
	}

	/** 第 n 步大运（n=0 为起运前的小运） */
	public String P3_YunQi(int n)
	{
		// n 0 or less describes the period before luck; n past the step count returns an
		// explanation instead of indexing past the scores.
		if (n <= 0) return YunBefore();
		if (n > m_yunStep) return String.format("本盘按设置只排%d步大运，没有第%s步大运。\n（可在设置的大运数量中改为十步）\n", m_yunStep, m_yiDate.NumToHz((short) n));
		int g = m_daYun[n - 1], a0 = m_daYunAge + (n - 1) * 10, d0 = m_yunQi.Dyun[2 * n - 2], d1 = m_yunQi.Dyun[2 * n - 1];
		StringBuilder sb = new StringBuilder(String.format("第%s步大运 %s（%s）：%d～%d岁，%d～%d年\n", m_yiDate.NumToHz((short) n), GzStr(g), NaYin[NaYinIdx(g)], a0, a0 + 9,
				Yr(m_yunYear + a0 - 1), Yr(m_yunYear + a0 + 8)));
		sb.append(String.format("运势分：前五年%d，后五年%d（50为平）\n", d0, d1));
		MExplainFilter f = NewF();
		GzLv(f, "大运", g);
		Relate(f, "大运", g);
		ShaOn(f, "大运", g);
		int best = a0, worst = a0;
		// The best and worst years within the step are found by combined score; ties keep the
		// earliest age.
		for (int a = a0; a < a0 + 10; a++) {
			if (ZScore(a) > ZScore(best)) best = a;
			if (ZScore(a) < ZScore(worst)) worst = a;
		}
		f.AddNeutral(String.format("本运%d岁（%s年）最好，%d岁（%s年）较弱", best, GzStr((m_gz[0] + best - 1) % 60), worst, GzStr((m_gz[0] + worst - 1) % 60)));
		Score(f, (d0 + d1) / 2, "本步大运整体");
		return sb.toString() + f.MergeExplain();
	}

	/** 起运前的小运 */
	private String YunBefore()
	{
		// With the first step at age 1 there are no earlier ages, which also protects the average
		// below from dividing by zero.
		if (m_daYunAge <= 1) return "本命一岁即交大运，没有起运前的小运。\n";
		StringBuilder sb = new StringBuilder(String.format("未交大运前（1～%d岁）行小运，小运从时柱%s%s排：\n", m_daYunAge - 1, GzStr(m_gz[3]), m_shunNi > 0 ? "顺" : "逆"));
		MExplainFilter f = NewF();
		int sum = 0;
		for (int a = 1; a < m_daYunAge; a++) {
			int x = (m_gz[3] + a * m_shunNi + 600) % 60, sc = m_yunQi.Xxian[a - 1];
			sum += sc;
			Score(f, sc, String.format("%d岁小运%s（%s/%s），流年%s，小运分%d", a, GzStr(x), Lv(GanWx(x % 10)), Lv(ZhiWx(x % 12)), GzStr((m_gz[0] + a - 1) % 60), sc));
		}
		Score(f, sum / (m_daYunAge - 1), "起运前整体");
		return sb.toString() + f.MergeExplain();
	}

	/** 交大运前：起运时间、交运之年与小运 */
	public String Show_YunBefore()
	{
		// Splits the fractional start age into years, months and 30-day days. Example: 3.4 gives 3
		// years, 4 months and 24 days.
		int y = (int) m_qiYun, mo = (int) ((m_qiYun - y) * 12), d = Math.round(((m_qiYun - y) * 12 - mo) * 30);
		// Year stem at the first step's age; steps change every ten years, so later steps change
		// in years with this stem and the stem five places away.
		int ys = (m_gz[0] + m_daYunAge - 1) % 10;
		String s = String.format("%s%s，大运%s排\n出生后约%d年%d个月%d天起运，%d年%d月%d日交大运（虚岁%d岁）\n以后逢%s、%s年交脱大运\n\n",
				m_gz[0] % 10 % 2 == 1 ? "阳年" : "阴年", m_ming.sex ? "男" : "女", m_shunNi > 0 ? "顺" : "逆", y, mo, d, Yr(m_info.yunDate[0]), m_info.yunDate[1],
				m_info.yunDate[2], m_daYunAge, Global.TianGan[ys], Global.TianGan[(ys + 5) % 10]);
		return s + YunBefore();
	}

	/** 流日干支（LiuGanZhiDlg）：流年、月、日、时的神煞，bXiJi 时加用喜忌与和命局的关系 */
	public String Liu_ShenSha(short[] d5, boolean bXiJi)
	{
		short[] o = new short[6];
		Get_GongLi_GanZhi(d5, o);
		String[] nm = { "流年", "流月", "流日", "流时" };
		StringBuilder sb = new StringBuilder(String.format("%d年%d月%d日%d时（%d岁）：%s年 %s月 %s日 %s时\n", Yr(d5[0]), d5[1], d5[2], d5[3], o[5] - m_yunYear + 1,
				GzStr(o[0]), GzStr(o[1]), GzStr(o[2]), GzStr(o[3])));
		MExplainFilter f = NewF();
		for (int p = 0; p < 4; p++) {
			String s = "";
			for (int k = 0; k < 51; k++) if (IsShenSha(k, o[p], -1)) s += Global.ShenShaStr[k] + " ";
			sb.append(String.format("%s%s神煞：%s\n", nm[p], GzStr(o[p]), s.length() > 0 ? s.trim() : "无"));
			ShaOn(f, nm[p], o[p]);
			if (bXiJi) { GzLv(f, nm[p], o[p]); Relate(f, nm[p], o[p]); }
		}
		return sb.toString() + f.MergeExplain();
	}

	/** 八字基本盘（HTML）：四柱十神、藏干、纳音、星运、神煞，大运与近年流年 */
	public String Get_0_YunLiuShenSha()
	{
		StringBuilder sb = new StringBuilder(Hd("命主"));
		sb.append(String.format("%s造，公历%d年%d月%d日%d时%d分\n%s\n", (String.valueOf(m_ming.name).trim() + " " + (m_ming.sex ? "乾" : "坤")).trim(), Yr(m_gDate[0]), m_gDate[1], m_gDate[2],
				m_gDate[3], m_gDate[4], m_sNongLi));
		sb.append(Hd("四柱"));
		for (int p = 0; p < 4; p++) {
			int g = m_gz[p], b = g % 12;
			String cang = "";
			for (int k = 0; k < 3; k++) if (m_cang[p][k] >= 0) cang += Global.TianGan[m_cang[p][k]] + ShenJ(m_cangShen[p][k]);
			sb.append(String.format("%s柱 %s %s｜藏%s｜%s｜%s%s\n　神煞：%s\n", ZHU.charAt(p), GzStr(g), p == 2 ? "日主" : Ten(g % 10), cang, NaYin[NaYinIdx(g)],
					CS12[ChangSheng(m_riGan, b)], b == m_riKong[0] || b == m_riKong[1] ? "｜空亡" : "", ShaRow(p)));
		}
		sb.append(String.format("胎元%s 命宫%s 身宫%s 日空%s%s\n", GzStr(m_taiYuan), GzStr(m_mingGong), GzStr(m_shenGong), Global.DiZhi[m_riKong[0]], Global.DiZhi[m_riKong[1]]));
		sb.append(Hd("大运"));
		for (int i = 0; i < m_yunStep; i++) {
			int a = m_daYunAge + i * 10, d = m_daYun[i];
			sb.append(String.format("%d岁 %d年 %s %s/%s %s\n", a, Yr(m_yunYear + a - 1), GzStr(d), ShenJ(ShiShenOf(m_riGan, d % 10)), ShenJ(ZhiTen(d % 12)), NaYin[NaYinIdx(d)]));
		}
		sb.append(Hd("流年"));
		int age = Math.max(1, Get_Now_Age());
		// Lists five transit years starting at the current age, but at least age 1.
		for (int a = age; a < age + 5; a++) {
			int g = (m_gz[0] + a - 1) % 60;
			String s = "";
			for (int k = 0; k < 51; k++) if (IsShenSha(k, g, -1)) s += Global.ShenShaStr[k] + " ";
			sb.append(String.format("%d岁 %d年 %s：%s\n", a, Yr(m_yunYear + a - 1), GzStr(g), s.trim()));
		}
		return sb.toString();
	}

	/** 命局生克制化（bHtml）：五行旺衰，得令得地得势，天干生克，十神制化 */
	public String P_MingJu()
	{
		StringBuilder sb = new StringBuilder(Hd("五行旺衰"));
		for (int e = 0; e < 5; e++)
			sb.append(String.format("%s：%d（%d%%），%s，%s\n", Wx(e), Math.round(m_wx[e]), Pct(m_wx[e]), WANG5.charAt(WangXiang(e)), Lv(e)));
		// Own side is the day element plus the element five steps around the cycle that produces
		// it (offset 4).
		float same = m_wx[m_riWx] + m_wx[(m_riWx + 4) % 5];
		sb.append(String.format("同类（印比）%d，异类（食财官）%d，日元%s\n", Math.round(same), Math.round(Tot() - same), RiYuan[m_riYuanState]));
		sb.append(Hd("得令 得地 得势"));
		MExplainFilter f = NewF();
		String z = String.format("日主%s%s生于%s月，%s", Global.TianGan[m_riGan], Wx(m_riWx), Global.DiZhi[m_gz[1] % 12], WANG5.charAt(WangXiang(m_riWx)));
		if (WangXiang(m_riWx) <= 1) f.AddGood(z + "，得令"); else f.AddBad(z + "，失令");
		String root = Roots();
		if (root.length() > 0) f.AddGood("得地：通根于" + root); else f.AddBad("失地：地支无根");
		int shi = 0;
		// Counts visible stems except the day's that belong to the peer (group 0) or resource
		// (group 4) groups.
		for (int p = 0; p < 4; p++) if (p != 2 && (m_ganShen[p] / 2 == 0 || m_ganShen[p] / 2 == 4)) shi++;
		if (shi > 0) f.AddGood(String.format("得势：天干有%d个比劫、印星相助", shi)); else f.AddBad("失势：天干无比劫、印星相助");
		sb.append(f.MergeExplain()).append(Hd("天干生克"));
		f = NewF();
		for (int p = 0; p < 3; p++) {
			// Compares only neighbouring stems: year-month, month-day and day-hour.
			int a = m_gz[p] % 10, b = m_gz[p + 1] % 10, ea = GanWx(a), eb = GanWx(b);
			String s = String.format("%s干%s%s干%s", ZHU.charAt(p), Global.TianGan[a], ZHU.charAt(p + 1), Global.TianGan[b]);
			if (GanHe(a, b)) f.AddNeutral(s + "相合，彼此牵绊");
			else if (ea == eb) f.AddNeutral(s + "比和，同气相助");
			else if (Sheng(ea, eb) || Sheng(eb, ea)) Judge(f, m_wxLevel[Sheng(ea, eb) ? eb : ea], s + "相生，生助" + Lv(Sheng(ea, eb) ? eb : ea));
			else {
				int k = Ke(ea, eb) ? eb : ea, lv = m_wxLevel[k];
				String t = s + "相克，" + Wx(k) + "受制";
				// Controlling a yong or xi element is bad, controlling ji or chou is good, and
				// controlling xian is neutral.
				if (lv <= 1) f.AddBad(t + "，伤及" + Lv(k)); else if (lv <= 3) f.AddGood(t + "，制住" + Lv(k)); else f.AddNeutral(t);
			}
		}
		sb.append(f.MergeExplain()).append(Hd("十神制化"));
		f = NewF();
		float t = Tot();
		f.AddNeutral(String.format("比劫%d 食伤%d 财星%d 官杀%d 印枭%d", Math.round(Grp(0)), Math.round(Grp(1)), Math.round(Grp(2)), Math.round(Grp(3)), Math.round(Grp(4))));
		// Officer is heavy at 20 % of the total; weak means strength state 2 or lower.
		boolean guanZ = Grp(3) >= t * 0.2f, weak = m_riYuanState <= 2;
		if (guanZ && Grp(4) > 0) f.AddGood("官杀有印星化之，杀印相生，压力化为助力");
		if (guanZ && Grp(1) > 0) f.AddGood("食伤制官杀，能化压力为成就");
		if (guanZ && Grp(4) <= 0 && Grp(1) <= 0 && weak) f.AddBad("官杀重而无制化，身受其克，压力大");
		if (Grp(2) >= t * 0.2f && weak) f.AddBad("财多身弱，富屋贫人，宜比劫印星相扶");
		if (Grp(2) > 0 && Grp(0) >= t * 0.25f) f.AddBad("比劫旺而见财，防争财破财");
		if (Grp(1) > 0 && Grp(2) > 0) f.AddGood("食伤生财，财有来源");
		if (Grp(4) >= t * 0.25f && Grp(2) > 0) f.AddNeutral("印旺见财，财能制印，去其过旺");
		if (m_ss[8] > 0 && m_ss[2] > 0 && m_ss[8] >= m_ss[2]) f.AddBad("偏印夺食，才华口福易受损");
		if (Cnt(3, false) > 0 && Cnt(7, false) > 0) f.AddBad("伤官见官，防口舌官非");
		if (Cnt(6, false) > 0 && Cnt(7, false) > 0) f.AddBad("官杀混杂，主意不定，感情多扰");
		return sb.toString() + f.MergeExplain();
	}

	/** 称骨：农历年、月、日、时辰的骨重（钱）part[0..3]，返回合计（钱） */
	int BoneWeight(int[] part)
	{
		// Lunar year's ganzhi index, moved back one so the table starts with index 1 at slot 0.
		part[0] = BONE_Y[((m_lunar[0] + 897 + 6000) % 60 + 59) % 60];
		// Month and day are clamped into the table range; a leap month uses the table entry of its
		// month number.
		part[1] = BONE_M[Math.max(1, Math.min(12, m_lunar[1])) - 1];
		part[2] = BONE_D[Math.max(1, Math.min(30, m_lunar[2])) - 1];
		// Hour branch 1 becomes slot 0, so the table runs from the first hour.
		part[3] = BONE_H[(m_gz[3] % 12 + 11) % 12];
		return part[0] + part[1] + part[2] + part[3];
	}

	/** 八字重量（bHtml）：称骨 */
	public String P_BzZhong()
	{
		int[] w = new int[4];
		int sum = BoneWeight(w);
		StringBuilder sb = new StringBuilder(Hd("八字称骨"));
		// The total in qian is shown as liang and qian, ten qian to a liang.
		sb.append(String.format("%s\n年%d钱 月%d钱 日%d钱 时%d钱\n合计：%d两%d钱\n", m_sNongLi, w[0], w[1], w[2], w[3], sum / 10, sum % 10));
		MExplainFilter f = NewF();
		// Band = liang − 2, clamped to 0..4, picks the meaning; band 0 is bad, 1 neutral, and the
		// rest good.
		int i = Math.max(0, Math.min(4, sum / 10 - 2));
		if (i == 0) f.AddBad(BONE_MEAN[i]); else if (i == 1) f.AddNeutral(BONE_MEAN[i]); else f.AddGood(BONE_MEAN[i]);
		return sb.toString() + f.MergeExplain() + "（称骨为民间算法，闰月按本月计，仅供参考）\n";
	}

	/** 小儿关煞：按月支、日干、季节、年支查生时所犯之关 */
	public String Duan_GuanSha()
	{
		// (mb + 9) % 12 / 3 gives the same season as IsShenSha: branch 3 is spring (0).
		int mb = m_gz[1] % 12, hb = m_gz[3] % 12, season = (mb + 9) % 12 / 3;
		int[] key = { mb, m_riGan, season, m_gz[0] % 12 };
		String[] kn = { Global.DiZhi[mb] + "月", Global.TianGan[m_riGan] + "日", JI.charAt(season) + "季", Global.DiZhi[m_gz[0] % 12] + "年" };
		StringBuilder sb = new StringBuilder("小儿关煞（多应于十二岁前）：\n");
		MExplainFilter f = NewF();
		String no = "";
		for (String[] g : GUAN) {
			int t = g[1].charAt(0) - '0';
			String[] tab = g[2].split(",");
			// Selects the group by key % group count and tests whether the hour branch character
			// is in it.
			if (tab[key[t] % tab.length].contains(Global.DiZhi[hb])) f.AddBad(String.format("犯%s（%s%s时）：%s", g[0], kn[t], Global.DiZhi[hb], g[3]));
			else no += g[0] + " ";
		}
		if (no.length() > 0) f.AddNeutral("未犯：" + no.trim());
		return sb.toString() + f.MergeExplain();
	}

	/** 吉神凶煞：四柱各柱神煞及含义 */
	public String Get_ShenSha()
	{
		StringBuilder sb = new StringBuilder();
		for (int p = 0; p < 4; p++) sb.append(String.format("%s柱%s：%s\n", ZHU.charAt(p), GzStr(m_gz[p]), ShaRow(p)));
		MExplainFilter f = NewF();
		for (int k = 0; k < 51; k++) {
			String at = "";
			// Collects the pillar characters carrying star k, through SS_ROW.
			for (int p = 0; p < 4; p++) if (m_shenSha[SS_ROW[p]][k] != 0) at += ZHU.charAt(p);
			if (at.length() > 0) AddSha(f, k, String.format("%s（%s）：%s", Global.ShenShaStr[k], at, SHA_MEAN[k]));
		}
		return sb.toString() + f.MergeExplain();
	}

	/** 有利选择（bHtml）：用喜神的方位颜色数字季节、行业与属相，忌神宜避 */
	public String P2_XuanZe()
	{
		StringBuilder sb = new StringBuilder(Hd("有利选择"));
		MExplainFilter f = NewF();
		for (int k = 0; k < 3; k++) {
			int e = m_yong[k];
			String s = String.format("%s神%s：%s；行业：%s", Global.XiJiStr[k], Wx(e), WX_XUAN[e], WX_HANG[e]);
			// yong and xi are things to seek, and ji is to be avoided.
			if (k < 2) f.AddGood("宜取" + s); else f.AddBad("宜避" + s);
		}
		f.AddNeutral("合作、婚配属相：" + HeSX(m_gz[0] % 12));
		return sb.toString() + f.MergeExplain();
	}

	/** 三命通会论断（HTML）：月令格局与日时的古格 */
	public String Get_2_SanMing()
	{
		int rs = m_riGan, rb = m_gz[2] % 12, hs = m_gz[3] % 10, hb = m_gz[3] % 12, mb = m_gz[1] % 12, d = m_gz[2];
		StringBuilder sb = new StringBuilder(Hd("三命论断"));
		sb.append(String.format("%s日%s时，生于%s月\n", GzStr(d), GzStr(m_gz[3]), Global.DiZhi[mb]));
		MExplainFilter f = NewF();
		f.AddNeutral(String.format("%s日生于%s月，月令%s，取%s", Global.TianGan[rs], Global.DiZhi[mb], Global.ShiShen[ZhiTen(mb)], GE_MEAN[ZhiTen(mb)]));
		int ht = m_ganShen[3];
		f.AddNeutral(String.format("时上%s：%s", Global.ShiShen[ht], TEN_YUN[ht]));
		// Each pair is a day stem index and a day branch index to match.
		int[][] gui = { { 4, 10 }, { 4, 0 }, { 0, 4 }, { 0, 6 } }, de = { { 1, 3 }, { 3, 5 }, { 5, 5 }, { 7, 5 }, { 9, 11 } }, ren = { { 3, 7 }, { 5, 7 }, { 9, 1 } };
		for (int[] x : gui) if (rs == x[0] && rb == x[1]) f.AddGood("日贵格：日坐天乙贵人，人品清贵");
		for (int[] x : de) if (rs == x[0] && rb == x[1]) f.AddGood("日德格：心性慈善，福寿双全，忌冲破");
		for (int[] x : ren) if (rs == x[0] && rb == x[1]) f.AddBad("日刃：性急刚烈，防伤灾");
		// Row 0 is the day pillar and row 2 the hour pillar, per SS_ROW.
		if (m_shenSha[0][7] != 0) f.AddNeutral("魁罡日：聪明果断，性刚好胜，忌财官");
		if (m_shenSha[0][6] != 0 || m_shenSha[2][6] != 0) f.AddNeutral("金神入命：刚毅有为，喜火制");
		if (rs == 8 && hs == 5 && hb == 1) f.AddGood("六阴朝阳：辛日戊子时，聪明清贵");
		if (rs == 2 && hs == 3 && hb == 1) f.AddGood("六乙鼠贵：乙日丙子时，暗得贵人");
		if (d == 1 && m_gz[3] == 1) f.AddGood("子遥巳格：甲子日甲子时，遥合得贵");
		if ((d == 38 || d == 50) && ZhiCnt(2) >= 2) f.AddGood("丑遥巳格：辛丑、癸丑日丑多，遥合得官");
		if (d == 29) f.AddGood("壬骑龙背：壬辰日，" + (ZhiCnt(5) >= 2 ? "辰多主贵" : "寅多主富"));
		if (rs == 7 && (rb == 9 || rb == 1 || rb == 5) && ZhiCnt(9) > 0 && ZhiCnt(1) > 0 && ZhiCnt(5) > 0) f.AddGood("井栏叉格：庚日申子辰全，利功名");
		if ((d == 37 || d == 49) && ZhiCnt(1) >= 2 && ZhiCnt(7) == 0) f.AddGood("飞天禄马：子多无午，暗冲得禄");
		if (rs == 0 && m_gz[3] == 51) f.AddGood("刑合格：癸日甲寅时，刑出官星");
		if (ChangSheng(rs, hb) == 3) f.AddGood("归禄格：日禄归时，自立得福，忌官星冲破");
		if (m_shenSha[0][22] != 0 || m_shenSha[2][22] != 0) f.AddGood("拱禄格：日时夹拱禄神，暗中得福");
		if (HasSha(20)) f.AddGood("天干三奇：才华出众，胸襟宽广");
		int s0 = m_gz[0] % 10;
		if (s0 == m_gz[1] % 10 && s0 == rs && s0 == hs) f.AddGood("天元一气：四干相同，志专气纯");
		if (ZhiCnt(m_gz[0] % 12) == 4) f.AddNeutral("地支一气：四支相同，气势专一");
		else if (s0 == m_gz[1] % 10 && rs == hs && s0 != rs) f.AddGood("两干不杂：干气清纯，主富贵");
		if (ht == 6 && Cnt(6, false) == 1) f.AddNeutral("时上一位贵：七杀独透时干，有制则贵");
		if (ht == 4 && Cnt(0, false) + Cnt(1, false) == 0) f.AddGood("时上偏财：不见比劫，晚年得财");
		return sb.toString() + f.MergeExplain();
	}

	/** 调候用神（HTML）：日干按月令季节所需之干，看原局有无 */
	public String P_BaoJian()
	{
		int mb = m_gz[1] % 12, season = (mb + 9) % 12 / 3, rs = m_riGan;
		String tg = "癸甲乙丙丁戊己庚辛壬";
		StringBuilder sb = new StringBuilder(Hd("调候用神"));
		sb.append(String.format("%s日生于%s月：%s\n", Global.TianGan[rs], Global.DiZhi[mb], JI_QI[season]));
		MExplainFilter f = NewF();
		for (int i = 0; i < 2; i++) {
			// The season picks a pair in the eight-stem string; tg converts the character back to
			// a stem index.
			int s = tg.indexOf(TIAO[rs].charAt(season * 2 + i));
			String t = String.format("调候%s取%s%s", i == 0 ? "首" : "次", Global.TianGan[s], Wx(GanWx(s)));
			String at = "", in = "";
			for (int p = 0; p < 4; p++) {
				if (p != 2 && m_gz[p] % 10 == s) at += ZHU.charAt(p);
				// The first matching hidden stem per pillar is enough to name its branch.
				for (int k = 0; k < 3; k++) if (m_cang[p][k] == s) { in += Global.DiZhi[m_gz[p] % 12]; break; }
			}
			if (at.length() > 0) f.AddGood(t + "，透于" + at + "干，调候得力");
			else if (in.length() > 0) f.AddNeutral(t + "，藏于" + in + "支，稍得其用，待岁运引出");
			else {
				boolean same = false;
				// When the stem itself is missing, a visible stem of the same element counts as a
				// partial substitute.
				for (int p = 0; p < 4; p++) if (p != 2 && GanWx(m_gz[p] % 10) == GanWx(s)) same = true;
				if (same) f.AddNeutral(t + "，原局不见，有同属" + Wx(GanWx(s)) + "之干可代");
				else f.AddBad(t + "，原局不见，需岁运补足");
			}
		}
		if (season == 3 && m_wx[2] < Tot() * 0.1f) f.AddBad("命局偏寒，火少，气血欠暖");
		if (season == 1 && m_wx[0] < Tot() * 0.1f) f.AddBad("命局偏燥，水少，宜润");
		int s = tg.indexOf(TIAO[rs].charAt(season * 2));
		f.AddNeutral(String.format("调候首选%s与扶抑用神%s%s", Wx(GanWx(s)), Wx(m_yong[0]), GanWx(s) == m_yong[0] ? "一致，用神更确" : "不同，宜两者兼顾"));
		return sb.toString() + f.MergeExplain();
	}

	/** 十神定位论断（HTML）：各宫位十神的含义与用喜忌 */
	public String P_ShiShen()
	{
		String[] pos = { "年干（祖上、早年）", "年支（祖业根基）", "月干（父母兄弟、青年）", "月支（事业门户）", "日支（配偶、中年）", "时干（子女、晚年事业）", "时支（晚年归宿）" };
		StringBuilder sb = new StringBuilder(Hd("十神定位"));
		MExplainFilter f = NewF();
		// Seven positions map to pillars through pz; the digit string marks which positions read
		// the branch (1) rather than the stem (0).
		int[] pz = { 0, 0, 1, 1, 2, 3, 3 };
		for (int i = 0; i < 7; i++) {
			int p = pz[i], g = m_gz[p];
			boolean zhi = "0101101".charAt(i) == '1';
			// Branches use their main stem's ten god and element, stems their own.
			int e = zhi ? ZhiWx(g % 12) : GanWx(g % 10), ss = zhi ? ZhiTen(g % 12) : m_ganShen[p];
			Judge(f, m_wxLevel[e], String.format("%s%s%s（%s）：%s", pos[i], zhi ? Global.DiZhi[g % 12] : Global.TianGan[g % 10], Global.ShiShen[ss], Lv(e), TEN_XING[ss]));
		}
		int top = 0;
		for (int i = 1; i < 10; i++) if (m_ss[i] > m_ss[top]) top = i;
		f.AddNeutral("十神以" + Global.ShiShen[top] + "最旺：" + TEN_XING[top]);
		for (int i = 0; i < 5; i++) if (Grp(i) <= 0) f.AddBad("原局无" + Global.ShiShenJ[i] + "，其所主之事需岁运补足");
		return sb.toString() + f.MergeExplain();
	}

	/** 命宫寓意（HTML）：命宫、身宫、胎元的干支、十神、用喜忌与神煞 */
	public String P_MingGong()
	{
		String[] mgWx = { "智慧灵活，宜动中求", "仁厚上进，宜文教", "热情好名，宜表现", "厚重守信，宜积累", "果决重义，宜专业" };
		StringBuilder sb = new StringBuilder(Hd("命宫"));
		int g = m_mingGong, b = g % 12;
		sb.append(String.format("命宫%s（%s），宫在%s，属%s\n身宫%s（%s），胎元%s（%s）\n", GzStr(g), NaYin[NaYinIdx(g)], Global.DiZhi[b], SX.charAt(b), GzStr(m_shenGong),
				NaYin[NaYinIdx(m_shenGong)], GzStr(m_taiYuan), NaYin[NaYinIdx(m_taiYuan)]));
		MExplainFilter f = NewF();
		Judge(f, m_wxLevel[ZhiWx(b)], String.format("命宫%s%s，为%s：%s", Global.DiZhi[b], Wx(ZhiWx(b)), Lv(ZhiWx(b)), mgWx[ZhiWx(b)]));
		int ts = ShiShenOf(m_riGan, g % 10);
		Judge(f, m_wxLevel[GanWx(g % 10)], String.format("命宫天干%s为%s：%s", Global.TianGan[g % 10], Global.ShiShen[ts], TEN_XING[ts]));
		int shenB = m_shenGong % 12;
		Judge(f, m_wxLevel[ZhiWx(shenB)], String.format("身宫%s%s，为%s：后天%s", Global.DiZhi[shenB], Wx(ZhiWx(shenB)), Lv(ZhiWx(shenB)), mgWx[ZhiWx(shenB)]));
		Relate(f, "命宫", g);
		ShaOn(f, "命宫", g);
		return sb.toString() + f.MergeExplain();
	}

	/** 性格特征（HTML） */
	public String P2_XingGe()
	{
		StringBuilder sb = new StringBuilder(Hd("性格特征"));
		MExplainFilter f = NewF();
		f.AddNeutral(String.format("日主%s%s：%s", Global.TianGan[m_riGan], Wx(m_riWx), GAN_XING[m_riGan]));
		String[] st = { "日元弱：随和谦让，依赖心稍重", "日元中和：进退有度，能屈能伸", "日元强：主见强、自信，也易固执" };
		f.AddNeutral(st[m_riYuanState <= 1 ? 0 : m_riYuanState >= 5 ? 2 : 1]);
		int a = 0, b = 1;
		for (int i = 0; i < 10; i++) if (m_ss[i] > m_ss[a]) a = i;
		// b starts at 1 so it differs from a; if a is 1 it starts at 0 instead, then takes the
		// strongest god other than a.
		if (a == b) b = 0;
		for (int i = 0; i < 10; i++) if (i != a && m_ss[i] > m_ss[b]) b = i;
		Judge(f, m_wxLevel[(m_riWx + a / 2) % 5], Global.ShiShen[a] + "最旺：" + TEN_XING[a]);
		Judge(f, m_wxLevel[(m_riWx + b / 2) % 5], Global.ShiShen[b] + "次之：" + TEN_XING[b]);
		for (int e = 0; e < 5; e++) {
			if (Pct(m_wx[e]) >= 35) f.AddBad(String.format("%s过旺（%d%%）：%s", Wx(e), Pct(m_wx[e]), WX_OVER[e]));
			else if (Pct(m_wx[e]) <= 5) f.AddBad(String.format("%s不足：%s", Wx(e), WX_LACK[e]));
		}
		if (HasSha(3)) f.AddNeutral("命带华盖：" + SHA_MEAN[3]);
		if (HasSha(7)) f.AddNeutral("命带魁罡：" + SHA_MEAN[7]);
		return sb.toString() + f.MergeExplain();
	}

	/** 职业财运（HTML） */
	public String P2_ZhiCai()
	{
		StringBuilder sb = new StringBuilder(Hd("职业"));
		MExplainFilter f = NewF();
		f.AddGood(String.format("用神%s：宜%s", Wx(m_yong[0]), WX_HANG[m_yong[0]]));
		f.AddGood(String.format("喜神%s：亦宜%s", Wx(m_yong[1]), WX_HANG[m_yong[1]]));
		f.AddBad(String.format("忌神%s：少从事%s", Wx(m_yong[2]), WX_HANG[m_yong[2]]));
		String[] job = { "比劫旺：宜自主创业、体能竞技，合伙需明账", "食伤旺：宜技术、艺术、自由职业", "财星旺：宜经商理财", "官杀旺：宜公职、管理", "印星旺：宜文教、研究、顾问" };
		int top = 0;
		for (int i = 1; i < 5; i++) if (Grp(i) > Grp(top)) top = i;
		f.AddNeutral(job[top]);
		sb.append(f.MergeExplain()).append(Hd("财运"));
		f = NewF();
		float t = Tot(), cai = Grp(2);
		boolean weak = m_riYuanState <= 2;
		if (cai <= 0) f.AddNeutral("原局无明显财星，重精神轻物质，财多靠岁运");
		else if (!weak) f.AddGood("身强能任财，敢于求财，财来有力");
		else if (cai >= t * 0.2f) f.AddBad("财多身弱，宜合作求财，勿贪大");
		else f.AddNeutral("财星不旺，宜稳健理财");
		if (cai > 0 && Grp(0) >= t * 0.25f) f.AddBad("比劫重，防合伙分财、借贷难还");
		if (cai > 0 && Grp(1) > 0) f.AddGood("食伤生财，凭技艺口才得财");
		if (Cnt(4, false) + Cnt(5, false) > 0) f.AddNeutral("财星透干，财路明显");
		// Wealth is two steps after the day element; ku maps that element to its storage branch.
		int caiWx = (m_riWx + 2) % 5, ku = new int[] { 5, 8, 11, 5, 2 }[caiWx];	// 水土库辰、木库未、火库戌、金库丑
		if (ZhiCnt(ku) > 0) f.AddGood("命有财库" + Global.DiZhi[ku] + "，善于积蓄");
		String good = YunWith(caiWx);
		if (good.length() > 0) f.AddGood("财运较旺的大运：" + good);
		return sb.toString() + f.MergeExplain();
	}

	/** 功名官运（HTML） */
	public String P2_GongGuan()
	{
		StringBuilder sb = new StringBuilder(Hd("功名官运"));
		MExplainFilter f = NewF();
		float t = Tot(), guan = Grp(3), yin = Grp(4);
		f.AddNeutral(String.format("官杀%d（%d%%），印星%d（%d%%）", Math.round(guan), Pct(guan), Math.round(yin), Pct(yin)));
		if (guan <= 0) f.AddNeutral("原局无官杀，宜技术、自由职业，或待官运");
		if (m_ss[7] > 0 && m_ss[9] > 0) f.AddGood("官印相生：利考试、升迁，得上司提携");
		if (m_ss[6] > 0 && yin > 0) f.AddGood("杀印相生：能担重任，宜掌权");
		if (m_ss[6] > 0 && m_ss[2] > 0) f.AddGood("食神制杀：化压力为功名");
		if (Cnt(3, false) > 0 && Cnt(7, false) > 0) f.AddBad("伤官见官：防与上司不和、口舌是非");
		if (Cnt(6, false) > 0 && Cnt(7, false) > 0) f.AddBad("官杀混杂：职务多变，去留不定");
		if (guan >= t * 0.3f && m_riYuanState <= 2 && yin <= 0) f.AddBad("身弱官杀重而无印化，压力大");
		Judge(f, m_wxLevel[(m_riWx + 3) % 5], "官杀五行" + Wx((m_riWx + 3) % 5) + "为" + Lv((m_riWx + 3) % 5));
		// Scholarly and noble stars checked on the officer page.
		int[] ks = { 10, 14, 15, 9, 44, 11 };
		for (int k : ks) if (HasSha(k)) f.AddGood("命带" + Global.ShenShaStr[k] + "：" + SHA_MEAN[k]);
		String good = YunWith((m_riWx + 3) % 5);
		if (good.length() > 0) f.AddGood("官运较佳的大运：" + good);
		return sb.toString() + f.MergeExplain();
	}

	/** 五行 e 为用喜时，干或支属 e 的各步大运（“岁数干支”，空格分隔） */
	private String YunWith(int e)
	{
		String s = "";
		for (int i = 0; i < m_yunStep; i++) {
			int d = m_daYun[i];
			// A step qualifies when its stem or branch has element e and e is yong or xi.
			if ((GanWx(d % 10) == e || ZhiWx(d % 12) == e) && m_wxLevel[e] <= 1) s += (m_daYunAge + i * 10) + "岁" + GzStr(d) + " ";
		}
		return s.trim();
	}

	/** 婚姻择偶（HTML）：配偶星、配偶宫、桃花等神煞、相合属相与利婚之年 */
	public String P2_HunYun()
	{
		StringBuilder sb = new StringBuilder(Hd("婚姻择偶"));
		MExplainFilter f = NewF();
		boolean man = m_ming.sex;
		// For the male flag the spouse stars are the wealth gods 5 and 4, otherwise the officer
		// gods 7 and 6; db is the spouse palace (day branch).
		int zheng = man ? 5 : 7, pian = zheng - 1, db = m_gz[2] % 12;
		String star = man ? "妻星（财）" : "夫星（官）";
		int nz = Cnt(zheng, true), np = Cnt(pian, true);
		// Order matters: absent, then mixed, then three or more, then clean.
		if (!Has(zheng) && !Has(pian)) f.AddBad(star + "不现：婚缘来得较迟，宜晚婚");
		else if (nz > 0 && np > 0) f.AddBad(star + "正偏混杂：感情易多波折");
		else if (nz + np >= 3) f.AddBad(star + "过多：选择多，感情易不专");
		else f.AddGood(star + "清纯：婚姻较稳");
		int e = (m_riWx + zheng / 2) % 5;
		Judge(f, m_wxLevel[e], star + Wx(e) + "为" + Lv(e) + (m_wxLevel[e] <= 1 ? "：配偶多助力" : m_wxLevel[e] <= 3 ? "：宜多包容" : "：助力一般"));
		Judge(f, m_wxLevel[ZhiWx(db)], String.format("配偶宫（日支）%s为%s，属%s", Global.DiZhi[db], Global.ShiShen[ZhiTen(db)], Lv(ZhiWx(db))));
		for (int p = 0; p < 4; p++) {
			if (p == 2) continue;
			int b = m_gz[p] % 12;
			String z = "日支" + Global.DiZhi[db] + "与" + ZHU.charAt(p) + "支" + Global.DiZhi[b];
			if (Chong(db, b)) f.AddBad(z + "相冲：夫妻易聚少离多");
			if (LiuHe(db, b)) f.AddGood(z + "六合：夫妻和合");
			if (Xing(db, b)) f.AddBad(z + "相刑：婚内易争执");
			if (Hai(db, b)) f.AddBad(z + "相害：感情暗生嫌隙");
		}
		int[] ks = { 1, 31, 32, 33, 18, 19, 29, 49 };
		for (int k : ks)
			if (HasSha(k)) AddSha(f, k, "命带" + Global.ShenShaStr[k] + "：" + SHA_MEAN[k]);
		f.AddNeutral("婚配属相：" + HeSX(m_gz[0] % 12));
		String yrs = "";
		// Scans ages 18 to 45 and stops after six matches.
		for (int a = 18, n = 0; a <= 45 && n < 6; a++) {
			int g = (m_gz[0] + a - 1) % 60;
			// A year counts when it harmonises with the day branch or carries star 31 or 32 as a
			// transit pillar.
			if (LiuHe(g % 12, db) || IsShenSha(31, g, -1) || IsShenSha(32, g, -1)) { yrs += a + "岁" + GzStr(g) + " "; n++; }
		}
		if (yrs.length() > 0) f.AddGood("利婚之年（合日支或逢红鸾天喜）：" + yrs.trim());
		return sb.toString() + f.MergeExplain();
	}

	/** 祖业遗产（HTML）：年柱的十神与用喜忌 */
	public String P2_ZuYe()
	{
		StringBuilder sb = new StringBuilder(Hd("祖业遗产"));
		int g = m_gz[0], s = g % 10, b = g % 12;
		sb.append(String.format("年柱%s（%s）为祖上宫\n", GzStr(g), NaYin[NaYinIdx(g)]));
		MExplainFilter f = NewF();
		String[] zu = { "比劫在年：祖业需与兄弟分享，宜自立", "食伤在年：祖上有技艺，早年聪明", "财星在年：祖上有产业，早年家境较好", "官杀在年：出身门第清白，家教严",
				"印星在年：祖上有荫庇，早年得长辈照顾" };
		Judge(f, m_wxLevel[GanWx(s)], "年干" + Global.TianGan[s] + Global.ShiShen[m_ganShen[0]] + "（" + Lv(GanWx(s)) + "）：" + zu[m_ganShen[0] / 2]);
		Judge(f, m_wxLevel[ZhiWx(b)], "年支" + Global.DiZhi[b] + Global.ShiShen[ZhiTen(b)] + "（" + Lv(ZhiWx(b)) + "）：" + zu[ZhiTen(b) / 2]);
		if (Chong(b, m_gz[1] % 12)) f.AddBad("年月相冲：早年离祖，家业难守");
		if (Chong(b, m_gz[2] % 12)) f.AddBad("年日相冲：与祖上缘薄，宜自创家业");
		if (b == m_riKong[0] || b == m_riKong[1]) f.AddBad("年支空亡：祖业难靠");
		if (m_wxLevel[GanWx(s)] <= 1 && m_wxLevel[ZhiWx(b)] <= 1) f.AddGood("年柱干支皆为用喜：可得祖业遗产之助");
		return sb.toString() + f.MergeExplain();
	}

	/** 家庭子女（HTML）：六亲星与宫位 */
	public String P2_JiaTing()
	{
		StringBuilder sb = new StringBuilder(Hd("家庭六亲"));
		MExplainFilter f = NewF();
		boolean man = m_ming.sex;
		String[] nm = { "父亲（偏财）", "母亲（正印）", "兄弟姐妹（比劫）", man ? "子女（官杀）" : "子女（食伤）" };
		int[] ss = { 4, 9, 0, man ? 6 : 2 };
		for (int i = 0; i < 4; i++) {
			int e = (m_riWx + ss[i] / 2) % 5;
			// Father and mother use a single god's strength; siblings and children use the whole
			// group.
			float pw = i >= 2 ? Grp(ss[i] / 2) : m_ss[ss[i]];
			String s = String.format("%s：%s，力量%d，为%s", nm[i], Wx(e), Math.round(pw), Lv(e));
			// Siblings and children also check the partner god (index + 1) before calling the star
			// absent.
			if (!Has(ss[i]) && (i < 2 || !Has(ss[i] + 1))) f.AddBad(s + "，原局不见，缘分较薄");
			else Judge(f, m_wxLevel[e], s + (m_wxLevel[e] <= 1 ? "，得力融洽" : m_wxLevel[e] <= 3 ? "，相处多磨合" : "，关系平常"));
		}
		int hs = m_gz[3] % 10, hb = m_gz[3] % 12;
		Judge(f, m_wxLevel[GanWx(hs)], String.format("子女宫（时柱）%s，时干%s为%s", GzStr(m_gz[3]), Global.ShiShen[m_ganShen[3]], Lv(GanWx(hs))));
		if (Chong(hb, m_gz[2] % 12)) f.AddBad("日时相冲：与子女聚少离多");
		if (Chong(m_gz[0] % 12, m_gz[1] % 12)) f.AddBad("年月相冲：父母宫受冲，早年家中多变");
		if (LiuHe(hb, m_gz[2] % 12)) f.AddGood("日时六合：家庭和睦，子女亲近");
		return sb.toString() + f.MergeExplain();
	}

	/** 体质健康（HTML）：五行偏枯对应脏腑 */
	public String P2_TiZhi()
	{
		StringBuilder sb = new StringBuilder(Hd("体质健康"));
		MExplainFilter f = NewF();
		f.AddNeutral(m_riYuanState >= 4 ? "日元偏强：体质较强健，注意过劳" : m_riYuanState <= 2 ? "日元偏弱：体质稍弱，宜养护" : "日元中和：体质平稳");
		for (int e = 0; e < 5; e++) {
			int pc = Pct(m_wx[e]);
			if (pc <= 8) f.AddBad(String.format("%s弱（%d%%）：注意%s", Wx(e), pc, WX_BODY[e]));
			else if (pc >= 35) f.AddBad(String.format("%s过旺（%d%%）：%s易有实症，且克%s，注意%s", Wx(e), pc, WX_BODY[e], Wx((e + 2) % 5), WX_BODY[(e + 2) % 5]));
		}
		f.AddBad(String.format("忌神%s：%s旺之年多注意%s", Wx(m_yong[2]), Wx(m_yong[2]), WX_BODY[m_yong[2]]));
		if (m_wx[2] < m_wx[0] / 3) f.AddNeutral("命局偏寒：宜保暖，少寒凉");
		else if (m_wx[0] < m_wx[2] / 3) f.AddNeutral("命局偏燥：宜滋润，少辛辣");
		if (HasSha(0)) f.AddBad("命带羊刃：防外伤、手术");
		return sb.toString() + f.MergeExplain();
	}

	/** 金口直断（HTML）：简明规则速断 */
	public String P_ZaDuan()
	{
		StringBuilder sb = new StringBuilder(Hd("金口直断"));
		MExplainFilter f = NewF();
		String[] chong = { "年月相冲：早年离家，与父母缘薄", "年日相冲：与祖上长辈不合", "年时相冲：少年与晚景落差大", "月日相冲：与兄弟不和，婚后宜与父母分住",
				"月时相冲：事业与子女难两全", "日时相冲：与子女聚少离多" };
		for (int i = 0, n = 0; i < 4; i++)
			for (int j = i + 1; j < 4; j++, n++) if (Chong(m_gz[i] % 12, m_gz[j] % 12)) f.AddBad(chong[n]);
		if (Cnt(0, true) + Cnt(1, true) >= 3) f.AddBad("比劫多：朋友多，竞争也多，钱财易散");
		if (Cnt(8, true) + Cnt(9, true) >= 3) f.AddNeutral("印多：依赖心重，宜独立");
		if (Cnt(2, false) == 1 && Cnt(8, false) == 0) f.AddGood("食神独透：有口福、有才华");
		if (Cnt(7, false) == 1 && Cnt(6, false) + Cnt(3, false) == 0) f.AddGood("正官独透：名誉好，为人正派");
		if (Cnt(3, false) > 0 && Cnt(7, false) > 0) f.AddBad("伤官见官：防口舌官非");
		if (m_ss[8] > 0 && m_ss[2] > 0 && m_ss[8] >= m_ss[2]) f.AddBad("枭神夺食：做事易半途而废");
		if (Grp(2) >= Tot() * 0.3f && m_riYuanState <= 2) f.AddBad("财多身弱：赚钱辛苦，财来财去");
		int yang = 0;
		// Odd stem and branch indices are yang, so eight means every character is yang and zero
		// means none.
		for (int p = 0; p < 4; p++) yang += (m_gz[p] % 10) % 2 + (m_gz[p] % 12) % 2;
		if (yang == 8) f.AddNeutral("四柱纯阳：性刚急，行动快");
		if (yang == 0) f.AddNeutral("四柱纯阴：性柔内敛，心思深");
		if (ZhiCnt(3) > 0 && ZhiCnt(6) > 0 && ZhiCnt(9) > 0) f.AddBad("寅巳申三刑俱全：防官非伤灾");
		if (ZhiCnt(2) > 0 && ZhiCnt(11) > 0 && ZhiCnt(8) > 0) f.AddBad("丑戌未三刑俱全：防官非伤灾");
		for (int r = 0; r < 4; r++)	// 三合局：亥卯未、申子辰、巳酉丑、寅午戌（支%4 相同）
			if (ZhiCnt(r) > 0 && ZhiCnt(r + 4) > 0 && ZhiCnt(r + 8) > 0) {
				int w = ZhiWx(SS_SANHE[3][r]);	// 将星即三合局中神
				Judge(f, m_wxLevel[w], "地支三合" + Wx(w) + "局：" + Wx(w) + "气专旺，为" + Lv(w));
			}
		for (int p = 0; p < 4; p++)
			if (p != 2 && GanWx(m_gz[p] % 10) == m_yong[0] || ZhiWx(m_gz[p] % 12) == m_yong[0]) f.AddGood("用神在" + ZHU.charAt(p) + "柱：" + "早年青年中年晚年".substring(p * 2, p * 2 + 2) + "得力");
		if (ZhiWx(m_gz[1] % 12) == m_yong[2]) f.AddBad("忌神当令：做事多费力，宜借岁运之势");
		if (Roots().length() == 0) f.AddBad("日主无根：根基浮，宜稳中求进");
		int db = m_gz[2] % 12;
		if (m_gz[0] % 12 == m_riKong[0] || m_gz[0] % 12 == m_riKong[1]) f.AddBad("年支空亡：早年少依靠");
		if (m_gz[3] % 12 == m_riKong[0] || m_gz[3] % 12 == m_riKong[1]) f.AddBad("时支空亡：子女缘薄，晚年宜自立");
		if (ChangSheng(m_riGan, db) == 4) f.AddNeutral("日坐帝旺：自我意识强");
		return sb.toString() + f.MergeExplain();
	}

	/** 年月日时断：四柱各管一段人生，按干支的用喜忌断 */
	public String DateDuanMing()
	{
		String[] ph = { "年柱（1～16岁，祖业童年）", "月柱（17～32岁，父母兄弟、青年）", "日柱（33～48岁，自身配偶、中年）", "时柱（49岁后，子女晚年）" };
		String[] vd = { "顺遂多助", "吉凶参半", "平稳", "多劳少助" };
		StringBuilder sb = new StringBuilder(String.format("属%s，生于%s季%s月，%s日%s时\n", SX.charAt(m_gz[0] % 12), JI.charAt((m_gz[1] % 12 + 9) % 12 / 3), Global.DiZhi[m_gz[1] % 12],
				GzStr(m_gz[2]), Global.DiZhi[m_gz[3] % 12]));
		MExplainFilter f = NewF();
		for (int p = 0; p < 4; p++) {
			// The day pillar's stem is judged by the day element's level, the same as its own
			// stem.
			int ls = p == 2 ? m_wxLevel[m_riWx] : m_wxLevel[GanWx(m_gz[p] % 10)], lb = m_wxLevel[ZhiWx(m_gz[p] % 12)];
			// Each character scores +1 for yong or xi, −1 for ji or chou and 0 for xian. Sum > 0
			// is good, < 0 bad; 0 with non-zero parts is mixed, and 0 with both neutral is plain.
			int gs = ls <= 1 ? 1 : ls <= 3 ? -1 : 0, gb = lb <= 1 ? 1 : lb <= 3 ? -1 : 0, v = gs + gb;
			String s = String.format("%s%s：干%s、支%s，%s", ph[p], GzStr(m_gz[p]), Global.XiJiStr[ls], Global.XiJiStr[lb], vd[v > 0 ? 0 : v < 0 ? 3 : gs != 0 ? 1 : 2]);
			if (v > 0) f.AddGood(s); else if (v < 0) f.AddBad(s); else f.AddNeutral(s);
		}
		return sb.toString() + f.MergeExplain();
	}

	/** 李氏四柱量化：天干每字100分，地支本气60、余气共40（单气100），按月令旺相休囚死乘1.2 1.1 1.0 0.9 0.8 */
	public String Cal_LiHongCheng()
	{
		float[] k = { 1.2f, 1.1f, 1.0f, 0.9f, 0.8f }, v = new float[5];
		StringBuilder sb = new StringBuilder("李氏量化：天干每字100分；地支本气60分，余气共40分（单气100分）；按月令旺相休囚死乘1.2、1.1、1.0、0.9、0.8\n");
		for (int p = 0; p < 4; p++) {
			int s = m_gz[p] % 10, b = m_gz[p] % 12, ben = Global.DiBenGan[b], n = 0;
			// n counts the hidden stems other than the main one; they share 40 points, the main
			// stem takes 60, or 100 when it is alone.
			for (int j = 0; j < 3; j++) if (m_cang[p][j] >= 0 && m_cang[p][j] != ben) n++;
			float vs = 100 * k[WangXiang(GanWx(s))];
			v[GanWx(s)] += vs;
			String cs = "";
			for (int j = 0; j < 3; j++) {
				int c = m_cang[p][j];
				if (c < 0) continue;
				// Example: main stem plus two others, before the season factor, gives 60, 20 and
				// 20.
				float x = (c == ben ? (n == 0 ? 100 : 60) : 40f / n) * k[WangXiang(GanWx(c))];
				v[GanWx(c)] += x;
				cs += String.format(" %s%.0f", Global.TianGan[c], x);
			}
			sb.append(String.format("%s柱 %s%.0f ｜%s\n", ZHU.charAt(p), Global.TianGan[s], vs, cs));
		}
		return sb.toString() + QuanLine(v);
	}

	/** 五行分数行与同类异类、身强弱 */
	private String QuanLine(float[] v)
	{
		float t = 0;
		for (float x : v) t += x;
		if (t <= 0) t = 1;
		String s = "";
		for (int e = 0; e < 5; e++) s += String.format("%s%.0f(%.0f%%) ", Wx(e), v[e], 100 * v[e] / t);
		float same = v[m_riWx] + v[(m_riWx + 4) % 5];
		// Strong when the own side reaches half the total.
		return String.format("%s\n同类%.0f（%.0f%%），异类%.0f，%s\n", s.trim(), same, 100 * same / t, t - same, same * 2 >= t ? "日主偏旺" : "日主偏弱");
	}

	/** 其他四柱量化：字数法、本程序的位置加权法、加月令系数 */
	public String Cal_Other()
	{
		float[] c = new float[5], w = new float[5], k = { 1.5f, 1.2f, 1.0f, 0.8f, 0.6f };
		// Every stem and branch counts one for its element; branches use DiZhiwxJ.
		for (int p = 0; p < 4; p++) { c[GanWx(m_gz[p] % 10)]++; c[ZhiWx(m_gz[p] % 12)]++; }
		for (int e = 0; e < 5; e++) w[e] = m_wx[e] * k[WangXiang(e)];
		return "【字数法】八字各按本气五行计1个\n" + QuanLine(c) + "【位置加权法】天干10分，藏干按本中余气分，月令加倍\n" + QuanLine(m_wx)
				+ "【月令系数法】再乘旺1.5 相1.2 休1.0 囚0.8 死0.6\n" + QuanLine(w);
	}

	/** 一柱论命：日柱的坐下十神、十二长生、纳音与日柱神煞 */
	public String YiZhuDuan()
	{
		String[] zuo = { "坐比劫：身有根，自立，配偶个性强", "坐食伤：聪明有才，配偶温和多艺", "坐财：勤俭得财，配偶贤能", "坐官杀：自律上进，配偶有能力",
				"坐印：得庇荫，配偶体贴" };
		String[] cs = { "根基好，少大灾", "多情善变", "好面子，渐有成", "自立有成", "刚强主见重", "保守稳健", "体弱多虑", "固执少变通", "善积蓄，内敛", "起伏多变动",
				"心性未定，多新机", "得人照顾，安逸" };
		int d = m_gz[2], b = d % 12, t = ZhiTen(b), c = ChangSheng(m_riGan, b);
		StringBuilder sb = new StringBuilder(String.format("日柱%s，纳音%s\n", GzStr(d), NaYin[NaYinIdx(d)]));
		MExplainFilter f = NewF();
		Judge(f, m_wxLevel[ZhiWx(b)], String.format("%s坐%s（%s）：%s", Global.TianGan[m_riGan], Global.DiZhi[b], Global.ShiShen[t], zuo[t / 2]));
		String s = String.format("日干在%s为%s：%s", Global.DiZhi[b], CS12[c], cs[c]);
		// Each of the 12 phase characters is G (good), B (bad) or N (neutral); Add3 turns G into 1
		// (good) and B into 4 (bad).
		char q = "GNGGGNBBNBNG".charAt(c);	// 长生冠带临官帝旺养为吉，病死绝为凶
		Add3(f, q == 'G' ? 1 : q == 'B' ? 4 : 0, s);
		int nw = NaYinWx(d);
		// The day stem's relation to its NaYin element, named from the NaYin element's side.
		f.AddNeutral(String.format("纳音%s属%s，%s日干%s", NaYin[NaYinIdx(d)], Wx(nw), nw == m_riWx ? "同" : Sheng(nw, m_riWx) ? "生" : Sheng(m_riWx, nw) ? "泄" : Ke(nw, m_riWx) ? "克" : "耗",
				Global.TianGan[m_riGan]));
		for (int k = 0; k < 51; k++)
			if (m_shenSha[0][k] != 0) AddSha(f, k, "日柱带" + Global.ShenShaStr[k] + "：" + SHA_MEAN[k]);
		return sb.toString() + f.MergeExplain();
	}

	/** 鬼谷子两头钳：年柱（头）与时柱（尾）的干、支、纳音关系 */
	public String Duan_GuiGuZi()
	{
		String[] gan = { "首尾同气：一生少大起落", "首尾相合：晚景和顺", "头生尾：福泽及子孙", "尾生头：子孙孝顺，晚年得养", "头克尾：子女缘较薄", "尾克头：少年辛苦，晚辈强势" };
		int y = m_gz[0], h = m_gz[3], ys = y % 10, hs = h % 10, yb = y % 12, hb = h % 12;
		StringBuilder sb = new StringBuilder(String.format("头（年柱）%s %s，尾（时柱）%s %s\n", GzStr(y), NaYin[NaYinIdx(y)], GzStr(h), NaYin[NaYinIdx(h)]));
		MExplainFilter f = NewF();
		// A stem combination is category 1; otherwise Rel5 gives 0 or 2-5, which index gan
		// directly.
		int r = GanHe(ys, hs) ? 1 : Rel5(GanWx(ys), GanWx(hs));
		Add3(f, r, "天干" + Global.TianGan[ys] + Global.TianGan[hs] + "，" + gan[r]);
		if (yb == hb) f.AddNeutral("地支同为" + Global.DiZhi[yb] + "：首尾一致，性情始终如一");
		else if (Chong(yb, hb)) f.AddBad("地支" + Global.DiZhi[yb] + Global.DiZhi[hb] + "相冲：一生变动多，晚年宜静");
		else if (LiuHe(yb, hb) || SanHe(yb, hb)) f.AddGood("地支" + Global.DiZhi[yb] + Global.DiZhi[hb] + "相合：善始善终");
		else if (Xing(yb, hb)) f.AddBad("地支" + Global.DiZhi[yb] + Global.DiZhi[hb] + "相刑：防口舌是非");
		else if (Hai(yb, hb)) f.AddBad("地支" + Global.DiZhi[yb] + Global.DiZhi[hb] + "相害：亲缘有损");
		else f.AddNeutral("地支" + Global.DiZhi[yb] + Global.DiZhi[hb] + "无冲合：首尾各自为政");
		r = Rel5(NaYinWx(y), NaYinWx(h));
		Add3(f, r, "纳音" + Wx(NaYinWx(y)) + Wx(NaYinWx(h)) + "，" + gan[r]);
		return sb.toString() + f.MergeExplain();
	}

	/** 五行 a（头）与 b（尾）：0 同 2 a生b 3 b生a 4 a克b 5 b克a */
	private static int Rel5(int a, int b) { return a == b ? 0 : Sheng(a, b) ? 2 : Sheng(b, a) ? 3 : Ke(a, b) ? 4 : 5; }
	/**
	 * 0 is neutral, 1-3 good (combine or produce), and 4-5 bad (control).
	 */
	private static void Add3(MExplainFilter f, int r, String s) { if (r == 0) f.AddNeutral(s); else if (r <= 3) f.AddGood(s); else f.AddBad(s); }
}
