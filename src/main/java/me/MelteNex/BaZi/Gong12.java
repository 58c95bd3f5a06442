/*
 * Draws one of two charts on an Android Canvas: a palace chart or a palm chart. Both use a 4x4
 * grid whose twelve outer cells each stand for an earthly branch, around an open 2x2 centre that
 * carries header text. Init copies the input and prepares the calculator. Cal_12GongInfo then
 * fills m_info for one year, and YiZhangJing_Calc fills m_SiGong for the palm chart. Draw needs
 * the matching one of those to have run first, and it lays out the grid before choosing the chart
 * by g_iPic. The cell sizes and centre point set during drawing are reused by OnClickPan, which
 * maps a touch back to a branch and stores it in m_selGong for the next Draw.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

public class Gong12 {
	/**
	 * Chooses what Draw renders: 0 gives the palace chart with the two year labels, 1 gives the
	 * palm chart, and any other value leaves only the grid and gray bands.
	 */
	public int g_iPic;

	/**
	 * Draw_Init overwrites this with one third of a glyph height, so 2 only holds before the first
	 * draw.
	 */
	private int GE = 2;// 格空
	/**
	 * Offsets, in whole cells, from the chart centre to the top-left corner of each of 12
	 * positions. Position 0 (1,-1) is column 3, row 1. The positions run up the right column, left
	 * across the top row, down the left column and right along the bottom row, ending at position
	 * 11, which is column 3, row 2. Every routine puts branch index d at position (10 - d) mod 12.
	 */
	private static final short Cntxy[][] = 
		{//子 丑 寅 卯 辰 巳 午 未 申 酉 戌 亥
		{1,  1,  0,  -1, -2,-2,-2,-2,-1, 0, 1, 1},//time--X	
		{-1, -2, -2, -2, -2,-1, 0, 1, 1, 1, 1, 0}//	time--Y
};
	
	private int[] m_SiGong = new int[12];// 四柱(只在一掌经中用)
	/**
	 * Set by ReadSet. A value of 0 makes Calc_YiZhangJing take the month count from nDate[1]; any
	 * other value derives it from the month pillar's branch.
	 */
	private int m_iSelMonth;// 0:用 月 1:用 月支
	/**
	 * Branch index whose trine and opposite DrawSanJiao outlines. Cal_12GongInfo sets it to
	 * m_info.ming, and a click outside any spirit name changes it.
	 */
	private short m_selGong;//点中的宫
	
	  private TGong12Input m_input=new  TGong12Input();
	  private TGong12Info m_info=new  TGong12Info();
	  private MGong12Calc m_calc=new MGong12Calc ();
	
	private Activity m_activi;
	
	public Gong12(Activity xact) {
		m_activi=xact;
	}// 构造函数 her

	/**
	 * Must run before Cal_12GongInfo or YiZhangJing_Calc, since both read m_input.
	 */
	public void Init(TGong12Input Inp) {
		m_input.CopyData(Inp);
		m_calc.Init(m_input);
	}// Init her

	private int m_width;
	int m_height;
	int m_geWid;// 每小格 宽度
	int m_geHei;// 每小格 高度
	Canvas m_pan;
	public Rect g_rcPan = new Rect(), g_rcPanShi = new Rect();
	Paint m_paint;
	private int m_fontSize;
		  
	int m_wWid,m_wHei;//一个字 的大小
	private float m_lineWid;//画笔线粗
	
	
	public void ReadSet() {
		SharedPreferences sp = m_activi
				.getSharedPreferences("xa_bazi", Context.MODE_PRIVATE);
		// Reads the stored int and narrows it to byte before widening into the int field; a
		// missing key gives 0.
		m_iSelMonth = (byte) sp.getInt("iYiZhang", 0);// 默认:用  月
	}// ReadSet her

	/**
	 * Derives every layout field from the glyph size of one CJK character. The later draw steps
	 * and OnClickPan depend on these values, so this must run first in each Draw.
	 */
	private void Draw_Init(Canvas canvas, Paint paint, int dWidth, int dHeight) {
		Rect rect=new Rect();
		m_pan = canvas;
		m_paint = paint;
		
		m_fontSize = main.m_baZi.GetFontSize() + 1;
		m_paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		m_paint.setTextSize(m_fontSize);

		Paint.FontMetrics fontMetrics = m_paint.getFontMetrics();
		float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;

		m_paint.measureText("国"); // 测量宽度
		
		m_paint.getTextBounds("国", 0, 1, rect);// 测量高度, rect 是所占边框
		m_wWid = rect.width();
		m_wHei = rect.height();
		
		m_paint.setColor(Global.BkColor);
		m_paint.setStyle(Paint.Style.FILL);
		m_pan.drawRect(0, 0, dWidth, dHeight, m_paint);// fillrect 清屏

		// The clear above used the caller's height, but the grid uses main.g_dHeight minus the
		// menu height and three glyph widths. For example, 1200 - 100 - 3*30 gives a 1010-pixel
		// chart.
		dHeight = main.g_dHeight;
		m_width = dWidth;
		m_height = dHeight - Global.MyMenuHei- m_wWid*3;
		GE=m_wHei/3;
		m_lineWid=main.m_baZi.m_lineWid;
		
		// Centre of the chart area. It is also the top-left corner of the grid cell at column 2,
		// row 2, which is why Cntxy offsets add to it directly.
		m_xPos=m_width/2;
		m_yPos=m_height/2;
		
		m_geWid = m_width / 4;
		m_geHei = m_height / 4;
	}// Draw_Init her
	
	private void PaiInit() {
		m_paint.setAntiAlias(true);
		
		// The stroke width is saved so it can be restored at the end, because the Paint belongs to
		// the caller.
		float orgWidth=m_paint.getStrokeWidth();
		m_paint.setStrokeWidth(m_lineWid);
		
		String ss[] = { "上一年",  "下一年"};

		m_paint.setColor(Color.BLACK);
		m_paint.setStyle(Paint.Style.STROKE);
		// 外框
		m_pan.drawRect(0, 0, m_width, m_height, m_paint);

		m_paint.setStyle(Paint.Style.FILL);
		for (int i = 1; i <= 3; i++) {
			if (i != 2) {
				m_pan.drawLine(0, m_geHei * i, m_width, m_geHei * i, m_paint);
				m_pan.drawLine(m_geWid * i, 0, m_geWid * i, m_height, m_paint);
			} else {
				m_pan.drawLine(0, m_geHei * i, m_geWid, m_geHei * i, m_paint);
				m_pan.drawLine(3 * m_geWid, m_geHei * i, m_width, m_geHei * i,
						m_paint);
				m_pan.drawLine(m_geWid * i, 0, m_geWid * i, m_geHei, m_paint);
				m_pan.drawLine(m_geWid * i, 3 * m_geHei, m_geWid * i, m_height,
						m_paint);
			}
		}//for her

		// Gray band two glyphs tall, sitting on the bottom edge of the centre area; g_rcPanShi
		// below is a quarter-cell strip along its top edge.
		g_rcPan.left = m_geWid;
		g_rcPan.right = m_width - m_geWid;
		g_rcPan.bottom = 0 + 3 * m_geHei;
		g_rcPan.top = g_rcPan.bottom - 2 * m_wHei;

		g_rcPanShi.left = m_geWid;
		g_rcPanShi.right = m_width - m_geWid;
		g_rcPanShi.top = 0 + m_geHei;
		g_rcPanShi.bottom = 0 + g_rcPanShi.top + m_geHei/4;

		m_paint.setColor(Color.rgb(128, 128, 128));
		m_paint.setStyle(Paint.Style.FILL);
		m_pan.drawRect(g_rcPanShi, m_paint);

		m_paint.setColor(Color.rgb(128, 128, 128));
		m_paint.setStyle(Paint.Style.FILL);
		m_pan.drawRect(g_rcPan, m_paint);

		if (g_iPic == 0) {
			m_paint.setColor(Color.BLACK);
			m_pan.drawLine(g_rcPan.left, g_rcPan.top, g_rcPan.right, g_rcPan.top,
					m_paint);
			// The band is split into two halves. Each three-glyph label is centred in its half,
			// e.g. a half 300 wide with 30-pixel glyphs starts the text 105 in.
			int pos_X = g_rcPan.width() / 2;
			int dx, dy;
			int sx, sy;
			for (int i = 0; i < 2; i++) {
				dx = pos_X * i + (pos_X - (m_wWid * 3)) / 2 + g_rcPan.left;
				dy = (m_wHei * 2 - m_wHei) / 2 + g_rcPan.top;
				m_paint.setColor(Color.WHITE);
				m_pan.drawText(ss[i], dx, dy + m_wHei, m_paint);
				if (i < 1) {
					sx = g_rcPan.left + (i + 1) * pos_X;
					sy = g_rcPan.top;
					// 在g_rcPan 内的线
					m_paint.setColor(Color.BLACK);
					m_pan.drawLine(sx, sy, sx, g_rcPan.bottom, m_paint);
				}
			}//for her
		}//if her
		
		m_paint.setStrokeWidth(orgWidth);
	}//PaiInit her

	/**
	 * Writes the title, then the sex and four pillars, the year line and the xiao-xian line down
	 * the centre area. Each line is spaced one glyph height plus 2*GE below the last.
	 */
	private void DrawHead() {

		int x = m_xPos - m_geWid + GE;
		int y = m_yPos - m_geHei + GE + m_wHei*4;;

		String ss = "★十二宫位神煞图★";

		m_paint.setColor(Color.BLACK);
		Rect rect = new Rect();
		m_paint.getTextBounds(ss, 0, ss.length(), rect);
		int len = rect.width();
		m_pan.drawText(ss, x + (m_geWid * 2 - len) / 2, y + m_wHei, m_paint);// 居中显示

		y += (m_wHei + GE * 2);

		String sex=String.format((m_input.sex ? "乾:" : "坤:"));
		// Each Gz value is a sexagenary index; % 10 picks its stem and % 12 its branch.
		ss=String.format("%s%s %s%s", Global.TianGan[m_input.Gz[0] % 10], Global.DiZhi[m_input.Gz[0] % 12],
										Global.TianGan[m_input.Gz[1] % 10], Global.DiZhi[m_input.Gz[1] % 12]);
		ss+=String.format(" %s%s %s%s", Global.TianGan[m_input.Gz[2] % 10], Global.DiZhi[m_input.Gz[2] % 12],
										Global.TianGan[m_input.Gz[3] % 10], Global.DiZhi[m_input.Gz[3] % 12]);
		ss=sex+ ss;
		m_pan.drawText(ss,x,y+m_wHei,m_paint);// 年月日时

		y += (m_wHei + GE * 2);

		int year = m_info.year;
		// Years at or below zero are shown one lower, so a computed 0 prints as -1 and -1 prints
		// as -2.
		if (year<=0)
			year-=1;//普-到0年，虚0年时多减一年
		ss= String.format("流年:%s%s-%d年 %d岁", Global.TianGan[m_info.gz % 10], Global.DiZhi[m_info.gz % 12],
				year, m_info.age);
		m_pan.drawText(ss,x,y+m_wHei,m_paint);// 流年:

		y += (m_wHei + GE * 2);

		ss=String.format("小限:%s", Global.DiZhi[m_info.xian % 12]);
		m_pan.drawText(ss,x,y+m_wHei,m_paint);// 小限:

	}// DrawHead her

	private void DrawHead_YiZhangJing() {

		int x = m_xPos - m_geWid + GE;
		int y = m_yPos - m_geHei + GE + m_wHei*4;;

		String ss = "★一掌经图★";

		m_paint.setColor(Color.BLACK);
		Rect rect = new Rect();
		m_paint.getTextBounds(ss, 0, ss.length(), rect);
		int len = rect.width();
		m_pan.drawText(ss, x + (m_geWid * 2 - len) / 2, y + m_wHei, m_paint);// 居中显示

		y += (m_wHei + GE * 2);
		

		ss=String.format("%s", m_input.chNongLi);
		m_pan.drawText(ss,x,y+m_wHei,m_paint);// 农历[四柱]
		y += (m_wHei + GE * 2);

		String sex=String.format((m_input.sex ? "乾:" : "坤:"));
		ss=String.format("%s%s %s%s", Global.TianGan[m_input.Gz[0] % 10], Global.DiZhi[m_input.Gz[0] % 12],
										Global.TianGan[m_input.Gz[1] % 10], Global.DiZhi[m_input.Gz[1] % 12]);
		ss+=String.format(" %s%s %s%s", Global.TianGan[m_input.Gz[2] % 10], Global.DiZhi[m_input.Gz[2] % 12],
										Global.TianGan[m_input.Gz[3] % 10], Global.DiZhi[m_input.Gz[3] % 12]);
		ss=sex+ ss;
		m_pan.drawText(ss,x,y+m_wHei,m_paint);// 年月日时
		y += (m_wHei + GE * 2);

		
		ss= String.format("年:父母宫　月:事业宫");
		m_pan.drawText(ss,x,y+m_wHei,m_paint);// 父母事业
		y += (m_wHei + GE * 2);

		ss= String.format("日:夫妻宫　时:命宫");
		m_pan.drawText(ss,x,y+m_wHei,m_paint);//夫妻命宫

	}// DrawHead_YiZhangJing her

	/**
	 * Draws palace k at position (10 - ming + k) mod 12, wrapping after 11. For example, ming 3
	 * starts at position 7, column 0, row 3, and palace 1 follows at position 8.
	 */
	private void Draw12Gong() {


		int i = 10 - m_info.ming;
		if (i < 0)
			i += 12;

		int x =  m_xPos + Cntxy[0][i] * m_geWid;
		int y =  m_yPos + Cntxy[1][i] * m_geHei;

		for (int k = 0; k < 12; k++) {

			// 地支:
			int h=y+m_geHei-GE-m_wHei;
			m_paint.setColor(Color.BLACK);
			m_pan.drawText(Global.DiZhi[m_info.gong[k].zhi],x+GE,h+m_wHei,m_paint);

		
			// 乾坤
			int dx,dy;
			String ss;
			ss = m_input.sex ? String.format("%s",MGong12Calc.NanGong[k]) : String.format(
					"%s",MGong12Calc.NvGong[k]);
			// Centres a two-glyph palace name. Palace 0 is drawn red and the rest green.
			dx=(m_geWid-m_wWid*2)/2+x;
			dy=h;
			if (k==0)
				m_paint.setColor(Color.RED);
			else
				m_paint.setColor(Color.rgb(0, 128, 0));
			m_pan.drawText(ss,dx, dy+ m_wHei, m_paint);

			// 流年 小限
			h-= GE+m_wHei;
			if (m_info.gong[k].zhi == m_info.nian){
				m_paint.setColor(Color.RED);
				m_pan.drawText("流年",x + GE*2, h+m_wHei, m_paint);
			}
			if (m_info.gong[k].zhi == m_info.xian){
				m_paint.setColor(Color.RED);
				m_pan.drawText("小限",x+m_geWid-m_wWid*2-GE*2, h+m_wHei, m_paint);
			}

			//吉神
			h=y+GE;
			m_paint.setColor(Color.rgb(160, 0, 0));
			dx=x+GE;
			dy=h;
			String ds;
			// Each name is written vertically, first glyph above second, so every ShenSha entry
			// needs at least two characters. Columns step by m_wWid + GE/2, the same step
			// OnClickPan divides by.
			for (int q=0;q< m_info.gong[k].jCount;q++) {
				ds=MGong12Calc.ShenSha[m_info.gong[k].ji[q]];
				
				m_pan.drawText(ds.substring(0,1),dx,m_wHei+dy,m_paint);
				m_pan.drawText(ds.substring(1,2),dx,m_wHei+ GE +dy+m_wHei,m_paint);//竖写
				
				dx+=m_wWid+GE/2;
			}

			//凶神
			dx=x+GE;
			// Harmful spirits start two text rows below the auspicious ones, matching the band
			// OnClickPan tests with jx = 1.
			dy+=(GE+m_wHei)*2;
			m_paint.setColor(Color.rgb(0, 0, 160));
			for (int q=0;q< m_info.gong[k].xCount;q++) {
				ds=MGong12Calc.ShenSha[m_info.gong[k].xiong[q]];
				m_pan.drawText(ds.substring(0,1),dx,m_wHei+dy,m_paint);
				m_pan.drawText(ds.substring(1,2),dx,m_wHei+ GE +dy+m_wHei,m_paint);//竖写
				dx+=m_wWid+GE/2;
			}

			// ++
			i = i + 1;
			if (i > 11){
				i = 0;
			}
			// 到一个宫 更新坐标
			x =  m_xPos + Cntxy[0][i] * m_geWid;
			y =  m_yPos + Cntxy[1][i] * m_geHei;

		}// for Q her

	}// Draw12Gong her
	
	/**
	 * Each cell is split into four bands of h = m_geHei/4. From top to bottom they hold the branch
	 * and animal, the palm label, circles for any pillars landing here, and the realm label.
	 */
	private void Draw12Gong_YiZhang() {
		String cnt[] = { "年", "月", "日", "时" };
        String zzz[]={"猪","鼠","牛","虎","兔","龙","蛇","马","羊","猴","鸡","狗"};
        String ss_ji[]={"刃","孤","驿","福","文","奸","破","权","厄","贵","寿","艺"};
        String ss_tai[]={"[畜牲道]","[人道]","[鬼道]","[佛道-男]","[仙女]","[修罗道]","[畜牲道]","[人道]","[鬼道]","[佛道-女]","[仙男]","[修罗道]"};

       int[] iNan=new int[12];
        
		Rect rect = new Rect();
		int iWid = 0;
		int x, y;
		int px, py;

        for (int X=0;X<12;X++)
            iNan[X]=0;
        
		int h = m_geHei / 4;
		// Starts at position 0 with branch k = 10, then lowers k as the position rises. This keeps
		// the (10 - d) mapping used by the other drawing routines.
		x =  m_xPos + Cntxy[0][0] * m_geWid;
		y =  m_yPos + Cntxy[1][0] * m_geHei;
		int i = 0;
		int k = 10;
		for (int Q = 0; Q < 12; Q++) {
			String ds = String.format("%s　%s", Global.DiZhi[k], zzz[k]);
			m_paint.getTextBounds(ds, 0, ds.length(), rect);
			px = x + (m_geWid - rect.width()) / 2;
			py = y + (h - rect.height()) / 2;
			m_paint.setColor(Color.BLACK);
			m_pan.drawText(ds, px, py + m_wHei, m_paint);

			// 掌经
			ds=String.format("%s", ss_ji[Q]); 
			m_paint.setColor(Color.BLUE);
			m_paint.setTextSize(m_fontSize+4);
			m_paint.getTextBounds(ds, 0, ds.length(), rect);
			px = x + (m_geWid - rect.width()) / 2;
			py = y + (h - rect.height()) / 2 + h * 1;
			m_pan.drawText(ds, px, py + m_wHei, m_paint);

			// 胎等道[男-女道]
			m_paint.setTextSize(m_fontSize);
			ds=String.format("%s", ss_tai[Q]);
			m_paint.setColor(Color.BLACK);
			m_paint.getTextBounds(ds, 0, ds.length(), rect);
			px = x + (m_geWid - rect.width()) / 2;
			py = y + (h - rect.height()) / 2 + h * 3;
			m_pan.drawText(ds, px, py + m_wHei, m_paint);

			// 年 月 日时
			px = x;
			py = y;
			int g=0;
			iWid = m_wWid / 3;
			// The counter g numbers the pillars that share this cell, and each of the four slots
			// gets its own x. The fourth slot is lifted two glyph heights so it clears the third.
			for (int j = 0; j < 4; j++) {
				if (k == m_SiGong[j]) {
					g++;
					px = x;
					py = y + h * 2 + (h - m_wHei) / 2;
					switch (g) {
					case 1:
						px = x + ( m_wWid * 1);
						break;
					case 2:
						px = x + ( m_wWid * 3);
						break;
					case 3:
						px = x + m_geWid - ( m_wWid * 1) - iWid;
						break;
					case 4:
						px = x + m_geWid - ( m_wWid * 1);
						py -= m_wHei * 2;
						break;
					}//switch her
					
					// 画[年 月 日 时]
					m_paint.setColor(Color.RED);
					m_paint.setStyle(Paint.Style.STROKE);
					int radius = (int) (m_wWid * 0.85);
					m_pan.drawCircle(px, py, radius, m_paint);

					m_paint.setStyle(Paint.Style.FILL);
					m_pan.drawText(cnt[j], px - m_wWid / 2, py - m_wHei / 2 + m_wHei, m_paint);// 居中
					
					//乾坤画线
					if (g==1){
						m_paint.setColor(Color.rgb(0, 160, 0));
						float orgWidth=m_paint.getStrokeWidth();
						m_paint.setStrokeWidth(m_lineWid*2);
						m_pan.drawLine(x,y,x+ m_geWid,y,m_paint);
						m_pan.drawLine(x+ m_geWid,y,x+ m_geWid,y+ m_geHei,m_paint);
						m_pan.drawLine(x+ m_geWid,y+ m_geHei,x,y+ m_geHei,m_paint);
						m_pan.drawLine(x,y+ m_geHei,x,y,m_paint);
				
						m_paint.setStrokeWidth(orgWidth);
					}
				}//if her
			}//for j 四个小圈 her

			k--;
			// Adding 12 before the modulo keeps k in 0..11 when it drops below zero.
			k = (k + 12) % 12;
			i++;
			if (i > 11)
				i = 0;
			// 到一个宫 更新坐标
			x =  m_xPos + Cntxy[0][i] * m_geWid;
			y =  m_yPos + Cntxy[1][i] * m_geHei;

		}// for Q her

	}// Draw12Gong_YiZhang her

	/**
	 * Draws a triangle and one extra line from the selected branch's cell. The points are at
	 * positions g, g+4, g+6 and g+8, which are the branches four below, six from and four above
	 * the selected one. Example: gong 0 gives g = 10, so the points sit at positions 10, 2, 4 and
	 * 6.
	 */
	private void DrawSanJiao(short gong) {
		// Half-cell offsets put each point on the edge of the 2x2 centre facing its cell, or on a
		// centre corner, rather than on the cell's own corner.
		double Cntxy[][] = {// 子 丑 寅 卯 辰 巳 午 未 申 酉 戌 亥
			{ 1.0, 1.0, 0.5, -0.5, -1.0, -1.0, -1.0, -1.0, -0.5, 0.5, 1.0, 1.0},
			{-0.5, -1.0, -1.0, -1.0, -1.0, -0.5, 0.5, 1.0, 1.0, 1.0, 1.0, 0.5}};
		Point[] pt = new Point[4];
		for (int i = 0; i < 4; i++){
			pt[i] = new Point();
		}

		int g = 10 - gong;
		if (g < 0)
			g += 12;

		int d = 0;
		for (int i = 0; i < 4; i++) {

			int px =g+ d ;
			px= px % 12;
			pt[i].x = (int) (m_xPos + m_geWid * Cntxy[0][px]);
			pt[i].y = (int) (m_yPos + m_geHei * Cntxy[1][px]);

			d += 2;
			if (i == 0)
				d = 4;
		}//for i her
		
		float orgWidth=m_paint.getStrokeWidth();
		m_paint.setStrokeWidth(m_lineWid/3);
		m_paint.setColor(Color.rgb(255, 0, 0));
		m_paint.setStyle(Paint.Style.FILL);
		// Lines join pt0 to pt2 (the opposite cell) and close the triangle pt0, pt1, pt3.
		m_pan.drawLine(pt[0].x, pt[0].y, pt[2].x, pt[2].y, m_paint);
		m_pan.drawLine(pt[0].x, pt[0].y, pt[1].x, pt[1].y, m_paint);
		m_pan.drawLine(pt[1].x, pt[1].y, pt[3].x, pt[3].y, m_paint);
		m_pan.drawLine(pt[3].x, pt[3].y, pt[0].x, pt[0].y, m_paint);
		
		m_paint.setStrokeWidth(orgWidth);

	}// DrawSanJiao her
	
	
	
    /**
     * Rejects years outside 1..150 without touching m_info; otherwise fills m_info and resets the
     * highlighted branch to ming.
     */
    public boolean Cal_12GongInfo(int nian) {// 计算流年的十二宫信息, nian:[1-150]
        if (nian < 1 || nian > 150)
            return false;
        
        m_calc.Run(nian,m_info);

        m_selGong = (short) m_info.ming;
        
        return true;
    }//Cal_12GongInfo her

    
    int m_yPos;
    int m_xPos;
    
    
    /**
     * Counts cells from the year branch forward for a male chart and backward for a female one,
     * the starting cell counting as 1. Each step (month, day, hour) starts from the previous
     * result.
     */
    private void Calc_YiZhangJing() {
		//	m_SiGong[0]:年
		//	m_SiGong[1]:月
		//	m_SiGong[2]:日
		//	m_SiGong[3]:时

		int dir=1;//顺数
		if (m_input.sex)
			dir=1;
		else
			dir=-1;//逆数
		
		m_SiGong[0]= m_input.Gz[0] % 12;//年支

		// 月支 地支-2 为月数值 --寅 卯 辰 巳.
		int ydChr = 0;//月数值 [1-12] 
		if (m_iSelMonth == 0) {
			ydChr = m_input.nDate[1]; //原来的月数值
		}//if her
		else{
			// The month pillar's branch is turned into a count 1..12. Branch index 3 gives 1,
			// index 2 gives 0 and wraps to 12, and index 0 wraps to 10.
			ydChr=(m_input.Gz[1] % 12)-2; 
			if (ydChr<1)
				ydChr+=12;
		}

		// 转换后地支
		m_SiGong[1] = (m_SiGong[0] + (ydChr-1)* dir + (12*10)) % 12;

		// 日 按 月支为初数
		int ridiz = m_input.nDate[2];
		m_SiGong[2] = (m_SiGong[1] + (ridiz-1)* dir + (12*10)) % 12;//+(12*10)避免-余数

		// 时支
		int shidiz =m_input.Gz[3]%12;
			// Hour branch 0 is counted as 12, so it moves 11 cells instead of staying put.
			if (shidiz==0)
				shidiz=12;
		m_SiGong[3] = (m_SiGong[2] + (shidiz-1) * dir + (12*10)) % 12;
		
    }//Calc_YiZhangJing her
    
    /**
     * Reloads the month setting first, so a changed preference takes effect on the next
     * computation.
     */
    public void YiZhangJing_Calc(){// 一掌经专用，计算四柱所在宫位
		ReadSet();
		Calc_YiZhangJing();
    }//YiZhangJing her
     
    
	/**
	 * Either chart reads data prepared earlier: m_info from Cal_12GongInfo for chart 0, or
	 * m_SiGong from YiZhangJing_Calc for chart 1.
	 */
	public void Draw(Canvas canvas, Paint paint, int dWidth, int dHeight) {
		Draw_Init(canvas, paint, dWidth, dHeight);
		PaiInit();

		if (g_iPic == 0) {
			DrawHead();
			Draw12Gong();
			DrawSanJiao(m_selGong);
		}
		
		if (g_iPic == 1){
			//一掌经 专用
			DrawHead_YiZhangJing();//Draw表头 
			Draw12Gong_YiZhang();//Draw 12宫
		}
	}// Draw her

	public void Draw_YiZhangJing(Canvas canvas, Paint paint, int dWidth,int dHeight) {

	}// Draw_YiZhangJing her
	
	/**
	 * Returns true only when the touch lands on a spirit name inside a palace cell. Taps in the
	 * centre area return false at once, and taps elsewhere in an outer cell move the highlighted
	 * branch.
	 */
	public boolean OnClickPan(int x, int y) {
		boolean bThis = false;// true:在 点中一个神据
		
		int left = m_xPos - m_geWid;
		int top = m_yPos - m_geHei;
		if (x >= left && x < (left + m_geWid * 2) && y >= top
			&& y < (top + m_geHei * 2))
			return bThis;// 点在中间宫位 返回
		
		// 点在那个宫位
		int dx, dy;
		int i = 0, d = 0;
		// Cell column and row come from the sizes set by the last Draw; a column outside 0..3
		// matches no case below and leaves d at 0.
		dx= x / m_geWid;
		dy= y / m_geHei;
		
		// Inverts the position mapping to the branch index d. For example, column 0, row 0 gives d
		// = 6, which is position 4, and column 3, row 3 gives (9+3)%12 = 0, which is position 10.
		switch (dx){//哪个4宫
			case 0:
				d=0+(6-dy);
				break;
				
			case 1:
				if (dy==0)
					d=7;//午
				else
					d=2;
				break;
				
			case 2:
				if (dy==0)
					d=8;//未
				else
					d=1;
				break;
				
			case 3:
				////申酉戌亥
				d=9+0+dy;
				d=d%12;
				break;
		}
		
		i=10 - d;//换算
		if (i < 0)
			i += 12;

		// 地支:
		dx= m_xPos + Cntxy[0][i] * m_geWid;
		dy= m_yPos + Cntxy[1][i] * m_geHei;
		
		// 吉神[up]--点中那个?--哪个宫的x在 外框里
		int jx=-1;
		// Name column under the touch, using the same m_wWid + GE/2 step that Draw12Gong advances
		// by.
		int ix = (x - dx - GE) / (m_wWid + GE / 2); // 二个字水平面 占用x
		// The first two-glyph band (plus GE) is the auspicious row, and the next band is the
		// harmful row; any other height leaves jx at -1.
		if (y >= dy && y < (m_wHei * 2 + dy + GE))
			jx = 0;//点中了 吉神区域
		else if (y >= (m_wHei * 2 + dy + GE) && y < (dy + m_wHei * 4 + GE))
			jx = 1;////点中了 凶神区域
		
		// Inverts the Draw12Gong placement: palace k sits at branch ming - k, so the clicked
		// branch d is palace (ming - d) mod 12. The added 24 keeps the result non-negative.
		int idx=(m_info.ming-d+24)%12;//由 点中的宫外框 换算到 所要信息
		if (jx == 0 && ix < m_info.gong[idx].jCount){
				bThis = true;
				 byte jsId= m_info.gong[idx].ji[ix];
				 //点中的 吉神的 名字 是:MGong12Calc.ShenSha[jsId]
			}
		else if (jx == 1 && ix < m_info.gong[idx].xCount){
				bThis = true;
				byte xxId= m_info.gong[idx].xiong[ix];
				//点中的 凶神的 名字 是:MGong12Calc.ShenSha[xxId]
			}
		else{//没点到[十二宫 神神] 区域
			// The new branch only shows once the caller draws again, when DrawSanJiao reads
			// m_selGong.
			m_selGong=(short)d;//据选中方位宫决--线条 颜色
			bThis=false;
		}

		return bThis;
	}// OnClickPan her
	
		
}// 类 her
