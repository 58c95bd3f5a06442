/*
 * Builds a month of daily curves for one person and either renders them as text or draws them on
 * an Android Canvas. Create copies the input; GetOutText and DrawLine then both derive the day
 * count from birth to the 1st of the chosen month, compute three sine cycles from it, and call Cal
 * for the ganzhi-based daily score. Cal and both callers share m_mCount, which Month_Day sets
 * before any loop uses it. DrawLine reads the month from g_Year and g_Month, so those must be set
 * first, while GetOutText takes them as arguments.
 */
package me.MelteNex.BaZi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class MCalLiuRi
{
	private TLiuRiInput m_input = new TLiuRiInput();
	public String m_strLink;

	private MYiDateEx m_yiDate = new MYiDateEx();

	/**
	 * Read only by DrawLine, which has no year or month parameters.
	 */
	public int g_Year;					//流月年
	public int g_Month;					//流月月
	/**
	 * Set by GetOutText or DrawLine through Month_Day; Cal relies on it, so Cal must run after one
	 * of them.
	 */
	private int m_mCount;				//本月天数	
	private float m_lineWid;
	//0=体力，1=情绪，2=智力，3=流日
	private MPoint[][] m_pos = new MPoint[4][31];//当前月份每日的坐标

	public MCalLiuRi()
	{
		for (int i=0; i<31; i++)
		{
			m_pos[0][i] = new MPoint();
			m_pos[1][i] = new MPoint();
			m_pos[2][i] = new MPoint();
			m_pos[3][i] = new MPoint();
		}
	}

	public void Create(TLiuRiInput input)
	{
		m_input.CopyData(input);
	}
	
	/**
	 * Returns the encoded month ganzhi for a date. The year stem is found after moving dates
	 * before the LiChun solar term into the previous year. The month stem then counts forward from
	 * a base stem set by that year stem.
	 */
	private int GetGz1(int iY, int iM, int iD)
	{
		short[] iCalDay = new short[5];
		int gz;		//月干支
		int yearGZ;
		int monthGZ;

		//算年柱
		iCalDay[0] = (short)iY;					//年
		iCalDay[1] = (short)iM;
		iCalDay[2] = (short)iD;
		iCalDay[3] = 12;
		iCalDay[4] = 1;			//时
		double dDay = m_yiDate.Cal2Julian(iCalDay);
		final short LiChunMonth = 2;
		m_yiDate.GetJieQiDate((short)iY, LiChunMonth, true, iCalDay);
		double dLiChun = m_yiDate.Cal2Julian(iCalDay);
		int year = iCalDay[0];
		//早于该节气仍属上一年
		if (dDay < dLiChun)
		{
			year--;
		}
		// The +6000 keeps the sum positive before the modulo for years down to about -6896.
		yearGZ = (year + 897 + 6000) % 60;	//年干支
//-------------------算月柱
		iCalDay[0] = (short)iY;								//年
		iCalDay[1] = (short)iM;
		iCalDay[2] = (short)iD;
		iCalDay[3] = 12;
		iCalDay[4] = 1;											//时
		monthGZ = m_yiDate.GetYueZhi(iCalDay);
		
		//年干为甲己,丙寅开始起
		int yearGan = yearGZ % 10;		//年干
		// Folds the stem into 1..5, since stems five apart share a base; e.g. 6 gives 1, so
		// monthGan is (1+2)%10 = 3, and 0 becomes 10, then 5, giving 11%10 = 1.
		if (yearGan==0)
		{
			yearGan = 10;
		}
		if (yearGan>5)
		{
			yearGan -= 5;
		}
		int monthGan = (1+2*yearGan) % 10;
		// Shifts the branch down by 3 with wrap-around so the month offset starts at zero. The
		// stem advances by that offset, and the branch is then shifted back.
		monthGZ -= 3;
		if (monthGZ<0)
		{
			monthGZ += 12;
		}
		monthGan = (monthGan+monthGZ)%10;
		//月份地支是固定的，天干需要转换
		monthGZ = (monthGZ+3)%12;
		gz = m_yiDate.EncGanZhi((short)monthGan, (short)monthGZ);
		return gz;
	}
	
	/**
	 * Maps a stem index to its element through Global.TianGanwx, halved. It returns the element's
	 * rank in m_input.wsYong[0]. If the element is absent the result is 0, the same as rank 0.
	 */
	private int Gan_5Shen(int ganzi)
	{
		int gan = 0;
		int level = 0;			//用神等级
		int i;
		gan = Global.TianGanwx[ganzi];
		gan /= 2;
		//找到用神的位置
		for (i=0; i<5; i++)
		{
			if (m_input.wsYong[0][i] == gan)
			{
				level = i;
				break;
			}
		}
		return level;
	}
	
	//月份天数
	private int Month_Day(int iY, int iM)
	{
		short[] iCalDay = new short[5];
		iCalDay[0] = (short)iY;
		iCalDay[1] = (short)iM;
		iCalDay[2] = 1;			//日
		iCalDay[3] = 12;
		iCalDay[4] = 1;
		double daycount1 = m_yiDate.Cal2Julian(iCalDay);
		iCalDay[1]++;
		if (iCalDay[1]>12)
		{
			iCalDay[1]=1;
			iCalDay[0]++;
		}
		double daycount2 = m_yiDate.Cal2Julian(iCalDay);
		double mdays = daycount2 - daycount1;
		
		int iDaycount = (int)Math.floor(mdays);
		return iDaycount;
	}
	
	/**
	 * Fills data[0..m_mCount-1] with a score per day. Each score is the average of two scores,
	 * each built from a stem and a branch rank. The first uses GetGz1 for that day, the second the
	 * day pillar. The day pillar starts at the 1st and advances one step per day modulo 60.
	 */
	private void Cal(int iY, int iM, byte[] data)
	{
		// Weights by rank: ranks 0 and 1 raise the score, ranks 2 and 3 lower it, and rank 4 is
		// neutral.
		float[] fWsScoreYong = new float[5];			//比重
		fWsScoreYong[0] = 0.95F;
		fWsScoreYong[1] = 0.50F;
		fWsScoreYong[2] = -0.95F;
		fWsScoreYong[3] = -0.50F;
		fWsScoreYong[4] = 0.00F;
		
		byte[] ret = new byte[31];		//每日日柱
		//本月1日的日柱
		short[] iCalDay = new short[5];
		iCalDay[0] = (short)iY;
		iCalDay[1] = (short)iM;
		iCalDay[2] = 1;			//日
		iCalDay[3] = 12;
		iCalDay[4] = 1;
		
		short riZhu = (short)m_yiDate.GetRiZhu(iCalDay);

		//本月天数
		for (int i=1; i<=m_mCount; i++)
		{
			int iGanLevel;		//干力量的级别 0-4
			int iDiliLevel;		//地支的级别 0-4
			float fScore;		//最终得分
			//流月
			int gz = GetGz1(iY, iM, i);
			iGanLevel = Gan_5Shen(gz%10);
			iDiliLevel = Gan_5Shen(Global.DiBenGan[gz%12]);
			// Example: both ranks 0 gives 0.95, times 50 is 47.5, cast to 47, plus 50 is 97. Both
			// ranks 2 gives -47 + 50 = 3.
			fScore = fWsScoreYong[iGanLevel]*0.35F + fWsScoreYong[iDiliLevel]*0.65F;
			fScore *= 50.0F;			//缩放后用于曲线值
			data[i-1] = (byte)fScore;	
			data[i-1] += 50;
			
			//日柱
			iGanLevel = Gan_5Shen(riZhu%10);
			iDiliLevel = Gan_5Shen(Global.DiBenGan[riZhu%12]);
			fScore = fWsScoreYong[iGanLevel]*0.35F + fWsScoreYong[iDiliLevel]*0.65F;
			fScore *= 50.0F;			//缩放后用于曲线值
			ret[i-1] = (byte)fScore;	
			ret[i-1] += 50;
			//合计相加后均分
			data[i-1] = (byte)((data[i-1]+ret[i-1])/2);
			riZhu = (short) ((riZhu+1) % 60);
		}
	}						  


	/**
	 * Writes a title line plus one line per day into m_strLink. It returns false when the month
	 * starts before birth or more than 54790 days after it.
	 */
	boolean GetOutText(int year, int month)
	{
		String 		strOut=null;
		int 		index=0;
		int			days;
		int			interv;
		byte[] data = new byte[31];
		byte[] ret1 = new byte[31];
		byte[] ret2 = new byte[31];
		byte[] ret3 = new byte[31];
		short[] iCalDay = new short[5];
		iCalDay[0]= m_input.iDate[0];//年
		iCalDay[1]= m_input.iDate[1];//月
		iCalDay[2]= m_input.iDate[2];//日
		iCalDay[3]= 12;
		iCalDay[4]= 1;				//时
		double start = m_yiDate.Cal2Julian(iCalDay);
		iCalDay[0]= (short)year;//年
		iCalDay[1]= (short)month;//月
		iCalDay[2]= 1;//日
		iCalDay[3]= 12;
		iCalDay[4]= 1;				//时
		double now = m_yiDate.Cal2Julian(iCalDay);
		days = (int)(now - start);
		if (days<0 || days>54790)
		{
			return false;
		}
		interv = days;
		m_mCount = Month_Day(year,month);//本月天数
													
		for (int i=1; i<=m_mCount; i++)
		{
			// Periods of 23, 28 and 33 days mapped to 0..100. For example, interv = 7 in the
			// 28-day cycle is sin(π/2), giving 100.
			ret1[i-1] = (byte)(Math.sin(interv/23.0*2.0*Math.PI)*50.0+50.0);
			ret2[i-1] = (byte)(Math.sin(interv/28.0*2.0*Math.PI)*50.0+50.0);
			ret3[i-1] = (byte)(Math.sin(interv/33.0*2.0*Math.PI)*50.0+50.0);
			interv++;
		}
		Cal(year, month, data);
		
		// Year 0 prints as -1 and earlier years one lower. Age counts the birth year as 1.
		m_strLink = String.format("%d年%d月(%d岁)每日曲线(100为满分) \n\n ", year<=0?year-1:year, month, year-m_input.iDate[0]+1);
		for (int j=1; j<=m_mCount; j++)
		{
			// In October 1582, days after the 4th are labelled 10 higher, matching the Gregorian
			// calendar jump.
			if (year==1582 && month==10 && j>4)
			{
				strOut = String.format("%02d日：体力=%02d  情绪=%02d  智力=%02d  流日=%02d\n", j+10, ret1[index+(j-1)], ret2[index+(j-1)], ret3[index+(j-1)], data[index+(j-1)]);;
			}
			else
			{
				strOut = String.format("%02d日：体力=%02d  情绪=%02d  智力=%02d  流日=%02d\n", j, ret1[index+(j-1)], ret2[index+(j-1)], ret3[index+(j-1)], data[index+(j-1)]);
			}
			m_strLink += strOut;
		}
		return true;
	}
	
	//绘制外弯曲线
	public boolean DrawLine(Canvas pDC, Paint pOldPen, int dWidth, int dHeight)
	{
		final int ColorList[] = {Color.BLUE, Color.rgb(0, 128, 0), Color.rgb(0xfb, 0x7b, 0x03), Color.RED};	
		String[] ColorTxt = { "体力", "情绪", "智力", "流日" };
		byte[] ret1 = new byte[31];
		byte[] ret2 = new byte[31];
		byte[] ret3 = new byte[31];
		byte[] data = new byte[31];
		short[] iCalDay = new short[5];
		float fStepY;
		float fStepX;
		
		int index =0;
		Rect rect = new Rect();
		Rect rectDraw = new Rect();					//作图有效区
		String strOut;
		//先擦除原有内容
		rect.left = 0;
		rect.right = dWidth;
		rect.top = 0;
		// The erase height comes from main.g_dHeight rather than dHeight.
		rect.bottom = main.g_dHeight;
		pOldPen.setColor(Global.BkColor);
		pOldPen.setStyle(Paint.Style.FILL);
		pDC.drawRect(rect, pOldPen);
		
		pOldPen.setAntiAlias(true);	// 设置反锯齿，使字体变得平滑  
		pOldPen.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		pOldPen.setTextSize(main.m_baZi.GetFontSize());
		pOldPen.getTextBounds("国", 0, 1, rect);		//显示一个字的大小
		int iWFont = rect.width();
		int IHFont = rect.height();
		float fHFont = IHFont;
		m_lineWid = main.m_baZi.m_lineWid;

		/*此区域有效*/ 
		rectDraw.left = iWFont*2;
		rectDraw.top = IHFont*2;
		rectDraw.right = dWidth;
		// The bottom is derived from the width, so the plot is about as tall as it is wide, minus
		// two font heights.
		rectDraw.bottom = dWidth-rectDraw.top;

		double now;
		double start;
		int days;		//出生日计数
		int interv;
		int year = g_Year;			//流月年
		int month = g_Month;		//流月月
		iCalDay[0] = m_input.iDate[0];//年
		iCalDay[1] = m_input.iDate[1];//月
		iCalDay[2] = m_input.iDate[2];//日
		iCalDay[3] = 12;
		iCalDay[4] = 1;							//时
		start = m_yiDate.Cal2Julian(iCalDay);
		iCalDay[0] = (short)year;	   //年
		iCalDay[1] = (short)month;			//月
		iCalDay[2] = 1;						//日
		iCalDay[3] = 12;
		iCalDay[4] = 1;						//时
		now = m_yiDate.Cal2Julian(iCalDay);
		days = (int)(now - start);
		if (days<0 || days>54790)
		{
			pOldPen.setColor(Color.RED);
			pDC.drawText("流日月份要在出生日后150年内！", rectDraw.left, rectDraw.top+rectDraw.height()/2, pOldPen);
			return false;
		}
		interv = days;
		m_mCount = Month_Day(year, month);	//本月天数
		for (int j=1; j<=m_mCount; j++)
		{
			double a1 = interv/23.0*2.0*Math.PI;
			double a2 = interv/28.0*2.0*Math.PI;
			double a3 = interv/33.0*2.0*Math.PI;
			ret1[index+(j-1)] = (byte)(Math.sin(a1)*50.0+50.0);
			ret2[index+(j-1)] = (byte)(Math.sin(a2)*50.0+50.0);
			ret3[index+(j-1)] = (byte)(Math.sin(a3)*50.0+50.0);
			interv++;
		}

		Cal(year, month, data);

		float strokeWidth = pOldPen.getStrokeWidth();
		pOldPen.setStrokeWidth(m_lineWid);
		pOldPen.setColor(Color.BLACK);
		pOldPen.setStyle(Paint.Style.STROKE);
		pDC.drawRect(rectDraw, pOldPen);
		pOldPen.setStyle(Paint.Style.FILL);

		//左上角显示流月年月
		strOut = String.format("%d年%d月(%d岁)", year<=0?year-1:year, month, year-m_input.iDate[0]+1);
		pOldPen.setColor(Color.BLACK);
		pOldPen.getTextBounds(strOut, 0, 1, rect);
		float fTextY = 5.0F + fHFont;
		pDC.drawText(strOut, 6.0F, fTextY, pOldPen);
		//标识体力、情绪、智力、流日
		float xPos = rectDraw.left + iWFont*9;
		for (int j=0; j<ColorTxt.length; j++)
		{
			pOldPen.setColor(ColorList[j]);		 		//选中颜色
			float yLine = IHFont/2 + 5;
			pDC.drawLine(xPos, yLine, xPos+iWFont, yLine, pOldPen);
			float xText = xPos + (iWFont+5);
			pDC.drawText(String.format("%s", ColorTxt[j]), xText, fTextY, pOldPen);
			// Each legend entry advances by its text offset plus the left margin plus one glyph
			// width.
			xPos = xText + (rectDraw.left+iWFont);
		}
		
		//画中线
		float fMidY = rectDraw.height()/2 + rectDraw.top;
		pOldPen.setColor(Color.BLACK);
		pDC.drawLine(rectDraw.left, fMidY, rectDraw.right, fMidY, pOldPen);

		fStepY = (float)(rectDraw.height() / 10.0);	//用来绘制计数坐标
		fStepX = rectDraw.left;

		for (int j=90; j>=10; j-=10)
		{
			float fDegY = (float)(rectDraw.top + (100-j)/10.0*fStepY);
			pDC.drawLine(fStepX-2.0F, fDegY, fStepX+3.0F, fDegY, pOldPen);
			pDC.drawText(String.format("%d", j), fStepX-3.0F-iWFont, fDegY-IHFont/2+fHFont, pOldPen);
		}
		fStepX = rectDraw.left;
		// One hundredth of the plot height per score point, so 0 sits on the bottom edge and 100
		// on the top.
		fStepY = (float)(rectDraw.height() / 100.0);	//用来绘制计数坐标
		for (int j=1; j<=m_mCount; j++)/*这是本月有几天*/
		{
			int idx = rectDraw.top+rectDraw.height()/2;
			pOldPen.setColor(Color.BLACK);	
			// Every fifth day gets a longer red tick and a day label, both on the midline and on
			// the bottom edge.
			if (j%5 == 0)
			{
				pOldPen.setColor(Color.RED);	
				pDC.drawLine(fStepX, idx-5.0F, fStepX, idx+5.0F, pOldPen);
				pDC.drawLine(fStepX, rectDraw.bottom-5.0F, fStepX, rectDraw.bottom+5.0F, pOldPen);
				if (year==1582 && month==10 && j>4)
				{
					strOut = String.format("%d日", j+10);
				}
				else	
				{
					strOut = String.format("%d日", j);
				}
				pOldPen.setColor(Color.BLACK);	
				pDC.drawText(strOut, fStepX-rectDraw.left/2, rectDraw.bottom+8.0F+fHFont, pOldPen);
			}
			else											
			{
				pDC.drawLine(fStepX, idx-2.0F, fStepX, idx+2.0F, pOldPen);
				pDC.drawLine(fStepX, rectDraw.bottom-2.0F, fStepX, rectDraw.bottom+2.0F, pOldPen);
			}
			m_pos[0][index+(j-1)].x = fStepX;/*体力*/
			m_pos[0][index+(j-1)].y = rectDraw.bottom-ret1[index+(j-1)]*fStepY;
			//
			m_pos[1][index+(j-1)].x = fStepX;/*情绪*/
			m_pos[1][index+(j-1)].y = rectDraw.bottom-ret2[index+(j-1)]*fStepY;
			//
			m_pos[2][index+(j-1)].x = fStepX;/*智力*/
			m_pos[2][index+(j-1)].y = rectDraw.bottom-ret3[index+(j-1)]*fStepY;
			//
			m_pos[3][index+(j-1)].x = fStepX;/*流日*/
			m_pos[3][index+(j-1)].y = rectDraw.bottom-data[index+(j-1)]*fStepY;
			// Days are spaced width/35 apart, so 31 days fit inside the frame.
			fStepX = (float) (fStepX+rectDraw.width()/35.0);
			
			//流日上增加一个点
			float fDotX = m_pos[3][index+(j-1)].x;
			float fDotY = m_pos[3][index+(j-1)].y;
			pOldPen.setColor(Color.RED);	
			pDC.drawCircle(fDotX, fDotY, 2.0F, pOldPen);

		}
		int jIndex;
		// Each curve joins consecutive stored points, day 1 through day m_mCount.
		pOldPen.setStrokeWidth(m_lineWid/2.0F);
		for (jIndex=0; jIndex<4; jIndex++)
		{
			pOldPen.setColor(ColorList[jIndex]);		//画外弯曲线
			float fDegX = m_pos[jIndex][index].x;
			float fDegY = m_pos[jIndex][index].y;
			for (int j=1; j<m_mCount; j++)//本月天数
			{
				float fX = m_pos[jIndex][j].x;
				float fY = m_pos[jIndex][j].y;
				pDC.drawLine(fDegX, fDegY, fX, fY, pOldPen);
				fDegX = fX;
				fDegY = fY;
			}
		}
		pOldPen.setStrokeWidth(strokeWidth);
		return true;
	}
}
