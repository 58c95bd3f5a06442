package me.MelteNex.BaZi;

import android.app.Activity;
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

	public CBaZiEx(Activity act)
	{
		m_act = act;
		m_12Gong = new Gong12(act);
	}

	public void UiInit() { }

	public int GetFontSize() { return m_fontSize; }

	public boolean GetSet_SlidScr() { return true; }

	public boolean Get_UseHtml() { return m_bHtml; }

	public boolean Run(TMlInfo ming) { return false; }

	public void LetGanZhi(short[] gz4) { System.arraycopy(m_gz, 0, gz4, 0, 4); }

	public String GetSiZhu() { return ""; }

	public TBaZiInfo GetBaZiInfo() { return m_info; }

	public TYunQiInfo GetYunQiInfo() { return m_yunQi; }

	public TMlInfo GetMingLi() { return m_ming; }

	public String GetRiYuanState() { return RiYuan[m_riYuanState]; }

	public void GetBaZiFullInfo(TMlInfo ming, TBaZiInfo info, TCustomBaZiInfo cus, TLiuRiInput liuRi, TGong12Input g12) { }

	public String Ming_Info(TBaZiInfo out, boolean[] sex1) { return ""; }

	public void GetYong(TCustomBaZiInfo cus) { }

	public void SetYong(TCustomBaZiInfo cus) { }

	public void InitXingYun() { }

	public void GetLiuRiParam(TLiuRiInput in) { }

	public void InitLiuRi() { }

	public void Get_YunYear(int[] y1, int[] a1) { }

	public void Get_GongLi_GanZhi(short[] d5, short[] out6) { }

	public int Get_Now_Age() { return 0; }

	public void Change_BirthDate(TMlInfo out, int step) { }

	public void Get_LiuPan_Date(short[] d5) { }

	public boolean Set_LiuPan_Date(short[] d5) { return false; }

	public int GetBaZiPaiFa() { return m_paiFa; }

	public void SetBaZiPaiFa(int paiFa) { m_paiFa = paiFa; }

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

	public void Change_12Gong_Age(int d) { }

	public void Change_YunShi_Step(int d) { }

	// ---- 分析 (analyses) ----

	/** 大运短标题（YunQiDlg 轴下，至少 8 项） */
	public static final String[] ExplainTitle_3 = { "", "", "", "", "", "", "", "", "", "" };

	public String m_decStr = "";				// 八字综合分析

	public void SetExplainText(TextView tv) { tv.setText(m_decStr); }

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
