/*
 * ImageView that fills itself with BkColor and, once YaYunDlg has a result, asks the shared MYaYun
 * to draw the panel into it; touches are not consumed.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class YaYunView extends ImageView implements View.OnTouchListener {
	private		int		m_iWidth,m_iHeight;
	private     Activity    m_content=null;
	private     float   m_fX=-1,m_fY=-1;
	/**
	 * Cleared after the first draw with content set; nothing in these files sets it back, so the
	 * font size is computed once per process.
	 */
	public static  boolean     m_calSize=true;

	public YaYunView(Context context) {
		super(context);
		MyInit();
	}

	public YaYunView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MyInit();
	}
	public YaYunView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		MyInit();
	}
	public YaYunView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		MyInit();
	}

	private  void   MyInit()
	{
		setOnTouchListener(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public  void    SetContent(Activity m)
	{
		m_content=m;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float  ratio;
		Paint paint = new Paint();
		m_iWidth=getWidth();
		m_iHeight=getHeight();
		// Font size scales with main.g_scrWid against 1080: at 1440 pixels the ratio is about
		// 1.333, giving (int)(42 × 1.333) = 56.
		if(YaYunView.m_calSize&&m_content!=null) {
			ratio=(float)((main.g_scrWid*1.0)/1080.0);
			YaYunDlg.G_DefFontSize=(int)(YaYunDlg.G_DefFontSizeInit*ratio);
			YaYunDlg.BkColor=Color.WHITE;
			YaYunView.m_calSize=false;
		}
		paint.setAntiAlias(true);
		paint.setColor(YaYunDlg.BkColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
		if(YaYunDlg.m_yaYun!=null&&YaYunDlg.m_bYaYun) {
			YaYunDlg.m_yaYun.DrawPanShi(canvas, paint, m_iWidth, m_iHeight);
			// g_bSetHeight makes the resize to GetShowHeight happen once; invalidate() then
			// schedules another draw, so drawing repeats while m_bYaYun stays true.
			if (!YaYunDlg.m_yaYun.g_bSetHeight)	{
                YaYunDlg.ReSetImgHeight();
                YaYunDlg.m_yaYun.g_bSetHeight = true;
            }
            invalidate();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return	false ;
	}
}
