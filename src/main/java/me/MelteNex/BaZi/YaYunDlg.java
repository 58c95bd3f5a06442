/*
 * Activity that shows a panel for a chosen age. The spinner's positions 0 to 150 feed RunPanel,
 * which runs the shared MYaYun and repaints YaYunView. ImgYaYun, m_yaYun, m_bYaYun, G_DefFontSize
 * and BkColor are static so YaYunView's onDraw can reach them. The panel height starts at 55% of
 * the screen and is replaced by GetShowHeight on the first draw. The buttons show raw help text,
 * step the age, or close.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import java.io.InputStream;

public class YaYunDlg extends Activity implements Button.OnClickListener {

	/**
	 * Set in onCreate and nulled in onDestroy; RunPanel and ReSetImgHeight dereference it, so they
	 * only work while this activity exists.
	 */
	public static YaYunView ImgYaYun;
	private Button BtoAnaly,BtoNext,BtoPrev,BtoClose;
	private Spinner SpnAge;
	private int  m_iTextSize;
	private     boolean   m_bInit=false;
	/**
	 * One instance is shared across openings; onDestroy clears its canvas and m_bYaYun but keeps
	 * the object.
	 */
	public  static  MYaYun m_yaYun = new MYaYun();
	public  static  boolean m_bYaYun=false;
	public  static final int G_DefFontSizeInit  =   42 ;           //默认字体大小
	public  static  int   G_DefFontSize=G_DefFontSizeInit;         //默认字体大小
	public  static  int   BkColor=Color.WHITE ;                     //背景颜色

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.yayun);
		setTitle("盲派串宫压运");

		ImgYaYun = (YaYunView) findViewById(R.id.ImgYaYun);

		BtoAnaly = (Button) findViewById(R.id.BtoYaExplain);
		BtoAnaly.setOnClickListener(this);
		BtoPrev = (Button) findViewById(R.id.BtoYaPrev);
		BtoPrev.setOnClickListener(this);
		BtoNext = (Button) findViewById(R.id.BtoYaNext);
		BtoNext.setOnClickListener(this);
		BtoClose = (Button) findViewById(R.id.BtoYaClose);
		BtoClose.setOnClickListener(this);
		SpnAge=(Spinner) findViewById(R.id.SpnLiuAge);

		// Must run after the buttons are found, since it sets their text size.
		UiSetTextSize();
		m_bInit = false;
		ComponentInit();
		m_bInit = true;
		SpnAge.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				RunPanel(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_yaYun.ClearCanvas();
		m_bYaYun=false;
		ImgYaYun=null;
	}
	/**
	 * Returns the fallback message if the resource cannot be opened or read; carriage returns are
	 * stripped so lines end in a single newline.
	 */
	private String ReadResText(int i)
	{
		String Result = "文件丢失，无法读取！";
		try {
			InputStream inStream = getResources().openRawResource(i);
			// Sized from available() plus 10 and read until full or at the end; only the bytes
			// read become the string.
			byte[] b = new byte[inStream.available() + 10];
			for (int j = b.length; --j >= 0; ) b[j] = 0;
			int n = 0, r;
			while (n < b.length && (r = inStream.read(b, n, b.length - n)) > 0) n += r;
			inStream.close();
			Result = (new String(b, 0, n)).replace("\r", "");
		} catch (Exception e) {}
		return Result;
	}
	@Override
	public void onClick(View v) {
		if(v==BtoClose) {
			this.finish();
		}
		if(v==BtoAnaly) {
			Intent intent=new Intent(this,ShowMemoDlg.class);
			intent.putExtra("bWindowFull",true);
			intent.putExtra("sShowText",ReadResText(R.raw.yayun));
			startActivity(intent);
		}
		if(v==BtoPrev) {
			FastAge(-1);
		}
		if(v==BtoNext) {
			FastAge(+1);
		}
	}
	/**
	 * Steps that leave 0..150 are ignored, so Next at 150 does nothing.
	 */
	private void FastAge(int Step) {
		int Pos=SpnAge.getSelectedItemPosition()+Step;
		if(Pos<0||Pos>150) return;
		SpnAge.setSelection(Pos);
	}

	public  static void RunPanel(int iAge)
	{
		// Out-of-range ages fall back to 0, the 命局 entry; the view repaints only when Run returns
		// true.
		if(iAge<0||iAge>150) iAge=0;
		m_bYaYun = m_yaYun.Run(iAge);
		if (m_bYaYun)	{
			ImgYaYun.invalidate();
		}
	}
	public  static  void    ReSetImgHeight()
	{
		ImgYaYun.getLayoutParams().height = m_yaYun.GetShowHeight();
		ImgYaYun.requestLayout();
	}

	private void ComponentInit() {
		int i,iYear;
		boolean[] bSex = new boolean[1];
		String[] sAge = new String[151];
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_yaYun.g_iScrWid = dm.widthPixels;
		m_yaYun.g_iScrHei = dm.heightPixels;
		m_yaYun.Init(this);
		// bSex is a one-element array so Ming_Info can hand back the sex alongside the returned
		// birth text.
		m_yaYun.m_sBirth = main.m_baZi.Ming_Info(m_yaYun.m_mingData, bSex);
		m_yaYun.m_bSex = bSex[0];
		ImgYaYun.SetContent(this);
		ImgYaYun.getLayoutParams().height = (int) (m_yaYun.g_iScrHei * 0.55);
		ImgYaYun.requestLayout();
        iYear=m_yaYun.m_mingData.YunYear;
        sAge[0] = "命局";
        for(i=1;i<=150;++i){
            // Year 0 is skipped: values at or below zero print one lower, so with YunYear 0, entry
            // 1 reads year -1 and entry 2 reads year 1.
            if(iYear<=0)
                sAge[i] = String.format("%d岁 %d年",i, iYear-1);
            else
                sAge[i] = String.format("%d岁 %d年", i, iYear);

            ++iYear;
        }
		MySpinnerAdapter adapterPro =
				new MySpinnerAdapter(this,
						android.R.layout.simple_spinner_item, sAge);
		adapterPro.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		adapterPro.g_iTextSize=m_iTextSize;
		SpnAge.setAdapter(adapterPro);
		SpnAge.setSelection(main.m_baZi.Get_Now_Age());
	}

	/**
	 * A stored 0 means no override: the buttons keep their layout size and m_iTextSize stays 0 for
	 * the adapter.
	 */
	private void UiSetTextSize() {
		SharedPreferences sharedPreferences = getSharedPreferences("xa_bazi", Context.MODE_PRIVATE);
		int iTextSize= sharedPreferences.getInt("UiTextSize", 0);
		m_iTextSize=0;
		if(iTextSize==0) return;
		m_iTextSize=iTextSize;
		BtoAnaly.setTextSize(iTextSize);
		BtoPrev.setTextSize(iTextSize);
		BtoNext.setTextSize(iTextSize);
		BtoClose.setTextSize(iTextSize);
	}
}
