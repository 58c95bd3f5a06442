/*
 * Builds cascading year, month, day and hour spinners from the chart held in main.m_baZi, then
 * shows the text from Liu_ShenSha for the chosen moment. Picking a year rebuilds the months, a
 * month rebuilds the days, and a day rebuilds the hours; every rebuild is skipped while m_bAutoSel
 * is false. The "now" button selects the current moment and locks the spinners, and a second press
 * unlocks them. A text size from shared preferences applies to the controls and to every adapter.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;

public class LiuGanZhiDlg extends Activity implements View.OnClickListener
{
	private Spinner SpnY,SpnM,SpnD,SpnH;
	private TextView TxtShow;
	private Button BtoRet,BtoNow,BtoShow;
	private CheckBox ChkXiJi;

	/**
	 * Sexagenary index of the first day listed in the day spinner; hour stems and the "now" day
	 * position are counted from it.
	 */
	private int m_iLiuRiZhu;
	/**
	 * m_iLiuDate holds year, month and day of the month's start; m_iLiuNow is scratch space for
	 * ShowShenSha.
	 */
	private short[] m_iLiuDate = new short[5],m_iLiuNow = new short[5];
	private int[] m_iSel = new int[4];
	private boolean m_bAutoSel;		// 是否允许自动选择
	private int m_iLiuClickAge=0;	//从流年传递过来的岁数，年数
	private int m_iTextSize=0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liu_ganzhi);
		// 获取数据
		Intent intent = getIntent();
		// Out-of-range ages are clamped once the year list exists, so an age of N selects item
		// N-1.
		m_iLiuClickAge = intent.getIntExtra("iLiuClickAge",1);
		// 取得控件
		BtoNow = (Button) findViewById(R.id.BtoFastHelp);
		BtoNow.setOnClickListener(this);
		BtoRet = (Button) findViewById(R.id.BtoFastRet);
		BtoRet.setOnClickListener(this);
		SpnY = (Spinner) findViewById(R.id.SpnLiu_Year);
		SpnM = (Spinner) findViewById(R.id.SpnLiu_Month);
		SpnD = (Spinner) findViewById(R.id.SpnLiu_Day);
		SpnH = (Spinner) findViewById(R.id.SpnLiu_Hour);
		TxtShow = (TextView) findViewById(R.id.TextViewShenSha);
		TxtShow.setText("");
		BtoShow = (Button) findViewById(R.id.BtoFastOk);
		BtoShow.setOnClickListener(this);
		ChkXiJi = (CheckBox) findViewById(R.id.ChkXiJi);
		
		// Must run before the spinners are built, because each adapter copies m_iTextSize when it
		// is created.
		UiSetTextSize();
		// 初始
		m_bAutoSel = true;
		SpnY.setSelection(0,true);
		Make_LiuYear_Spinner();
		if(m_iLiuClickAge < 1) m_iLiuClickAge = 1;
		if(m_iLiuClickAge > SpnY.getCount()) m_iLiuClickAge = SpnY.getCount();
		SpnY.setSelection(m_iLiuClickAge-1);
		ChkXiJi.setOnClickListener(new CheckBox.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ShowShenSha();
			}});
		SpnY.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0,View arg1,int arg2,long arg3) {
				Make_LiuMonth_Spinner();		} @Override
			public void onNothingSelected(AdapterView<?> arg0) {		
		}});
		SpnM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0,View arg1,int arg2,long arg3) {
				Make_LiuDay_Spinner();		}@Override
			public void onNothingSelected(AdapterView<?> arg0) {		
			}});
		SpnD.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0,View arg1,int arg2,long arg3) {
				Make_LiuHour_Spinner();	}@Override
			public void onNothingSelected(AdapterView<?> arg0) {
		}});
	}
	// 流年
	private void Make_LiuYear_Spinner()
	{
		String[] sYear;
		int Y,ganzhi,StartY;
		int[] iStartY=new int[1];
		int[] iStartAge=new int[1];
		if(m_bAutoSel==false) return;

		main.m_baZi.Get_YunYear(iStartY, iStartAge);
		StartY = iStartY[0];
		sYear=new String[iStartAge[0]+100-1];
		// Adding 6000 keeps the sum positive for negative years. For example, 1984 gives
		// (1984+897+6000)%60 = 1, so the stem index is 1%10 and the branch index is 1%12.
		ganzhi = (StartY+897+60*100)%60;
		// iRunFlag steps up each time age-start age is a multiple of 10, and the loop stops past
		// 10. With a start age of 3, ages 1-2 get 0, ages 3-12 get 1, and age 103 breaks, so 102
		// entries fill the array of size 3+100-1.
		for(int i=0,age=1,iRunFlag=(iStartAge[0]==1?1:0);;i++,StartY++,ganzhi=(ganzhi+1)%60,iRunFlag=(++age-iStartAge[0])%10==0?(iRunFlag+1):iRunFlag)
		{
			if(iRunFlag > 10) break;	//排满十步大运后停止
			Y = StartY;
			// Year 0 is shown as -1, so the count goes from 1 straight to -1.
			if(StartY<=0) Y--;			//公元前没有0年
			sYear[i] = String.format("%s%s年(%d岁 %d年 %d运)",Global.TianGan[ganzhi%10],Global.DiZhi[ganzhi%12],age,Y,iRunFlag);
		}
		MySpinnerAdapter aa = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, sYear);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aa.g_iTextSize = m_iTextSize;
		SpnY.setAdapter(aa);
	}
	public void Make_LiuMonth_Spinner(){
		String[] sMonth=new String[12];
		int M,Y,ganzhi,d12;
		int[] StartY=new int[1];
		int[] yunY=new int[1],yunA=new int[1];
		short nYear,nMonth;
		short[] cal=new short[5];

		if(m_bAutoSel==false) return;
		main.m_baZi.Get_YunYear(yunY, yunA);
		StartY[0] = yunY[0];
		// Item position is the offset from the start year of the luck cycle.
		Y = StartY[0]+SpnY.getSelectedItemPosition();
		ganzhi = (Y+897+60*100)%60;
		d12 = ganzhi%10;
		
		if(d12==0) d12=10;
		// Folds the year stem to 1..5 (0 becomes 10, then 5) and derives the first month's stem.
		// For example, d12=1 gives (2+1)%10 = 3, and d12=5 gives 11%10 = 1.
		if(d12>5) d12-=5;
		ganzhi = (2*d12)+1;
		ganzhi%=10;
		// The list starts at branch 3 and solar month 2. Each entry runs from month M's solar-term
		// date to month M+1's, and after December it rolls into January of the next year.
		d12=3;
		M=2;
		for(int i=0;i<12;i++,d12=(d12+1)%12,ganzhi=(ganzhi+1)%10)
		{
			String item = String.format("%s%s月",Global.TianGan[ganzhi],Global.DiZhi[d12]);
			nYear=(short) Y;
			nMonth=(short) M;
			main.m_baZi.m_yiDate.GetJieQiDate(nYear, nMonth, true, cal);
			item+=String.format("(%d-%d %d:%d---",cal[1],cal[2],cal[3],cal[4]);
			M++;
			if(M>12) {
				Y++;
				M=1;
			}
			nYear=(short) Y;
			nMonth=(short) M;
			main.m_baZi.m_yiDate.GetJieQiDate(nYear, nMonth, true, cal);
			item+=String.format("%d-%d %d:%d)",cal[1],cal[2],cal[3],cal[4]);
			sMonth[i]=item;
		}
		MySpinnerAdapter aa = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, sMonth);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aa.g_iTextSize = m_iTextSize;
		SpnM.setAdapter(aa);
	}
	public void Make_LiuDay_Spinner(){
		int Y,M,ganzhi;
		int[] StartY=new int[1],yunY=new int[1],yunA=new int[1];
		short nYear,nMonth;
		short[] d0=new short[5],now=new short[5];

		if(m_bAutoSel==false) return;
		main.m_baZi.Get_YunYear(yunY, yunA);
		StartY[0] = yunY[0];
		Y = StartY[0]+SpnY.getSelectedItemPosition();
		// Position 0 is solar month 2, and position 11 becomes month 13, which wraps to January of
		// the next year.
		M = SpnM.getSelectedItemPosition()+2;
		if(M>12){
			Y++;
			M=1;
		}
		nYear=(short) Y;
		nMonth=(short) M;
		main.m_baZi.m_yiDate.GetJieQiDate(nYear, nMonth, true, d0);
		m_iLiuDate[0]=d0[0];
		m_iLiuDate[1]=d0[1];
		m_iLiuDate[2]=d0[2];
		// Start is taken at 12:30 and end at 13:30. The extra hour makes floor(end-start)+1 count
		// the end day. For a 30-day span, floor(30.04)+1 = 31, and the loop fills exactly 31
		// entries before end-dayJD drops to zero or below.
		d0[3]=12;
		d0[4]=30;
		double dayJD=main.m_baZi.m_yiDate.Cal2Julian(d0), endJD;
		ganzhi = main.m_baZi.m_yiDate.GetRiZhu(d0);
		m_iLiuRiZhu = ganzhi;
		M++;
		if(M>12){
			Y++;
			M=1;
		}
		nYear=(short) Y;
		nMonth=(short) M;
		main.m_baZi.m_yiDate.GetJieQiDate(nYear, nMonth, true, d0);
		d0[3]=13;
		d0[4]=30;
		endJD = main.m_baZi.m_yiDate.Cal2Julian(d0);
		String[] sDay=new String[(int) Math.floor(endJD-dayJD)+1];
		for(int i=0;;i++){
			main.m_baZi.m_yiDate.Julian2Cal(dayJD, d0);
			// Gong_Nong fills the lunar month and day into now and returns whether the month is a
			// leap one, which gets a prefix.
			boolean bRun=main.m_baZi.m_yiDate.Gong_Nong(d0, now); 
			String item = String.format("%s%s日(%d-%d ",Global.TianGan[ganzhi%10],Global.DiZhi[ganzhi%12],d0[1],d0[2]);
			
			String s="";
			if(now[1]==1) s="正月";
			else s=String.format("%s月",main.m_baZi.m_yiDate.NumToHz(now[1]));
			if(bRun==true) s="闰"+s;
			item+=s;
			s=String.format("%s",main.m_baZi.m_yiDate.NumToHz(now[2]));
			// Lunar days 1..10 get the prefix.
			if(now[2]<=10) s="初"+s;
			item+=s;
			item+=")";
			sDay[i]=item;
			ganzhi++;ganzhi%=60;dayJD+=1;
			if(endJD-dayJD<=0) break;
		}
		MySpinnerAdapter aa = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, sDay);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aa.g_iTextSize = m_iTextSize;
		SpnD.setAdapter(aa);
	}

	public void Make_LiuHour_Spinner(){
		String[] sHour=new String[12];
		int ganzhi,d12,StartH;

		if(m_bAutoSel==false) return;
		d12 = SpnD.getSelectedItemPosition();
		// Position -1 means the day list has no selection yet.
		if(d12<0) return;
		// Day stem = first day's index plus the day offset. Like the month list, it is folded to
		// 1..5 to derive the first hour stem, e.g. 1 gives stem 1 and 2 gives stem 3.
		ganzhi = (m_iLiuRiZhu+d12)%60;
		d12=ganzhi%10;
		
		if(d12==0) d12=10;
		if(d12>5) d12-=5;
		ganzhi = (2*(d12-1))+1;
		ganzhi%=10;
		d12=1;
		StartH=23;
		// Branch 1 starts at 23:00 and each entry spans two hours. The default position 6 starts
		// at (23+12)%24 = 11.
		for(int i=0;i<12;i++,d12=(d12+1)%12,ganzhi=(ganzhi+1)%10,StartH=(StartH+2)%24)
			sHour[i] = String.format("%s%s时(%d点---%d点)",Global.TianGan[ganzhi],Global.DiZhi[d12],StartH,(StartH+2)%24);
		MySpinnerAdapter aa = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, sHour);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aa.g_iTextSize = m_iTextSize;
		SpnH.setAdapter(aa);
		SpnH.setSelection(6);
	}
	@Override
	public void onClick(View v) {
		if(v==BtoRet) finish();
		if(v==BtoNow) Now_LiuGanZhi();
		if(v==BtoShow) ShowShenSha();
	}
	private void ShowShenSha(){
		double t0;
		// Builds the moment from the month's first day, the hour as 2x the hour position (position
		// 6 gives 12:03), and the day offset added in Julian days, so rollover into the next month
		// or year happens in Julian2Cal.
		for(short i=0;i<3;i++) m_iLiuNow[i]=m_iLiuDate[i];
		m_iLiuNow[3]=(short) (SpnH.getSelectedItemPosition()*2);
		m_iLiuNow[4]=3;
		t0 = main.m_baZi.m_yiDate.Cal2Julian(m_iLiuNow);
		t0 +=SpnD.getSelectedItemPosition();
		main.m_baZi.m_yiDate.Julian2Cal(t0, m_iLiuNow);
		TxtShow.setText(main.m_baZi.Liu_ShenSha(m_iLiuNow,ChkXiJi.isChecked()));
	}
	private void Now_LiuGanZhi(){
		int[] StartY=new int[1],yunY=new int[1],yunA=new int[1];
		Date now_ = new Date();
		short[] now=new short[6],d0=new short[5];
		Global.GetNow(d0);
		// now[5] serves as the year, now[1] as the month-branch index, now[2] as the day's
		// sexagenary index and now[3] as the hour-branch index.
		main.m_baZi.Get_GongLi_GanZhi(d0, now);
		main.m_baZi.Get_YunYear(yunY, yunA);
		StartY[0] = yunY[0];
		int p=now[5]-StartY[0];
		// Nothing changes if the current year falls outside the listed years.
		if(p<0 || p>=SpnY.getCount()) return;	//不在可显示的流年范围
		if(m_bAutoSel==false){					//设置为当前流年后，手动解锁，放开选择
			m_bAutoSel=true;
			BtoNow.setText("现在时间");
			SpnY.setEnabled(true);
			SpnM.setEnabled(true);
			SpnD.setEnabled(true);
			SpnH.setEnabled(true);
			return;
		}
		m_iSel[0]=p;				//先选年,此动作会触发【月】的重建
		SpnY.setSelection(p);
		
		// Rebuilds explicitly so the month list matches the new year before its position is
		// computed.
		Make_LiuMonth_Spinner();	//【月】的重建将使得【日、时】一并重建
		// The month list begins at branch 3: 3 gives 0, 2 gives -1+12 = 11, and 12 gives 9.
		p = now[1]%12;
		p-=3;
		if(p<0) p+=12;
		m_iSel[1]=p;				//在再选月
		SpnM.setSelection(m_iSel[1]);
		
		Make_LiuDay_Spinner();
		// Offset from the first listed day, e.g. a day index of 5 against a start of 50 gives
		// (5-50+60)%60 = 15, clamped to the list length.
		p = now[2]; p-=m_iLiuRiZhu;p+=60;
		p%=60;
		if(p<0) p=0;
		if(p>=SpnD.getCount()) p=SpnD.getCount()-1;
		m_iSel[2]=p;				//再选日
		SpnD.setSelection(m_iSel[2]);
		
		Make_LiuHour_Spinner();		//【时】的重建也不会影响到其他下拉框
		// The hour list begins at branch 1, so branch 1 gives 0 and branch 0 gives 11.
		p = now[3]%12;
		p--;
		if(p<0) p+=12;
		m_iSel[3]=p;				//再选时
		SpnH.setSelection(m_iSel[3]);

		// Locking first makes the listeners fired by these selections return early, so they cannot
		// rebuild the adapters and lose the positions saved in m_iSel.
		m_bAutoSel=false;			//锁定流干支下拉框
		SpnY.setSelection(m_iSel[0]);
		SpnY.setEnabled(false);
		SpnM.setSelection(m_iSel[1]);
		SpnM.setEnabled(false);
		SpnD.setSelection(m_iSel[2]);
		SpnD.setEnabled(false);
		SpnH.setSelection(m_iSel[3]);
		SpnH.setEnabled(false);
		BtoNow.setText("　解锁　");
	}
	private void UiSetTextSize(){
		int iTextSize;

		iTextSize = getSharedPreferences("xa_bazi", MODE_PRIVATE).getInt("UiTextSize", 0);
		m_iTextSize = 0;
		// A stored 0 keeps the layout's sizes, and adapters get 0 as well.
		if(iTextSize==0) return;
		m_iTextSize = iTextSize;
		BtoRet.setTextSize(iTextSize);
		BtoNow.setTextSize(iTextSize);
		TxtShow.setTextSize(iTextSize);
		BtoShow.setTextSize(iTextSize);
		ChkXiJi.setTextSize(iTextSize);
	}
}
