/*
 * Draws a one-month Gregorian calendar grid with lunar dates, solar-term days, the selected
 * moment's four stem-branch pairs and a row of navigation buttons, and maps taps back to days and
 * buttons. UpdateYearJieQi must run first for the shown year, because DrawWnl12 reads the jieQi
 * table and g_nianHao that it fills. DrawWnl12 validates the date with ChkDate and computes ganZhi
 * through GetGz. It also stores the grid width, first-day column, month length and button
 * rectangle, which ClickSelDay and Click_RcDate read afterwards.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class CZeRi {
	private short[] solarDate = new short[6],lunarDate = new short[6];
	private short[] ganZhi = new short[4];
	/**
	 * Rows as DrawWnl12 reads them: column 0 equal to -5000 ends the list, column 1 is the month,
	 * 2 the day, 3 the hour, 4 the minute, and 6 an index into Global.JieQiName.
	 */
	private short[][] jieQi = new short[30][7];
	private int m_fontSize;
	private int m_wid,m_hei;
	public String g_nianHao;
	public String g_strMsg;
	/**
	 * m_satDate is the grid column (0..6) of day 1 and m_endDate the day count from ChkDate;
	 * DrawWnl12 sets both and ClickSelDay reads them.
	 */
	private short m_satDate,m_endDate;
	private obb_class m_obb=null;
	private Activity m_activi;
	public MYiDateEx m_yiDate=new MYiDateEx();  
    public Rect g_rcDate=new Rect();
	public CZeRi(Activity ac) {
		m_activi=ac;
		m_obb=new obb_class(ac);
	}
	public void UpdateYearJieQi(int iy){
		m_yiDate.OneYearJieQi(iy,jieQi);
		g_nianHao=m_obb.getNH(iy);		
	}
		// 判断公历日期合法
	// 返回：Day合法 天数(最大31) 合法 0 不合法
	private short ChkDate(short[] oDate) {
		// Returns the month's day count when oDate[2] fits in it, else 0. The count is the floor
		// of the Julian-day difference between the 1st of this month and the 1st of the next, at
		// the same time of day, so December rolls over to January of the next year. In October
		// 1582, days 5 to 14 are rejected outright, and day 15 onward is shifted down by 10 before
		// the comparison (15 becomes 5).
		short[] tDate=new short[5];
		int i;
		// 1582年10月5-14日非法
		if (oDate[0] == 1582 && oDate[1] == 10) {
			if (oDate[2]>=5 && oDate[2]<= 14) {
				return 0;
			}
		}
		i = oDate[2];
		if (oDate[0] == 1582 && oDate[1] == 10) {
			if (oDate[2] >= 5)
				i -= 10;
		}
		tDate[0] = oDate[0];
		tDate[1] = oDate[1];
		tDate[2] = 1;
		tDate[3] = 12;
		tDate[4] = 1;
		double jd1 = m_yiDate.Cal2Julian(tDate);
		tDate[1]++;
		if (tDate[1] > 12) {
			tDate[1] = 1;
			tDate[0]++;
		}
		double jd2 = m_yiDate.Cal2Julian(tDate);
		tDate[0] = (short) Math.floor(jd2 - jd1); // 当月共多少天
		if (i > tDate[0])
			return 0;
		else
			return tDate[0];
	}

		// 根据公历推算干支
	//计算八字主要函数
	private void GetGz() // 得到年月日时干值
	{
		short[] gzDate = new short[5];
		short[][] arr = new short[3][5];
		double dblSand, dblSandP;
		int hour, ygz, dgz, s, mgz, mzd, hgz, hzd;
		// Year pillar: the year comes from the date GetJieQiDate returns for term index 2, and a
		// moment before that instant counts toward the previous year.
		dblSand = m_yiDate.Cal2Julian(solarDate);
	m_yiDate.GetJieQiDate(solarDate[0], (short) 2, true, gzDate);
		dblSandP = m_yiDate.Cal2Julian(gzDate);
		ygz = gzDate[0];
		if (dblSand< dblSandP)
			ygz--;
		// Adding 6000 keeps the sum positive for any ygz above -6897; e.g. ygz 2024 gives
		// (2024+6897)%60 = 41.
		ganZhi[0] = (short) ((ygz + 897 + 6000) % 60);
		s = m_yiDate.GetYue_SanJieQi(solarDate, arr);
		short ano=(short)(ganZhi[0]%10);
		if (ano == 0)
			ano = 10;
		// The month-stem base follows the year stem: stems 1 and 6 give 3, 2 and 7 give 5, and 5
		// and 10 give 11%10 = 1.
		mgz = ((ano > 5 ? ano - 5 : ano) * 2 + 1) % 10;
		// The s from GetYue_SanJieQi is shifted by 3 and wrapped into 0..11, and mzd adds the 3
		// back modulo 12; e.g. s=3 gives stem offset 0 and branch 3, while s=1 gives offset 10 and
		// branch 1.
		s -= 3;
		if (s < 0) {
			s += 12;
		}
		mgz = (mgz + s) % 10;
		mzd = (s + 3) % 12;
		ganZhi[1] = m_yiDate.EncGanZhi((short) mgz, (short) mzd);
		ganZhi[2] = (short) m_yiDate.GetRiZhu(solarDate);
		// Hour 23 counts toward the next day's pillar, so the day index advances by one, wrapping
		// 60 to 0.
		if (solarDate[3] == 23)
			ganZhi[2] = (short) (++ganZhi[2] % 60);
		// A day stem of 0 is treated as 5, giving the same hour-stem start, 5*2-1 = 9.
		dgz = ganZhi[2] % 10;
		if (dgz == 0)
			dgz = 5;
		hour = solarDate[3];
		// Odd hours round up to the next even hour and 23 wraps to 0, so each two-hour span shares
		// hour/2. E.g. 23 and 0 give branch 1, while 1 and 2 give branch 2. Day stem 1 at hour 0
		// gives stem (2-1+0)%10 = 1.
		if (hour % 2 == 1) {
			hour++;
			hour = (hour) % 24;
		}
		hgz = (dgz * 2 - 1 + hour / 2) % 10;
		hzd = (1 + hour / 2) % 12;
		ganZhi[3] = m_yiDate.EncGanZhi((short) hgz, (short) hzd);
		}

		/**
		 * Delegates to m_yiDate's own boolean ChkDate, not to the day-count check in this class.
		 */
		public boolean Isgldate(short[] md) {
			return m_yiDate.ChkDate(md);
		}

		/**
		 * Reads the text size from the "xa_bazi" preferences, or Global.G_DefFontSize when it is
		 * unset; DrawWnl12 draws with this size plus 4.
		 */
		private void ReadSet() {
			SharedPreferences sharedPrefs;		
			sharedPrefs = m_activi.getSharedPreferences("xa_bazi", Context.MODE_PRIVATE);
			m_fontSize=sharedPrefs.getInt("fontsize", Global.G_DefFontSize); 
		}
		/**
		 * Holds the lunar month of the day DrawWnl12 converted last, normally the month's final
		 * day; it is 0 before any drawing.
		 */
		public int GetNongMonth(){
		return lunarDate[1];		
		}
		// 绘制当月表格
		public boolean DrawWnl12(Canvas pDC, Paint p, int wid, int hei, short[] si) {
			// si supplies year, month, day, hour and minute in slots 0..4, and nothing is drawn
			// when ChkDate rejects the date. Cells are wid/7 square: row 0 holds weekday names and
			// rows 1..6 the days, so the grid takes wid pixels below Global.MyMenuHei. Text lines
			// and then the button bar follow below it.
			short[] tDate=new short[5] ;
			String strJieQi[] = {"", "", ""};
			int yd, jqIdx, cellSize, i, j, szH, szV, szLen, i1, i2;
			short[][] jqData = new short[3][7];  
			String s=""; 
			Rect rc1=new Rect(),rc2=new Rect();
			ReadSet();
			for (i = 0; i < 5; i++)
				solarDate[i] = si[i];
			m_endDate = ChkDate(solarDate);
			if (m_endDate == 0)
				return false;

			
			p.setAntiAlias(true);
			
			rc2.left=0;
			rc2.right=wid;
			rc2.top=Global.MyMenuHei;
			rc2.bottom=hei;
			
			p.setColor(Global.BkColor);
			p.setStyle(Paint.Style.FILL);
			pDC.drawRect(rc2, p);
			
			GetGz();
			m_wid = wid;
			m_hei = hei;			
			p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			p.setTextSize(m_fontSize+4);
			// The width and height of one CJK glyph are the unit for centring all labels.
			p.getTextBounds("国", 0, 1, rc1);
			szH = rc1.width();
			szV = rc1.height();
			i1 = (wid / 7);
			i2 = Global.MyMenuHei;			
			cellSize = wid / 7;
			p.setColor(Color.BLACK);
			pDC.drawLine(0, i2, 0, i2+wid, p);	
			// Columns 0..5 get MyWeek[1..6], the sixth in red. After the loop yd is 7, so the line
			// at 7*cellSize closes the grid, and MyWeek[0] goes in column 6, also red.
			for (yd = 1; yd <= 6; yd++) {
				pDC.drawLine(0, i2+yd * cellSize,wid, i2+yd * cellSize, p);		
				pDC.drawLine(yd * i1,i2+ 0, yd * i1, i2+wid-4, p);
				s = Global.MyWeek[yd];
				i = i1 * (yd - 1) + (cellSize - 1 * szH) / 2;
				j = (i1 - szV) / 2+i2;
				if (yd == 6)
					p.setColor(Color.RED);			
				pDC.drawText(s, i, j+szV, p);
			}
			p.setColor(Color.BLACK);
			pDC.drawLine(0, i2+yd * cellSize, wid,i2+yd * cellSize, p);
			pDC.drawLine(wid,i2+ 0, wid,i2+ wid, p);
			s = Global.MyWeek[0];
			i = i1 * 6 + (cellSize - 1 * szH) / 2;
			j = (i1 - szV) / 2+i2;
			p.setColor(Color.RED);
			pDC.drawText(s, i, j+szV, p);

			// Copies the term rows whose month matches, stopping at the -5000 sentinel; empty
			// slots get day -100 so that no calendar day matches them below.
			for (jqIdx = 0, i = 0; i < 30; i++) {
				if (jieQi[i][0] == -5000)
					break;
				if (jieQi[i][1] == solarDate[1]) {
					for (j = 0; j < 7; j++) {
						jqData[jqIdx][j] = jieQi[i][j];
					}
					strJieQi[jqIdx] = Global.JieQiName[jqData[jqIdx][6]];
					jqIdx++;
				}
			}
			for (i = jqIdx; i < 3; i++)
				jqData[i][2] = -100;

			// Years 0 and below display one lower, e.g. 0 as -1 and -1 as -2.
			i = solarDate[0];
			s = String.format(
					"%d-%d-%d　%s%s年 %s%s月 %s%s日 %s%s时",
					i <= 0 ? --i : i,
					solarDate[1],
					solarDate[2],
					Global.TianGan[ganZhi[0] % 10], Global.DiZhi[ganZhi[0] % 12],
					Global.TianGan[ganZhi[1] % 10], Global.DiZhi[ganZhi[1] % 12],
					Global.TianGan[ganZhi[2] % 10], Global.DiZhi[ganZhi[2] % 12],
					Global.TianGan[ganZhi[3] % 10], Global.DiZhi[ganZhi[3] % 12]);
					// Text starts below the grid, which is wid tall, and each further line moves
					// down by szV plus a third of szV.
					i2+= wid;
				i2+=szV/2;						
				p.setColor(Color.RED);				
				pDC.drawText(s, 1,i2+szV, p);				
			    s = String.format("%s:%02d-%02d %02d:%02d", strJieQi[0],
			    		jqData[0][1], jqData[0][2], jqData[0][3],jqData[0][4])
			    		+ (jqData[1][2] != -100 ? String.format("  %s:%02d-%02d %02d:%02d", strJieQi[1],jqData[1][1],
						jqData[1][2], jqData[1][3],jqData[1][4])
						: "");
				i2+=szV/3;		
				i2+=szV;
				p.setColor(Color.BLUE);							
				pDC.drawText(s,1,i2+szV, p);
			if (jqData[2][2] != -100) {
					s = String.format("%s:%02d-%02d %02d:%02d", strJieQi[2],jqData[2][1],
							jqData[2][2], jqData[2][3],jqData[2][4]);
						i2+=szV/3;
						i2+=szV;						
						p.setColor(Color.BLUE);							
						pDC.drawText(s,1,i2+szV, p);				
				}

			// g_nianHao is split on '*': each piece ending at a '*' at position 1 or later gets
			// its own line, and text after the last '*' is not drawn, so "A*B*" draws A and B.
			// g_nianHao is null until UpdateYearJieQi runs.
			if (g_nianHao.length() > 1)
				{
				s = g_nianHao; 
				p.setColor(Color.BLACK);
				do
					{
					i = s.indexOf("*");
					if(i>=1)
					{
						i2+=szV/3;
						i2+=szV;						
						pDC.drawText(s.substring(0,i),1,i2+szV, p);
						s=s.substring(i+1,s.length());						
					}
					} while (i>= 1);
				}
			// The button bar starts 1.5 line heights below the last text, is two lines tall and
			// spans the full width; Click_RcDate tests taps against it.
			g_rcDate.top=(int) (i2+szV*1.5);
			g_rcDate.bottom=g_rcDate.top+szV*2;
			g_rcDate.left=0;
			g_rcDate.right=wid;

			tDate[0] = solarDate[0];
			tDate[1] = solarDate[1];
			tDate[2] = 1;
			tDate[3] = 12;
			tDate[4] = 1;
						// (GetWeek+6)%7 sends GetWeek's 1 to column 0 and 0 to column 6, matching
						// the header that puts MyWeek[0] last.
						m_satDate =(short)((m_yiDate.GetWeek(tDate)+6)%7) ; // 计算该月公历1日星期几
			tDate[3] = solarDate[3];
			tDate[4] = solarDate[4];

			yd = m_satDate;
			i1 = yd * i1;
			i2 = Global.MyMenuHei + cellSize; // 日期从星期行下方开始
			String strLunar;
			int day, y;
			// In October 1582 the day shown jumps from 4 to 15 at j=5, while j still counts cells.
			for (j = 1; j <= m_endDate; j++) {
				day = j;
				// 1582年10月4日之后直接接15日
				if (solarDate[0] == 1582 && solarDate[1] == 10 && j >= 5)
					day += 10;
				if (day == 1) {
					s = String.format("%d月", solarDate[1]);
				} else {
					s = String.format("%d", (short) day);
				}
							// On a solar-term day the cell shows the term name in red, centred as
							// two glyphs; day 1 shows "N月", also centred as two glyphs.
							if (day == jqData[0][2] || day == jqData[1][2] || day == jqData[2][2]) {
					p.setColor(Color.RED);
					szLen = 2;
					if (day == jqData[0][2])
						s = strJieQi[0];
					else if (day == jqData[1][2])
						s = strJieQi[1];
					else if (day == jqData[2][2])
						s = strJieQi[2];
				} else {
					p.setColor(Color.BLUE);
					szLen = 1;
					if (day == 1)
						szLen = 2;
				}
							i = i1 + (cellSize - szLen * szH) / 2;
							y = i2 +(cellSize/2 - szV) / 2;
							pDC.drawText(s, i, y+szV, p);
				tDate[0] = solarDate[0];
				tDate[1] = solarDate[1];
				tDate[2] = (short) day;

				// Gong_Nong fills lunarDate, and its return value marks a leap month, which gets
				// the 闰 prefix. Months 11 and 12 and leap months get no 月 suffix, and month 1
				// becomes 正月.
				boolean bflag=m_yiDate.Gong_Nong(tDate,lunarDate);
				strLunar = ((bflag )? "闰" : "");
				if (lunarDate[1] > 1) {
					strLunar += (bflag ) ? m_yiDate.NumToHz(lunarDate[1])
							: ((lunarDate[1] > 10) ? m_yiDate.NumToHz(lunarDate[1])
									: (m_yiDate.NumToHz(lunarDate[1])+"月"));
				} else {
					strLunar += "正月";
				}
				// 初一显示月名，其余只显示日
				if (lunarDate[2] > 1) {
					// Any day after the first replaces the month text with the day number,
					// prefixed 初 up to 10; the first day keeps the month text and is drawn in
					// green.
					strLunar = (lunarDate[2] > 10) ? m_yiDate.NumToHz(lunarDate[2])
							: ("初" + m_yiDate.NumToHz(lunarDate[2]));
				} else {
					p.setColor(Color.rgb(0, 128, 0));
				}

				szLen = strLunar.length() * szH;

				 i = i1 + (cellSize - szLen) / 2;
				 y = i2 + cellSize / 2 + (cellSize/2 - szV) / 2;
				 pDC.drawText(strLunar, i, y+szV, p);
				// The selected day gets a red outline at stroke width 3.5, and the old width is
				// restored so later lines stay thin.
				if (day == solarDate[2]) {
					float sw=p.getStrokeWidth();

					p.setStrokeWidth((float) 3.5);
					p.setColor(Color.RED);
					pDC.drawLine(i1,i2,i1+cellSize,i2, p);     
					pDC.drawLine(i1,i2+cellSize,i1+cellSize,i2+cellSize, p);     
					pDC.drawLine(i1,i2,i1,i2+cellSize, p);     
					pDC.drawLine(i1+cellSize,i2,i1+cellSize,i2+cellSize, p);  
					p.setStrokeWidth(sw);
				}
				// Each day moves one column right, and after column 6 it wraps to column 0 of the
				// next row.
				i1 = i1 + cellSize;
				yd++;
				yd %= 7;
				if (yd == 0) {
					i1 = 0;
					i2 = i2 + cellSize;
				}
			}//for end
		
			
			String[] ss={"年", "上一年","下一年", "上一月", "下一月", "排"};
			int dx,dx0,dey, horizontalAxis ,dx2, tx;
			// Six labels share five slots of width dx. ss[0] and ss[5] take half a slot each, with
			// a circle at their centre, and ss[1..4] take a full slot each, so the row ends at
			// 5*dx. Each label is centred between the previous divider dx0 and the new one.
			dx=g_rcDate.width()/5;
			dey=g_rcDate.height();
			horizontalAxis=g_rcDate.left; 
			 dx0=horizontalAxis;
			 
				int radius=(int) (szV*0.8);
			    p.setColor(Color.rgb(128, 128, 128));
			    p.setStyle(Paint.Style.FILL);
			    pDC.drawRect(g_rcDate, p);
			    
				p.setStyle(Paint.Style.FILL);
				p.setColor(Color.WHITE);
		
		    for(i=0;i< 6;i++)
		    {
		    	if(i==0||i==5)
		    	{
		    		dx2=dx/2+horizontalAxis;
		    		//中心
		    		rc1.left=(int) (horizontalAxis+(double)(dx2-dx0)/2);
		    		rc1.top=(int) (g_rcDate.top+(double)(g_rcDate.bottom-g_rcDate.top)/2);
		    		p.setStyle(Paint.Style.STROKE);
		    	    pDC.drawCircle(rc1.left,rc1.top, radius, p);  
		    	p.setStyle(Paint.Style.FILL);
		    		horizontalAxis=dx2;
		    	}
		    	else{
		    		horizontalAxis+=dx;
		    	}

		    	pDC.drawLine(horizontalAxis, g_rcDate.top,horizontalAxis, g_rcDate.bottom, p);	
		    	
		    	s=ss[i];
		    	
				
		    	// 中间文字
		    	p.getTextBounds(s, 0, s.length(), rc1);
				tx=(int) (dx0+(double)(horizontalAxis-dx0-rc1.width())/2);
				j=(int) (g_rcDate.top+(double)(dey-szV)/2);
				
				pDC.drawText(s, tx, j+szV, p);
		    	dx0=horizontalAxis;
		    	
		    }
		    
			
			return true;
		}

		
		/**
		 * Returns the ss index of the tapped button, or -1 outside g_rcDate. E.g. width 700 gives
		 * dx 140, so x 300 yields (300-70)/140 = 1 and index 2. x is measured from 0, matching
		 * DrawWnl12, which sets left to 0.
		 */
		public int Click_RcDate(float fx,float fy){
			int idx;
			if(fx<g_rcDate.left||fx>g_rcDate.right||fy<g_rcDate.top||fy>g_rcDate.bottom)return -1;
			int dx,dx2;
						dx=g_rcDate.width()/5;
			   dx2=dx/2;
			if(fx<dx2) return 0;
			if(fx>=dx2){
			if(fx<(dx*4.5)){		
			idx=(int) ((fx-dx2)/dx);
			idx=(idx%4)+1;
			return idx;
		}
			}
		return 5;	
		}
		
		/**
		 * The row is (y-MyMenuHei)/cell, and the -7 drops the header row. E.g. cell 100, MyMenuHei
		 * 50, y 260 and x 350 give 2*7-7+3 = 10, which is day 8 when m_satDate is 3. Blank cells
		 * return 0. m_wid stays 0 until DrawWnl12 runs, and a 0 here divides by zero.
		 */
		public int ClickSelDay(int x, int y) {
		    int wkDay = ((y- Global.MyMenuHei)/(m_wid/7)*7-7 + x/ (m_wid/7));

			if (wkDay >= m_satDate && wkDay < m_satDate + m_endDate)
				return (wkDay - m_satDate + 1);
			else
				return 0;
		}
	}
