package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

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
	public String m_errMsg = "";				// Run / Set_LiuPan_Date 出错信息
	public MYiDateEx m_yiDate = new MYiDateEx();	// 历法
	public TLiuRiDate m_liuDate = new TLiuRiDate();	// 第4页流日的年月
	public Gong12 m_12Gong;						// 第5页十二宫

	Activity m_act;								// 所属 Activity（读设置、开对话框）
	TSetBaZi m_set = new TSetBaZi();			// "xa_bazi" 设置，每次 Run 重读
	int m_fontSize = Global.G_DefFontSize;		// 盘面字号 px（"fontsize"）
	boolean m_bHtml = true;						// "bHtml"
	int m_paiFa;								// 第0页盘式 0..2（初值 baZiPai）

	TMlInfo m_ming = new TMlInfo();				// 输入的出生资料（副本）
	short[] m_gDate = new short[5];				// 输入的公历出生时间（农历已转公历，未校正）
	short[] m_solar = new short[5];				// 校正后（地方时/真太阳时/夏令时）的公历出生时间，排盘用
	short[] m_lunar = new short[5];				// 农历出生日期 Y,M,D,h,m
	boolean m_lunarRun;							// 农历闰月
	String m_sNongLi = "";						// 农历出生日期文字
	TBaZiInfo m_info = new TBaZiInfo();			// 排盘结果：Gz, wuXingJ, shiShenJ, yyScore, tai/ming/shen, iRiKong, shenSha, iShunNi, daYunAge, YunYear, wsYong, naYin, tian[]/di[]
	short[] m_gz = m_info.Gz;					// 四柱干支 0..59：年 月 日 时
	int m_riGan;								// 日干 0..9
	int m_riWx;									// 日干五行 0..4（水木火土金）
	byte[][] m_cang = new byte[4][3];			// 各柱地支藏干（按 iCangGan 排列），-1 为无
	byte[] m_ganShen = new byte[4];				// 各柱天干十神 0..9（日干为比肩）
	byte[][] m_cangShen = new byte[4][3];		// 各柱藏干十神，-1 为无
	float[] m_wx = new float[5];				// 五行力量（水木火土金）
	float[] m_ss = new float[10];				// 十神力量（ShiShen 顺序）
	int m_riYuanState;							// 日元状态 0..6（RiYuan）
	TCustomBaZiInfo m_cus = new TCustomBaZiInfo();	// 当前用神资料（计算值或 SetYong 的设定）
	boolean m_bCusYong;							// 用神为人工设定
	byte[] m_yong = new byte[5];				// 用喜忌仇闲各自的五行 0..4
	byte[] m_wxLevel = new byte[5];				// 各五行（水木火土金）的用喜忌仇闲级别 0..4
	int m_geJu;									// 格局：0 普通（扶抑），1 从强，2 从弱（从格）
	int m_taiYuan, m_mingGong, m_shenGong;		// 胎元、命宫、身宫 干支 0..59
	int[] m_riKong = new int[2];				// 日空两支 0..11
	byte[][] m_shenSha = m_info.shenSha;		// 神煞 [4][51]：0日 1月 2时 3年，列按 Global.ShenShaStr
	int m_shunNi = 1;							// 大运 1顺 -1逆
	float m_qiYun;								// 起运周岁（年，带小数）
	int m_daYunAge = 1;							// 第一步大运虚岁
	int m_yunStep = 8;							// 大运步数 8/9/10
	short[] m_daYun = new short[10];			// 大运干支
	int m_yunYear;								// 1岁（出生干支年）的公历年
	TYunQiInfo m_yunQi = new TYunQiInfo();		// 运势分数 0..100
	TGong12Input m_g12In = new TGong12Input();	// 十二宫输入
	int m_12GongAge = 1;						// 十二宫流年岁数 1..150
	short[] m_liuPan = new short[5];			// 流盘时间（第0页盘式2）

	/** 纳音（甲子乙丑起，每两柱一项；索引 ((g+59)%60)/2） */
	public static final String[] NaYin = { "海中金", "炉中火", "大林木", "路旁土", "剑锋金", "山头火", "涧下水", "城头土", "白蜡金", "杨柳木",
			"泉中水", "屋上土", "霹雳火", "松柏木", "长流水", "砂石金", "山下火", "平地木", "壁上土", "金箔金", "覆灯火", "天河水", "大驿土", "钗钏金",
			"桑柘木", "大溪水", "沙中土", "天上火", "石榴木", "大海水" };
	// 地支藏干（天干序号，按地支 亥子丑…戌）：口诀法、本中余气、本中余气2（寅巳申不取戊）；余中本气为本中余气倒序
	private static final String[] CANG_KJ = { "91", "0", "086", "135", "2", "250", "735", "46", "264", "795", "8", "845" };
	private static final String[] CANG_BZY = { "91", "0", "680", "135", "2", "502", "375", "46", "624", "795", "8", "548" };
	private static final String[] CANG_BZY2 = { "91", "0", "680", "13", "2", "502", "37", "46", "624", "79", "8", "548" };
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
	private static final int[] SS_TIANYI = { 0x50, 0x104, 0x202, 0x401, 0x401, 0x104, 0x202, 0x104, 0x88, 0x50 },
			SS_FUXING = { 0x14, 0x0A, 0x14, 0x0A, 0x001, 0x200, 0x100, 0x80, 0x40, 0x20 },
			SS_TAIJI = { 0x240, 0x82, 0x410, 0x924, 0x9 };	// 按天干五行
	// 按三合局（地支%4：亥卯未、申子辰、巳酉丑、寅午戌）得地支：桃花 驿马 华盖 将星 劫煞 灾煞 亡神
	private static final byte[][] SS_SANHE = { { 1, 10, 7, 4 }, { 6, 3, 0, 9 }, { 8, 5, 2, 11 }, { 4, 1, 10, 7 }, { 9, 6, 3, 0 }, { 10, 7, 4, 1 }, { 3, 0, 9, 6 } };
	private static final byte[] SS_SANHE_K = { 1, 2, 3, 9, 12, 13, 25 };
	// 按月令：天德（<10 天干，>=10 为地支+10，按月支 亥子丑…戌）、月德 月德合（按三合局）、飞廉（按地支）
	private static final byte[] SS_TIANDE = { 2, 16, 7, 4, 19, 9, 8, 10, 1, 0, 13, 3 }, SS_YUEDE = { 1, 9, 7, 3 }, SS_YUEDEHE = { 6, 4, 2, 8 },
			SS_FEILIAN = { 2, 9, 10, 11, 6, 7, 8, 3, 4, 5, 0, 1 };
	// 德秀：按三合局的天干掩码（bit s 为天干 s）
	private static final int[] SS_DEXIU = { 0x216, 0x36B, 0x184, 0x039 };
	// 日柱干支集合：金神 魁罡 十恶大败 孤鸾 阴阳差错；四废、天赦按季节（春夏秋冬）
	private static final int[] SS_JINSHEN = { 2, 6, 10 }, SS_KUIGANG = { 17, 29, 35, 47 }, SS_SHIE = { 0, 9, 17, 18, 24, 26, 33, 35, 41, 42 },
			SS_GULUAN = { 42, 54, 48, 45, 39, 55, 49, 43 }, SS_CUOCUO = { 0, 13, 14, 15, 28, 29, 30, 43, 44, 45, 58, 59 };
	private static final int[][] SS_SIFEI = { { 57, 58 }, { 49, 0 }, { 51, 52 }, { 43, 54 } };
	private static final int[] SS_TIANSHE = { 15, 31, 45, 1 };

	public CBaZiEx(Activity act)
	{
		m_act = act;
		m_12Gong = new Gong12(act);
		m_paiFa = Prefs().getInt("baZiPai", 0);
		m_set.baZiPai = (byte) m_paiFa;
	}

	private SharedPreferences Prefs() { return m_act.getSharedPreferences(Global.PreName, Context.MODE_PRIVATE); }

	/** 读 "xa_bazi" 设置（键名与缺省值同 SetDlg、ShowMoreDlg） */
	private void ReadSet()
	{
		SharedPreferences sp = Prefs();
		TSetBaZi t = m_set;
		byte oldPai = t.baZiPai;
		t.zishi = (byte) sp.getInt("zishi", 0);				t.iDate = (byte) sp.getInt("idate", 0);
		t.mGong = (byte) sp.getInt("mgong", 0);				t.zhong = (byte) sp.getInt("zhong", 0);
		t.yunLi = (byte) sp.getInt("iYunLi", 0);			t.selGua = (byte) sp.getInt("selgua", 0);
		t.iYangRen = (byte) sp.getInt("yangren", 0);		t.bianGe = sp.getBoolean("biange", true);
		t.congGe = sp.getBoolean("congGe", false);			t.yunNum = (byte) sp.getInt("yunNum", 0);
		t.baZiPai = (byte) sp.getInt("baZiPai", 0);			t.iCaiName = (byte) sp.getInt("iCaiName", 0);
		t.iCangGan = (byte) sp.getInt("iCangGan", 0);		t.i12GongShenSha = (byte) sp.getInt("i12GongShen", 1);
		t.bSlidScr = sp.getBoolean("bSlidScr", true);		t.bDaylight = sp.getBoolean("bDaylight", false);
		t.bPreSymbol = sp.getBoolean("bPreSymbol", true);	t.bExplain_Neutral = sp.getBoolean("bExplainNeutral", true);
		t.bExplain_Good = sp.getBoolean("bExplainGood", true);	t.bExplain_Bad = sp.getBoolean("bExplainBad", true);
		t.bZhuMore[0] = sp.getBoolean("bZhuMoreZhi", false);	t.bZhuMore[1] = sp.getBoolean("bZhuMoreDi", false);
		t.bZhuMore[2] = sp.getBoolean("bZhuMoreKong", false);	t.bYunMore[0] = sp.getBoolean("bYunMoreZhi", false);
		t.bYunMore[1] = sp.getBoolean("bYunMoreYin", false);
		m_bHtml = sp.getBoolean("bHtml", true);
		m_fontSize = sp.getInt("fontsize", Global.G_DefFontSize);
		if (t.baZiPai != oldPai) m_paiFa = t.baZiPai;	// 设置里改了排盘方式才换盘式
	}

	public void UiInit()
	{
		m_fontSize = Prefs().getInt("fontsize", Global.G_DefFontSize);
		m_lineWid = Math.max(1f, m_fontSize / 20f);
	}

	public int GetFontSize() { return Prefs().getInt("fontsize", Global.G_DefFontSize); }

	public boolean GetSet_SlidScr() { return Prefs().getBoolean("bSlidScr", true); }

	public boolean Get_UseHtml() { return Prefs().getBoolean("bHtml", true); }

	// ---- 排盘的基本规则（其它部分也可用） ----

	static int Gan(int g) { return g % 10; }
	static int Zhi(int g) { return g % 12; }
	static int GanWx(int s) { return Global.TianGanwx[s] / 2; }		// 天干五行 0..4
	static int ZhiWx(int b) { return Global.DiZhiwxJ[b]; }			// 地支五行 0..4
	static int GzOf(int s, int b) { return ((6 * s - 5 * b) % 60 + 60) % 60; }	// 干支合成
	static String GzStr(int g) { return Global.TianGan[g % 10] + Global.DiZhi[g % 12]; }
	static int NaYinIdx(int g) { return ((g + 59) % 60) / 2; }
	static int NaYinWx(int g) { return "水木火土金".indexOf(NaYin[NaYinIdx(g)].charAt(2)); }
	/** 十神：日干 d 看天干 s，0..9 按 Global.ShiShen */
	static int ShiShenOf(int d, int s) { return ((GanWx(s) - GanWx(d) + 5) % 5) * 2 + ((s % 2) == (d % 2) ? 0 : 1); }
	static boolean Chong(int b1, int b2) { return (b1 - b2 + 12) % 12 == 6; }
	static boolean LiuHe(int b1, int b2) { return (b1 + b2) % 12 == 3; }
	static boolean Hai(int b1, int b2) { return (b1 + b2) % 12 == 9; }
	static boolean SanHe(int b1, int b2) { return b1 != b2 && b1 % 4 == b2 % 4; }	// 同一三合局
	static boolean SanHui(int b1, int b2) { return b1 != b2 && b1 / 3 == b2 / 3; }	// 同一方（亥子丑…）
	static boolean GanHe(int s1, int s2) { return (s1 - s2 + 10) % 10 == 5; }
	/** 相刑：子卯、寅巳申、丑戌未，辰午酉亥自刑 */
	static boolean Xing(int b1, int b2)
	{
		if (b1 == b2) return b1 == 5 || b1 == 7 || b1 == 10 || b1 == 0;
		int m = (1 << b1) | (1 << b2);
		return m == 0x12 || (m & 0x248) == m || (m & 0x904) == m;
	}
	/** 短十神名，财星按 iCaiName：0 偏财为才，1 正财为才 */
	String ShenJ(int ss)
	{
		if (ss == 4) return m_set.iCaiName == 0 ? "才" : "财";
		if (ss == 5) return m_set.iCaiName == 0 ? "财" : "才";
		return "比劫食伤才财杀官枭印".substring(ss, ss + 1);
	}

	private double JD(short[] d) { return m_yiDate.Cal2Julian(d); }

	private static boolean InRange(short[] d)
	{
		return d[0] >= -4712 && d[0] <= 9999 && d[3] >= 0 && d[3] <= 23 && d[4] >= 0 && d[4] <= 59;
	}

	/** 某时刻前（含）最近 / 其后最近的节（parity 0）或中气（parity 1）：返回儒略日，kOut[0]=节气序号 */
	private double FindTerm(double jd, int parity, boolean after, int[] kOut)
	{
		short[] d = new short[5];
		short[][] jq = new short[30][7];
		m_yiDate.Julian2Cal(jd, d);
		double best = after ? Double.MAX_VALUE : -Double.MAX_VALUE;
		for (int y = d[0] - 1; y <= d[0] + 1; y++) {
			m_yiDate.OneYearJieQi(y, jq);
			for (int i = 0; i < 30 && jq[i][0] != -5000; i++) {
				if (jq[i][6] % 2 != parity) continue;
				double t = JD(jq[i]);
				if (after ? (t > jd && t < best) : (t <= jd && t > best)) { best = t; kOut[0] = jq[i][6]; }
			}
		}
		return best;
	}

	/** 农历（年、月、日、闰）转公历日期，时分照抄；没有这一天返回 false */
	private boolean NongToGong(short[] in, boolean run, short[] out)
	{
		short[] d = { in[0], 1, 1, 12, 0 }, n = new short[5];
		double jd0 = JD(d) + (in[1] - 1) * 29.53 + in[2] - 1 + 17;
		for (int i = 0; i < 66; i++) {
			m_yiDate.Julian2Cal(jd0 + i, d);
			if (m_yiDate.Gong_Nong(d, n) == run && n[1] == in[1] && n[2] == in[2]) {
				out[0] = d[0]; out[1] = d[1]; out[2] = d[2]; out[3] = in[3]; out[4] = in[4];
				return true;
			}
		}
		return false;
	}

	/** 公历时刻的年月日时四柱（年按立春，月按节，日与时按 zishi 子时规则，zhong=1 按农历定月） */
	void CalcGz(short[] d, int zishi, int zhong, short[] gz)
	{
		short[] t = new short[5];
		short[][] arr = new short[3][5];
		double jd = JD(d);
		m_yiDate.GetJieQiDate(d[0], (short) 2, true, t);
		int y = jd < JD(t) ? d[0] - 1 : d[0];
		gz[0] = (short) ((y + 897 + 6000) % 60);
		int mb = m_yiDate.GetYue_SanJieQi(d, arr) % 12;
		if (zhong == 1) { m_yiDate.Gong_Nong(d, t); mb = (t[1] + 2) % 12; }
		int ano = gz[0] % 10 == 0 ? 10 : gz[0] % 10;
		int ms = ((ano > 5 ? ano - 5 : ano) * 2 + 1) % 10;
		gz[1] = (short) GzOf((ms + (mb - 3 + 12) % 12) % 10, mb);
		int day = m_yiDate.GetRiZhu(d) % 60, hday = day;
		if (d[3] == 23) {
			if (zishi <= 1) day = (day + 1) % 60;		// 明日：日柱进一日
			if (zishi % 2 == 0) hday = (hday + 1) % 60;	// 明时：时干按次日起
		}
		gz[2] = (short) day;
		int hb = ((d[3] + 1) / 2) % 12 + 1;
		int ds = hday % 10 == 0 ? 5 : hday % 10;
		gz[3] = (short) GzOf((ds * 2 - 1 + hb - 1) % 10, hb % 12);
	}

	/** 出生时间校正：夏令时、地方时（经度每度 4 分钟）、真太阳时（再加均时差） */
	private void CorrectClock(short[] in, short[] out)
	{
		double min = 0;
		if (m_set.bDaylight) {
			int md = in[1] * 100 + in[2];
			for (int[] r : DST)
				if (r[0] == in[0] && md >= r[1] && md < r[2]) min -= 60;
		}
		if (m_set.iDate >= 1) min += (m_ming.jingdu - 120) * 4;
		if (m_set.iDate == 1) {
			short[] j1 = { in[0], 1, 1, 0, 0 };
			double b = 2 * Math.PI * (Math.floor(JD(in) - JD(j1)) + 1 - 81) / 365;
			min += 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
		}
		m_yiDate.Julian2Cal(JD(in) + Math.round(min) / 1440.0, out);
	}

	public boolean Run(TMlInfo ming)
	{
		ReadSet();
		m_ming.CopyData(ming);
		short[] in = ming.date;
		if (!InRange(in)) { m_errMsg = "日期或时间超出范围！"; return false; }
		if (ming.nlorgl) {
			if (in[1] < 1 || in[1] > 12 || in[2] < 1 || in[2] > 30 || !NongToGong(in, ming.nlrun, m_gDate)) {
				m_errMsg = "农历日期不存在，请检查月、日与闰月！";
				return false;
			}
		} else {
			if (!m_yiDate.ChkDate(in)) { m_errMsg = "公历日期不存在，请重新输入！"; return false; }
			System.arraycopy(in, 0, m_gDate, 0, 5);
		}
		CorrectClock(m_gDate, m_solar);
		CalcGz(m_solar, m_set.zishi, m_set.zhong, m_gz);
		m_lunarRun = m_yiDate.Gong_Nong(m_solar, m_lunar);
		m_lunar[0] = (short) (m_lunar[1] >= 11 && m_solar[1] <= 2 ? m_solar[0] - 1 : m_solar[0]);
		m_lunar[3] = m_solar[3]; m_lunar[4] = m_solar[4];
		m_sNongLi = String.format("农历%s年%s%s月%s%s %s时", GzStr((m_lunar[0] + 897 + 6000) % 60), m_lunarRun ? "闰" : "",
				m_lunar[1] == 1 ? "正" : m_yiDate.NumToHz(m_lunar[1]), m_lunar[2] <= 10 ? "初" : "", m_yiDate.NumToHz(m_lunar[2]),
				Global.DiZhi[m_gz[3] % 12]);
		m_info.ZeroData();
		CalcBase();
		CalcYong();
		CalcGong();
		CalcShenSha();
		CalcYun();
		CalcYunQi();
		FillInfo();
		Feed12Gong();
		return true;
	}

	/** 藏干、十神、五行与阴阳、十神力量 */
	private void CalcBase()
	{
		String[] tab = m_set.iCangGan == 0 ? CANG_KJ : m_set.iCangGan == 3 ? CANG_BZY2 : CANG_BZY;
		m_riGan = m_gz[2] % 10;
		m_riWx = GanWx(m_riGan);
		java.util.Arrays.fill(m_wx, 0);
		java.util.Arrays.fill(m_ss, 0);
		m_info.yyScore[0] = m_info.yyScore[1] = 0;
		for (int p = 0; p < 4; p++) {
			int s = m_gz[p] % 10, b = m_gz[p] % 12;
			String c = tab[b];
			if (m_set.iCangGan == 1) c = new StringBuilder(c).reverse().toString();
			for (int k = 0; k < 3; k++) {
				m_cang[p][k] = (byte) (k < c.length() ? c.charAt(k) - '0' : -1);
				m_cangShen[p][k] = (byte) (k < c.length() ? ShiShenOf(m_riGan, m_cang[p][k]) : -1);
			}
			m_ganShen[p] = (byte) ShiShenOf(m_riGan, s);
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
		m_info.yyScore[s % 2] += (short) w;
	}

	/** 日元旺衰、格局与用喜忌仇闲 */
	private void CalcYong()
	{
		float tot = 0, self;
		for (float v : m_ss) tot += v;
		self = m_ss[0] + m_ss[1] + m_ss[8] + m_ss[9];
		float r = self / tot;
		float[] th = { 0.2f, 0.33f, 0.45f, 0.55f, 0.67f, 0.8f };
		m_riYuanState = 0;
		while (m_riYuanState < 6 && r >= th[m_riYuanState]) m_riYuanState++;
		m_geJu = 0;
		m_info.riYuan = (byte) m_riGan;
		int yong;	// 用神的五行
		float[] g = new float[5];
		for (int i = 0; i < 10; i++) g[i / 2] += m_ss[i];
		int hua = m_set.bianGe ? HuaQi() : -1;
		if (hua >= 0) {
			m_geJu = 3; yong = hua;
		} else if (m_set.congGe && (m_riYuanState == 0 || m_riYuanState == 6)) {
			m_geJu = m_riYuanState == 6 ? 1 : 2;
			m_info.riYuan = (byte) (m_riYuanState == 6 ? 10 : 11);
			int grp = m_geJu == 1 ? (g[0] >= g[4] ? 0 : 4) : Max3(g, 1, 2, 3);
			yong = (m_riWx + grp) % 5;
		} else if (r < 0.5f) {
			yong = (m_riWx + (g[2] > g[3] && g[2] > g[1] ? 0 : 4)) % 5;	// 身弱：财重用比劫，否则用印
		} else {
			yong = (m_riWx + (g[4] > g[0] ? 2 : (g[3] > 0 ? 3 : 1))) % 5;	// 身强：印重用财，否则用官杀（无则食伤）
		}
		m_cus.rigan = (short) m_riGan;
		m_cus.riyuan = (byte) m_riYuanState;
		for (int i = 0; i < 10; i++) m_cus.Ssheng[i] = (short) Math.round(m_ss[i]);
		int[] off = { 0, 4, 3, 2, 1 };	// 用、生用为喜、克用为忌、生忌为仇、余为闲
		for (int k = 0; k < 5; k++) m_cus.wushen[k] = (short) (((yong + off[k]) % 5 - m_riWx + 5) % 5);
		m_bCusYong = false;
		ApplyYong();
	}

	private static int Max3(float[] g, int a, int b, int c) { return g[a] >= g[b] && g[a] >= g[c] ? a : g[b] >= g[c] ? b : c; }

	/** 化气格：日干与月干或时干相合，且月令为所化之五行，返回化神五行，否则 -1 */
	private int HuaQi()
	{
		int mwx = ZhiWx(m_gz[1] % 12);
		for (int p = 1; p <= 3; p += 2) {
			if (!GanHe(m_riGan, m_gz[p] % 10)) continue;
			int wx = (Math.min(m_riGan % 5, m_gz[p] % 5) + 2) % 5;
			if (wx == mwx) { m_info.riYuan = (byte) (p == 1 ? 12 : 13); return wx; }
		}
		return -1;
	}

	/** 由 m_cus 得出各级五行与各五行的级别 */
	private void ApplyYong()
	{
		for (int k = 0; k < 5; k++) {
			m_yong[k] = (byte) ((m_riWx + m_cus.wushen[k]) % 5);
			m_info.wsYong[0][k] = m_yong[k];
			m_info.wsYong[1][k] = (byte) m_cus.wushen[k];
		}
		java.util.Arrays.fill(m_wxLevel, (byte) 4);
		for (int k = 4; k >= 0; k--) m_wxLevel[m_yong[k]] = (byte) k;
	}

	/** 胎元、命宫（mGong：0 按节，1 按中气）、身宫、日空 */
	private void CalcGong()
	{
		int ms = m_gz[1] % 10, mb = m_gz[1] % 12, hb = m_gz[3] % 12;
		m_taiYuan = GzOf((ms + 1) % 10, (mb + 3) % 12);
		int m = (mb - 3 + 12) % 12 + 1;	// 月数，寅月为正月
		if (m_set.mGong == 1) {
			int[] k = new int[1];
			FindTerm(JD(m_solar), 1, false, k);
			m = ((k[0] - 1) / 2 + 11) % 12 + 1;	// 过雨水为正月
		}
		int h = (hb - 1 + 12) % 12;			// 时序，子时为 0
		m_mingGong = GongGz((4 - m - h + 24) % 12 + 1);	// 子上起正月逆数至生月，生月上起生时顺数至卯
		m_shenGong = GongGz((2 + m - 1 + h) % 12 + 1);		// 寅上起正月顺数至生月，再起子时顺数至生时
		int n = (m_gz[2] + 59) % 60, xun = n - n % 10;
		m_riKong[0] = (xun + 11) % 12;
		m_riKong[1] = (xun + 12) % 12;
	}

	/** 宫位地支配年干五虎遁之天干 */
	private int GongGz(int b)
	{
		b %= 12;
		int ano = m_gz[0] % 10 == 0 ? 10 : m_gz[0] % 10;
		int ms = ((ano > 5 ? ano - 5 : ano) * 2 + 1) % 10;
		return GzOf((ms + (b - 3 + 12) % 12) % 10, b);
	}

	/** 神煞表 [4][51]：行 0日 1月 2时 3年 */
	private void CalcShenSha()
	{
		int[] row = { 3, 1, 0, 2 };
		StringBuilder sb = new StringBuilder();
		for (int p = 0; p < 4; p++) {
			sb.append("年月日时".charAt(p)).append('：');
			for (int k = 0; k < 51; k++) {
				m_shenSha[row[p]][k] = (byte) (IsShenSha(k, m_gz[p], p) ? 1 : 0);
				if (m_shenSha[row[p]][k] != 0) sb.append(Global.ShenShaStr[k]).append(' ');
			}
			sb.append('\n');
		}
		m_info.strShenSha = sb.toString();
	}

	private static boolean In(int[] set, int v) { for (int x : set) if (x == v) return true; return false; }

	/**
	 * 神煞 k（Global.ShenShaStr 序）是否落在干支 g 上。p 为其在四柱中的位置 0年1月2日3时，-1 为岁运流柱；
	 * 查法以本命四柱（日干、年干、年支、日支、月令）为基准。
	 */
	boolean IsShenSha(int k, int g, int p)
	{
		int s = g % 10, b = g % 12, rs = m_gz[2] % 10, ys = m_gz[0] % 10, yb = m_gz[0] % 12, rb = m_gz[2] % 12, mb = m_gz[1] % 12;
		int season = (mb - 3 + 12) % 12 / 3;		// 0春 1夏 2秋 3冬
		boolean day = p == 2 || p < 0, dayHour = day || p == 3;
		for (int i = 0; i < SS_SANHE_K.length; i++)
			if (SS_SANHE_K[i] == k) return (p != 0 && SS_SANHE[i][yb % 4] == b) || (p != 2 && SS_SANHE[i][rb % 4] == b);
		switch (k) {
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
		case 16: return SS_TIANDE[mb] < 10 ? SS_TIANDE[mb] == s : SS_TIANDE[mb] - 10 == b;
		case 17: return SS_YUEDE[mb % 4] == s;
		case 18: return b == new int[] { 3, 6, 9, 0 }[yb / 3];
		case 19: return b == new int[] { 11, 2, 5, 8 }[yb / 3];
		case 20: return SanQi(p);
		case 21: return (SS_DEXIU[mb % 4] >> s & 1) != 0;
		case 22: {	// 拱禄：日时同干，两支夹拱日干之禄且四柱不见
			int d1 = (rb - m_gz[3] % 12 + 12) % 12, mid = d1 == 2 ? (m_gz[3] + 1) % 12 : d1 == 10 ? (rb + 1) % 12 : -1;
			return (p == 2 || p == 3) && rs == m_gz[3] % 10 && mid == SS_LU[rs] && !HasZhi(mid);
		}
		case 23: return b == (yb + ((ys % 2 == 1) == m_ming.sex ? 3 : 9)) % 12;	// 勾：阳男阴女前三辰
		case 24: return b == (yb + ((ys % 2 == 1) == m_ming.sex ? 9 : 3)) % 12;	// 绞：阳男阴女后三辰
		case 26: return p != 0 && Chong(b, yb);
		case 27: return day && In(SS_SHIE, g);
		case 28: return day && In(SS_SIFEI[season], g);
		case 29: return day && In(SS_GULUAN, g);
		case 30: return dayHour && (season % 2 == 0 ? (b == 3 || b == 1) : (b == 4 || b == 8 || b == 10));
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
		case 45: return (b == 11 || b == 0) && HasZhi(b == 11 ? 0 : 11);
		case 46: return (b == 5 || b == 6) && HasZhi(b == 5 ? 6 : 5);
		case 47: return p != 1 && b == (mb + 11) % 12;
		case 48: return SS_JINYU[rs] == b;
		case 49: return day && In(SS_CUOCUO, g);
		case 50: return day && SS_TIANSHE[season] == g;
		}
		return false;
	}

	private boolean HasZhi(int b) { for (int i = 0; i < 4; i++) if (m_gz[i] % 12 == b) return true; return false; }

	/** 三奇：年月日或月日时天干顺排 甲戊庚、乙丙丁、壬癸辛 */
	private boolean SanQi(int p)
	{
		int[][] qi = { { 1, 5, 7 }, { 2, 3, 4 }, { 9, 0, 8 } };
		for (int st = 0; st <= 1; st++)
			for (int[] q : qi)
				if (p >= st && p <= st + 2 && m_gz[st] % 10 == q[0] && m_gz[st + 1] % 10 == q[1] && m_gz[st + 2] % 10 == q[2]) return true;
		return false;
	}

	/** 大运：阳男阴女顺行；起运按出生到下一节（顺）或上一节（逆）的时间，三天折一年（iYunLi） */
	private void CalcYun()
	{
		m_shunNi = ((m_gz[0] % 10) % 2 == 1) == m_ming.sex ? 1 : -1;
		double jd = JD(m_solar);
		int[] k = new int[1];
		double t = FindTerm(jd, 0, m_shunNi > 0, k);
		double days = Math.abs(t - jd);
		double years;
		switch (m_set.yunLi) {
		case 1: years = Math.floor(days) / 3; break;					// 农历精算：按整日计，余日折月
		case 2: case 3: years = Math.floor((Math.floor(days) + 1) / 3); break;	// 民间简算、盲派：三天一岁，余二天进一
		default: years = days / 3;									// 公历精算：一天四个月，一时辰十天
		}
		m_qiYun = (float) years;
		m_info.yunMin = (int) Math.round(days * 1440);
		m_yunYear = (m_gz[0] - (m_solar[0] + 897 + 6000) % 60 + 90) % 60 - 30 + m_solar[0];	// 出生干支年
		short[] sd = new short[5], gz = new short[4];
		m_yiDate.Julian2Cal(jd + years * Global.YearDay, sd);
		CalcGz(sd, 0, 0, gz);
		m_daYunAge = (gz[0] - m_gz[0] + 60) % 60 + 1 - (m_set.yunLi == 3 ? 1 : 0);	// 盲派以起运之年为虚岁
		m_daYunAge = Math.max(1, Math.min(51, m_daYunAge));
		m_info.yunDate[0] = sd[0]; m_info.yunDate[1] = sd[1]; m_info.yunDate[2] = sd[2];
		m_yunStep = 8 + m_set.yunNum;
		for (int i = 0; i < 10; i++) m_daYun[i] = (short) ((m_gz[1] + (i + 1) * m_shunNi + 600) % 60);
	}

	/** 一柱的吉凶分 0..100：用喜忌仇闲权重 0.95 0.5 -0.95 -0.5 0，天干占 ws、地支（本气）占 1-ws */
	int GzScore(int g, float ws)
	{
		float[] w = { 0.95f, 0.5f, -0.95f, -0.5f, 0 };
		float f = w[m_wxLevel[GanWx(g % 10)]] * ws + w[m_wxLevel[ZhiWx(g % 12)]] * (1 - ws);
		return Math.round(50 + f * 50);
	}

	/** 运势分数：大运每五年（前五年重干、后五年重支）、流年、小运、综合 */
	private void CalcYunQi()
	{
		TYunQiInfo q = m_yunQi;
		for (int i = 0; i < 20; i++) q.Dyun[i] = (byte) GzScore((m_gz[1] + (i / 2 + 1) * m_shunNi + 600) % 60, i % 2 == 0 ? 0.7f : 0.3f);
		for (int a = 1; a <= 130; a++) {
			q.Lnian[a - 1] = (byte) GzScore((m_gz[0] + a - 1) % 60, 0.35f);
			q.Xxian[a - 1] = (byte) GzScore((m_gz[3] + a * m_shunNi + 600) % 60, 0.35f);
			int i = (a - m_daYunAge) / 5;
			int yun = a < m_daYunAge ? q.Xxian[a - 1]
					: i < 20 ? q.Dyun[i] : GzScore((m_gz[1] + (i / 2 + 1) * m_shunNi + 600) % 60, i % 2 == 0 ? 0.7f : 0.3f);
			q.Zscore[a - 1] = (byte) ((yun * 6 + q.Lnian[a - 1] * 4) / 10);
		}
	}

	/** 把结果填入 m_info */
	private void FillInfo()
	{
		TBaZiInfo t = m_info;
		float tot = 0;
		for (float v : m_wx) tot += v;
		for (int i = 0; i < 4; i++) {
			int s = m_gz[i] % 10, b = m_gz[i] % 12;
			t.naYin[i] = (byte) NaYinIdx(m_gz[i]);
			t.iTian[i] = (byte) s; t.iDi[i] = (byte) b;
			t.tian[i].shiShen = t.tian[i].shiShenJ = m_ganShen[i];
			t.tian[i].iWuXing = (byte) GanWx(s);
			t.tian[i].yong = m_wxLevel[GanWx(s)];
			TDiEx d = t.di[i];
			d.chong = d.xing = d.hai = d.liuHe = d.sanHe = d.sanHui = 0;
			d.bXing = d.bHe = false;
			d.shiShen = d.shiShenJ = (byte) ShiShenOf(m_riGan, Global.DiBenGan[b]);
			for (int k = 0; k < 3; k++) d.shiShen2[k] = d.shiShen2J[k] = m_cangShen[i][k];
			d.iWuXing = (byte) ZhiWx(b);
			d.yong = (byte) NaYinWx(m_gz[i]);
			d.bRiKong = b == m_riKong[0] || b == m_riKong[1];
			for (int j = 0; j < 4; j++) {
				if (j == i) continue;
				int b2 = m_gz[j] % 12;
				if (Chong(b, b2)) d.chong++;
				if (Xing(b, b2)) { d.xing++; d.bXing = true; }
				if (Hai(b, b2)) d.hai++;
				if (LiuHe(b, b2)) { d.liuHe++; d.bHe = true; }
				if (SanHe(b, b2)) d.sanHe++;
				if (SanHui(b, b2)) d.sanHui++;
				if (j > i) {
					if (Chong(b, b2)) t.iChongCount++;
					if (Xing(b, b2)) t.iXingCount++;
					if (Hai(b, b2)) t.iHaiCount++;
					if (LiuHe(b, b2)) t.iHeCount++;
					if (SanHui(b, b2)) t.iHuiCount++;
				}
			}
		}
		for (int i = 0; i < 10; i++) {
			t.tianShi[i] = (byte) ShiShenOf(m_riGan, i);
			t.shiShen[i] = t.ssPower[i] = (short) Math.round(m_ss[i]);
			t.shiShenJ[i / 2] += t.shiShen[i];
		}
		for (int i = 0; i < 5; i++) {
			t.wuXingJ[i] = t.wxPower[i] = t.wxPowerJ[i] = (short) Math.round(m_wx[i]);
			t.wuXing[i] = (short) (m_wx[i] == 0 ? 1 : 0);
			t.wuXing[5 + i] = t.wuXingJ[i];
			t.ssPowerJ[i] = t.shiShenJ[i];
			t.tianShiJ[i] = (byte) ((i - m_riWx + 5) % 5);
			t.other.wuXing1[i] = m_wx[i];
		}
		t.other.total1 = tot;
		t.other.tongLei1 = m_wx[m_riWx] + m_wx[(m_riWx + 4) % 5];
		t.other.yiLei1 = tot - t.other.tongLei1;
		t.other.ave1 = tot / 5;
		t.score = (short) Math.round(100 * t.other.tongLei1 / tot);
		t.bianGe = (short) m_geJu;
		t.riYong = (byte) NaYinWx(m_gz[2]);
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
		g.gDate[0] = (short) m_yunYear;	// 1岁之年
		g.i12GongShenSha = m_set.i12GongShenSha;
		g.chNongLi = m_sNongLi;
		m_12Gong.Init(g);
		m_12GongAge = Math.max(1, Get_Now_Age());
		m_12Gong.Cal_12GongInfo(m_12GongAge);
		m_12Gong.YiZhgangJing_Calc();
	}

	public void LetGanZhi(short[] gz4) { System.arraycopy(m_gz, 0, gz4, 0, 4); }

	public String GetSiZhu()
	{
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
				m_solar[0] <= 0 ? m_solar[0] - 1 : m_solar[0], m_solar[1], m_solar[2], m_solar[3], m_solar[4], m_sNongLi);
	}

	public void GetYong(TCustomBaZiInfo cus) { m_cus.CopyData(cus); }

	/** 人工设定用神：十神力量、日元状态与用喜忌仇闲，重算运势与分析文字 */
	public void SetYong(TCustomBaZiInfo cus)
	{
		cus.CopyData(m_cus);
		m_cus.rigan = (short) m_riGan;
		m_bCusYong = true;
		m_riYuanState = Math.max(0, Math.min(6, m_cus.riyuan));
		java.util.Arrays.fill(m_wx, 0);
		for (int i = 0; i < 10; i++) { m_ss[i] = m_cus.Ssheng[i]; m_wx[(m_riWx + i / 2) % 5] += m_ss[i]; }
		ApplyYong();
		m_info.ZeroData();
		CalcShenSha();
		CalcYunQi();
		FillInfo();
		Make_DecStr();
	}

	/** 行运重置：流盘时间为现在 */
	public void InitXingYun()
	{
		Global.GetNow(m_liuPan);
		Init_YunGrid();
	}

	public void GetLiuRiParam(TLiuRiInput in)
	{
		System.arraycopy(m_gDate, 0, in.iDate, 0, 5);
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
		CalcGz(d5, m_set.zishi, 0, gz);
		System.arraycopy(gz, 0, out6, 0, 4);
		m_yiDate.Gong_Nong(d5, n);
		out6[4] = n[1];
		out6[5] = (short) ((gz[0] - (d5[0] + 897 + 6000) % 60 + 90) % 60 - 30 + d5[0]);
	}

	public int Get_Now_Age()
	{
		short[] d = new short[5], g = new short[6];
		Global.GetNow(d);
		Get_GongLi_GanZhi(d, g);
		return Math.max(0, Math.min(150, g[5] - m_yunYear + 1));
	}

	/** 出生时间前后移 step 小时（公历） */
	public void Change_BirthDate(TMlInfo out, int step)
	{
		out.CopyData(m_ming);
		out.nlorgl = out.nlrun = false;
		m_yiDate.Julian2Cal(JD(m_gDate) + step / 24.0, out.date);
	}

	public void Get_LiuPan_Date(short[] d5)
	{
		if (m_liuPan[0] < m_yunYear || m_liuPan[0] > m_yunYear + 149) Global.GetNow(m_liuPan);
		if (m_liuPan[0] < m_yunYear || m_liuPan[0] > m_yunYear + 149) {
			m_liuPan[0] = (short) m_yunYear; m_liuPan[1] = m_liuPan[2] = 1; m_liuPan[3] = 12; m_liuPan[4] = 0;
		}
		System.arraycopy(m_liuPan, 0, d5, 0, 5);
	}

	public boolean Set_LiuPan_Date(short[] d5)
	{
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

	public void Draw_Pan_Shi(Canvas canvas, Paint paint, int wid, int hei, int iPic) { }

	public int GetShowHeight() { return 0; }

	public void Click_Color_Pan(float x, float fy) { }

	public int Get_Click_LiuYearAge() { return 1; }

	public void ClickDaYun(float x, float y) { }

	public void Click_LiuShi(int x, int fy) { }

	/** 十二宫流年岁数步进，限 1..150 */
	public void Change_12Gong_Age(int d)
	{
		m_12GongAge = Math.max(1, Math.min(150, m_12GongAge + d));
		m_12Gong.Cal_12GongInfo(m_12GongAge);
	}

	public void Change_YunShi_Step(int d) { }

	/** 行运格子（盘式2）按 m_liuPan 重建：InitXingYun 与 Set_LiuPan_Date 调用 */
	void Init_YunGrid() { }

	// ---- 分析 (analyses) ----

	/** 大运短标题（YunQiDlg 轴下，至少 8 项） */
	public static final String[] ExplainTitle_3 = { "", "", "", "", "", "", "", "", "", "" };

	public String m_decStr = "";				// 八字综合分析

	public void SetExplainText(TextView tv) { Make_DecStr(); tv.setText(m_decStr); }

	/** 生成八字综合分析 m_decStr：SetExplainText 与 SetYong 调用 */
	void Make_DecStr() { m_decStr = ""; }

	public String P_MingJu() { return ""; }
	public String P_BzZhong() { return ""; }
	public String Duan_GuanSha() { return ""; }
	public String Get_ShenSha() { return ""; }
	public String P2_XuanZe() { return ""; }
	public String Show_YunBefore() { return ""; }
	public String Get_0_YunLiuShenSha() { return ""; }
	public String Get_2_SanMing() { return ""; }
	public String P_BaoJian() { return ""; }
	public String P_ShiShen() { return ""; }
	public String P_MingGong() { return ""; }
	public String P2_XingGe() { return ""; }
	public String P2_ZhiCai() { return ""; }
	public String P2_GongGuan() { return ""; }
	public String P2_HunYun() { return ""; }
	public String P2_ZuYe() { return ""; }
	public String P2_JiaTing() { return ""; }
	public String P2_TiZhi() { return ""; }
	public String P_ZaDuan() { return ""; }
	public String DateDuanMing() { return ""; }
	public String Cal_LiHongCheng() { return ""; }
	public String Cal_Other() { return ""; }
	public String YiZhuDuan() { return ""; }
	public String Duan_GuiGuZi() { return ""; }
	public String P3_YunQi(int n) { return ""; }
	public String P3_YunQi_Age(int age) { return ""; }
	public String Liu_ShenSha(short[] d5, boolean bXiJi) { return ""; }
}
