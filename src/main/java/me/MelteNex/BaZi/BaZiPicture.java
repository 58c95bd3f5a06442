/*
 * A custom ImageView that paints a five-cell menu strip across the top, a background emblem with a
 * caption, and then either the chart drawn by main.m_baZi (style 0) or the calendar drawn by
 * main.m_wnl (style 1), plus a page tab and a lock button on the right edge. onDraw computes the
 * tab and lock rectangles that onTouch later hit-tests, so taps on them only work after at least
 * one draw. On each finger release, onTouch sends the tap to the handler for the current page
 * m_iPic and style m_iImgStyle, and then checks the menu strip and the tab. Horizontal swipes
 * cycle through seven pages. The static fields m_iPic, m_iImgStyle, m_inDate and m_calSize are
 * shared with the rest of the program. Init must run before the first draw, because onDraw and
 * ReSetWindow read the context it stores.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class BaZiPicture extends ImageView implements View.OnTouchListener {

	/**
	 * Labels for the five equal-width menu cells, left to right; an index here is the m_menuId
	 * that onTouch switches on.
	 */
	private final static String MyMenuName[]={"分析","新建","评语","命例","菜单"};
	/**
	 * False until GetMyMenuFont has sized the fonts; Init resets it so the sizes are measured
	 * again.
	 */
	private boolean m_bFont;
	private int m_iFont,m_iFontBk;
	
	private Context m_content=null;
	/**
	 * Index of the menu cell under the last release, or -1 when the release was outside the strip.
	 */
	public int m_menuId=-1;

	/**
	 * Current page, 0 to 6, passed to Draw_Pan_Shi; changed by swipes and by the right-edge tab.
	 */
	public static int m_iPic=0;
	/**
	 * Cached view size; zero makes onDraw call ReSetWindow first.
	 */
	private int m_hei,m_wid;
	
	/**
	 * Set by Init and cleared once the chart is drawn, so the emblem and caption only appear
	 * before a chart exists.
	 */
	private boolean m_bBack;
	private Bitmap m_bkBmp;
	/**
	 * Source rectangle of the emblem bitmap; Init starts it at 1, so for a 100-pixel-wide bitmap
	 * columns 1 to 100 are copied.
	 */
	private Rect m_bkRect=new Rect();
	/**
	 * Page tab on the right edge, laid out in onDraw and hit-tested in onTouch.
	 */
	private Rect m_rect=new Rect();
	
	/**
	 * Lock button area and state; while locked, every touch except a release on this button is
	 * ignored.
	 */
	private Rect m_rcLock=new Rect();
	private boolean m_bLock=false;
	
	private float m_x,m_y;
	
	/**
	 * While true, the next draw reloads sizes and colours from preferences and then clears it.
	 */
	public static boolean m_calSize=true;

	public static int m_iImgStyle=0; //0=命盘表；1==农历
	/**
	 * Calendar date: [0] year, [1] month, [2] day, as IncDate and DecDate use them; all five
	 * entries are copied into the record before InputDlg opens.
	 */
	public static short m_inDate[]=new short[5];
	
	/**
	 * X position at ACTION_DOWN, compared with the release position to detect a swipe.
	 */
	private float m_fDownX;
	private Rect m_yRect, m_mRect, m_yunShiRect;

	/**
	 * Age returned by Get_Click_LiuYearAge after a page-0 colour tap; sent to LiuGanZhiDlg when
	 * the tab opens it.
	 */
	private int m_iLiuClickAge=1;

	public BaZiPicture(Context context) {
		super(context);

		MyInit();
	}
	public BaZiPicture(Context context, AttributeSet attrs) {
		super(context, attrs);

		MyInit();
	}
	public BaZiPicture(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		MyInit();
	}
	public BaZiPicture(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

		MyInit();
	}

	/**
	 * Registers the view as its own touch listener so that onTouch sees every event.
	 */
	private void MyInit(){
		this.setOnTouchListener(this);   
		this.setFocusable(true);  
		this.setFocusableInTouchMode(true); 		
	}
	/**
	 * Stores the context and loads the emblem; zeroing the cached size and m_bFont makes the next
	 * draw remeasure everything.
	 */
	public void Init(Context context)
	{
		m_content=context;
		m_bFont=false;
		m_iFont=18;
		
		m_bkBmp=((BitmapDrawable)context.getResources().getDrawable(R.drawable.yi)).getBitmap();
		m_bkRect.left=1; 					m_bkRect.right=m_bkBmp.getWidth();
		m_bkRect.top=1; 					m_bkRect.bottom=m_bkBmp.getHeight();
		m_bBack=true;

		this.setLongClickable(true);
		m_hei=m_wid=0;
	}
	
	/**
	 * Raises the size one step at a time from 1 until a three-character sample reaches a fifth of
	 * the width or its height plus 6 reaches the menu height, then steps back once. If size 20 is
	 * the first to hit a limit, m_iFont becomes 19. The sample is wider than the two-character
	 * labels, so each label fits inside its cell.
	 */
	private void GetMyMenuFont(Canvas canvas, Paint paint)
	{
		Rect rc=new Rect();
		
		int wid=0; 
		m_iFont=1;
		wid=this.m_wid/5;
		while(true){
			paint.setTextSize(m_iFont); int width2;
			paint.getTextBounds("中国家",0,3,rc); 			width2=rc.width();
			// If the cell width is 0, the test passes at size 1 and the decrement leaves m_iFont
			// at 0.
			if(width2>=wid || rc.height()+6>=Global.MyMenuHei) break;
			m_iFont++;
		}
		m_iFont--; 

		wid=m_wid;
		m_iFontBk=1;
		while(true){
			paint.setTextSize(m_iFontBk); int width2;
			// The caption size is measured on a 17-character sample against the full width, so the
			// 13-character caption drawn later is narrower than the view.
			paint.getTextBounds("国家探索人生命运　弘扬易学文化国家",0,17,rc); 			width2=rc.width();
			if(width2>=wid) break;
			m_iFontBk++;
		}
		m_bFont=true;
	}
	
	/**
	 * Reads the laid-out size and shares it through main. The default font scales 43 at 1080
	 * pixels wide, so a 720-pixel view gets (int)(0.667*43)=28.
	 */
	public void ReSetWindow(){
		m_wid=this.getWidth(); m_hei=this.getHeight();
		main.g_dWidth=m_wid;	main.g_dHeight=m_hei;
		
		SharedPreferences sps=m_content.getSharedPreferences("xa_bazi",Context.MODE_PRIVATE);
		Global.G_DefFontSize=(int)((float)(1.0*m_wid/1080)*43);
	}

	@Override
	protected void onDraw(Canvas canvas) {		
		Bitmap bmp;
		RectF	rectF=new RectF();
		Rect rect=new Rect();
		Paint paint=new Paint();
		
		if(m_wid==0 || m_hei==0) ReSetWindow(); 
		
		if(m_content!=null && m_calSize){
			SharedPreferences sps=m_content.getSharedPreferences("xa_bazi",Context.MODE_PRIVATE);				
			Global.G_DefFontSize=	(int)((float)(1.0*m_wid/1080)*43);
			// The default menu height scales 100 at a 2160-pixel screen height, so a 1080 screen
			// gets 50; a stored "menuHei" preference overrides it.
			Global.G_DefMenuHei=(int)((float)(1.0*main.g_scrHei/2160)*100);
			Global.MyMenuHei=sps.getInt("menuHei",Global.G_DefMenuHei);				
			Global.BkColor=sps.getInt("iBkColor",Global.BkColor_Def);
			Global.BkColor_Img=sps.getInt("iBkColorImg",0);
			// UiInit runs only after the sizes and colours above are set.
			if(main.m_baZi!=null) main.m_baZi.UiInit();
			
			m_calSize=false;				
		}

		paint.setAntiAlias(true);
		paint.setColor(Global.BkColor);   
		paint.setStyle(Style.FILL);
		
		rect=new Rect(0,0,m_wid,m_hei);  
		canvas.drawRect(rect, paint);
		// A positive BkColor_Img draws the resource image at the top-left, over the colour fill,
		// and decodes it on every draw.
		if(Global.BkColor_Img>0){
			Resources res=m_content.getResources();   
			bmp=BitmapFactory.decodeResource(res, R.drawable.old); 
			canvas.drawBitmap(bmp, 0,0, paint); 
		}
		
		paint.setStyle(Style.FILL);
		paint.setColor(Global.BkColor);             
		Typeface typeFace =Typeface.create(Typeface.DEFAULT,Typeface.NORMAL);   
		paint.setStyle(Style.FILL);    
		paint.setTypeface(typeFace);
		
		if(!m_bFont) GetMyMenuFont(canvas,paint);
		paint.setTextSize(m_iFont);
		for(int i0=0;i0<5;i0++){
			int menuLeft=0,menuTop=0,menuBottom=Global.MyMenuHei;
			// Cell i0 spans from i0*w/5 for w/5 pixels; at width 1080, cell 2 runs from 432 to 648
			// with a corner radius of 216/6=36.
			menuLeft=(m_wid/5)*i0;				
			rectF.left=menuLeft;  rectF.top=menuTop;  rectF.right=menuLeft+m_wid/5;   rectF.bottom=menuBottom;
			paint.setColor(Color.BLACK);		
			paint.setStyle(Style.STROKE);
			canvas.drawRoundRect(rectF, (m_wid/5)/6, (m_wid/5)/6, paint); 
			
			paint.setStyle(Style.FILL);
			// Labels are grey on the plain colour and black over the background image.
			if(Global.BkColor_Img==0) paint.setColor(Color.rgb(128,128,128));
			else paint.setColor(Color.rgb(0,0,0));
			String string=MyMenuName[i0];   
			paint.getTextBounds(string,0,string.length(),rect);    
			menuLeft+=((m_wid/5)-rect.width())/2;
			// Baseline = gap above the text + text height; with a menu height of 100 and a text
			// height of 40 it lands at 70, centring the text vertically.
			menuTop+=(Global.MyMenuHei-rect.height())/2+rect.height();				
			canvas.drawText(MyMenuName[i0], menuLeft,menuTop, paint); 
		}

		int wid,hei,hei0;

		wid=this.m_wid;	hei=this.m_hei;			
		// The tab is hei/15 tall, ends at 38% of the height and is w/20 wide against the right
		// edge; at 1080x1920 that gives top 601, bottom 729, left 1026.
		hei0=hei/15;
		m_rect.bottom=(int)(hei*0.38);
		m_rect.top=m_rect.bottom-hei0;
		m_rect.right=m_wid;   
		m_rect.left=m_rect.right-m_wid/20;   
	
		if(m_bBack){
			Rect bkRect=new Rect();
	        paint.setTextSize(m_iFontBk);
			paint.setColor(Color.RED);                
			typeFace =Typeface.create(Typeface.DEFAULT,Typeface.BOLD);      		          
			paint.setTypeface(typeFace);
			paint.getTextBounds("探索人生命运　弘扬易学文化",0,13,rect);  
			// The emblem is a square of side wid/4 centred in the view, and the caption is centred
			// 10 pixels below it.
			bkRect.left=(wid-wid/4)/2; 			bkRect.right=bkRect.left+wid/4;			
			bkRect.top=(hei-wid/4)/2;	bkRect.bottom=bkRect.top+wid/4;	
			canvas.drawBitmap(m_bkBmp, m_bkRect, bkRect, paint);	

		    canvas.drawText("探索人生命运　弘扬易学文化", (this.m_wid-rect.width())/2, bkRect.bottom+10+rect.height(), paint);   
		}
		
		// The invalidate inside onDraw queues another frame, so the view keeps redrawing while a
		// chart is shown.
		if(BaZiPicture.m_iImgStyle==0 && main.m_baZi!=null && main.m_panFlag) {
			main.m_baZi.Draw_Pan_Shi(canvas, paint,m_wid, m_hei,m_iPic); 
			m_bBack=false;

			main.ReSetImgHeight();	
			invalidate();			
		}
		if(BaZiPicture.m_iImgStyle==1) main.m_wnl.DrawWnl12( canvas,  paint,m_wid, m_hei, m_inDate);
		
		if(BaZiPicture.m_iImgStyle==0 && main.m_baZi!=null && main.m_panFlag){
			wid=m_rect.width(); hei=m_rect.height();	
			// The marker covers the right third of the tab, starting 34% down and one third of the
			// tab tall; red when g_bShowLiuGanZhi is set, blue otherwise.
			rect.right=m_rect.right;	rect.left=rect.right-wid/3;
			rect.top=(int)(m_rect.top+hei*0.34);	rect.bottom=rect.top+hei/3;
			if(main.m_baZi.g_bShowLiuGanZhi) paint.setColor(Color.RED);	 
			else 	paint.setColor(Color.BLUE);
			
			paint.setStyle(Style.FILL); 
			canvas.drawRect(rect, paint);
		}		
					
		paint.setStyle(Style.FILL);      		          			
		// The lock area is w/20 by h/20, one third of a menu height below the strip. The icon
		// fills its right half and middle half vertically, with a cross through the centre. It is
		// green when unlocked, and red with an m_iFont/10 stroke (19 gives 1) when locked.
		wid=m_wid/20;		hei=m_hei/20;
		m_rcLock.right=m_wid;  		m_rcLock.left=m_rcLock.right-wid;
		m_rcLock.top=Global.MyMenuHei+Global.MyMenuHei/3;
		m_rcLock.bottom=m_rcLock.top+hei;
		rect.right=m_rcLock.right;		rect.left=rect.right-m_rcLock.width()/2;
		rect.top=m_rcLock.top+m_rcLock.height()/4;		rect.bottom=rect.top+m_rcLock.height()/2;	
		float strokeWidth=paint.getStrokeWidth();
		if(!m_bLock) paint.setColor(Color.rgb(0x00,0x80,0x00)); 
		else{
			paint.setColor(Color.RED);    
			paint.setStrokeWidth(m_iFont/10);				
		}
		paint.setStyle(Style.STROKE);
		canvas.drawRect(rect, paint);	  		
		paint.setStyle(Style.FILL);
		canvas.drawLine(rect.left, rect.top+rect.height()/2, rect.right, rect.top+rect.height()/2, paint);
		canvas.drawLine(rect.left+rect.width()/2, rect.top, rect.left+rect.width()/2, rect.bottom, paint);
		paint.setStrokeWidth(strokeWidth);
	}
	//触摸事件
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only the lock toggle and the swipe check look at more than the release; every other
		// handler acts on ACTION_UP, using x and y from this event.
		int i=0,iw=0;
		boolean bUp=false;
		final Rect rect=new Rect();
		float x,y;
		
		x=event.getX(); y=event.getY();
		m_x=x;	m_y=y;
		if(event.getAction()==MotionEvent.ACTION_UP) bUp=true; else bUp=false;

		// Checked before the lock test, so a locked view can still be unlocked.
		if(x>m_rcLock.left && x<m_rcLock.right && y>m_rcLock.top && y<m_rcLock.bottom && bUp){
			m_bLock=!m_bLock;
			String msg=m_bLock?"锁定屏幕！":"屏幕可点击！";
			Toast.makeText(m_content, msg, Toast.LENGTH_SHORT).show();
			invalidate();
		}	
		
		if(m_bLock) return super.onTouchEvent(event);
		
		if(event.getAction()==MotionEvent.ACTION_DOWN) m_fDownX=m_x;
		if(event.getAction()==MotionEvent.ACTION_UP){
			if(BaZiPicture.m_iImgStyle==0 && main.m_baZi!=null && main.m_panFlag && main.m_baZi.GetSet_SlidScr()){
				int increase=0; 
				// A move of more than 50 pixels left moves to the next page, and more than 50
				// right to the previous one. Adding 7 before %7 wraps the pages: 0-1 gives 6 and
				// 6+1 gives 0. The early return skips the menu and tab checks.
				if(m_x-m_fDownX<-50) increase=1;
				if(m_x-m_fDownX>50) increase=-1;
				if(increase!=0){
					m_iPic=(m_iPic+increase+7)%7;
					if(m_iPic!=0 && main.m_baZi!=null && main.m_panFlag) main.m_baZi.g_bShowLiuGanZhi=false;
					invalidate();					
					return super.onTouchEvent(event);
				}
			}	
		}

		if(m_iPic==4 && main.m_panFlag && BaZiPicture.m_iImgStyle==0){
			if(bUp){		
				// Chart rectangles are measured below the menu strip, so the menu height is taken
				// off y before hit-testing.
				float fy=m_y-Global.MyMenuHei;	
				// The year and month areas are widened by a quarter of their width on each side,
				// so a 40-pixel area becomes 60. Their left halves decrement and right halves
				// increment.
				m_yRect=new Rect(main.m_baZi.m_yRect);				iw=m_yRect.width()/4;		m_yRect.left-=iw;		m_yRect.right+=iw;
				m_mRect=new Rect(main.m_baZi.m_mRect);				iw=m_mRect.width()/4;		m_mRect.left-=iw;		m_mRect.right+=iw;
				Rect nowRect=main.m_baZi.m_nowRect;
				if(fy>nowRect.top && fy<nowRect.bottom){
					if(x>=nowRect.left && x<nowRect.right){ 
						short inputDate[]=new short[5];
						Global.GetNow(inputDate);
						main.m_baZi.m_liuDate.year=inputDate[0];		main.m_baZi.m_liuDate.month=inputDate[1]; 
					}
					if(x>m_yRect.left && x<m_yRect.right){
						if(x<m_yRect.left+m_yRect.width()/2) main.m_baZi.m_liuDate.year--; else main.m_baZi.m_liuDate.year++;
					}	
					if(x>m_mRect.left && x<m_mRect.right){
						if(x<m_mRect.left+m_mRect.width()/2) main.m_baZi.m_liuDate.month--; else main.m_baZi.m_liuDate.month++;
					}
					// The month wraps with a carry into the year, and the year is then clamped to
					// -4713..9999 before being copied to main.m_cal.
					if(main.m_baZi.m_liuDate.month>12){ main.m_baZi.m_liuDate.month=1; main.m_baZi.m_liuDate.year++ ;}
					if(main.m_baZi.m_liuDate.month<1){  main.m_baZi.m_liuDate.month=12; main.m_baZi.m_liuDate.year-- ;}
					if(main.m_baZi.m_liuDate.year<-4713) main.m_baZi.m_liuDate.year=-4713;
					if(main.m_baZi.m_liuDate.year>9999) main.m_baZi.m_liuDate.year=9999;	 
					
					main.m_cal.g_Year=main.m_baZi.m_liuDate.year;
					main.m_cal.g_Month=main.m_baZi.m_liuDate.month;
				}
			}
		}
		if(m_iPic==5 && main.m_panFlag && BaZiPicture.m_iImgStyle==0){
			if(bUp){		
				float fy=m_y-Global.MyMenuHei;
				Rect r=main.m_baZi.m_12Gong.g_rcPan;
				float fx=m_x-r.left;
				// The left half of g_rcPan steps the age by -1 and the right half by +1;
				// OnClickPan still receives every tap.
				if(fy>r.top && fy<r.bottom && fx>=0 && fx<r.width()){
					if(fx<r.width()/2) main.m_baZi.Change_12Gong_Age(-1); else main.m_baZi.Change_12Gong_Age(1);
				}
				
				main.m_baZi.m_12Gong.OnClickPan((int)m_x,(int)fy);
				
				r=main.m_baZi.m_12Gong.g_rcPanShi;
				fx=m_x-r.left;
				if(fy>r.top && fy<r.bottom && fx>=0 && fx<r.width()){
					// The prefix increment binds before %2, so g_iPic alternates: 1 becomes 2,
					// then 0.
					main.m_baZi.m_12Gong.g_iPic=++main.m_baZi.m_12Gong.g_iPic%2;
				}				
			}
		}		
		if(m_iPic==6 && main.m_panFlag && BaZiPicture.m_iImgStyle==0){
			if(bUp){		
				float fy=m_y-Global.MyMenuHei;
				m_yunShiRect=main.m_baZi.m_yunShiRect;
				if(fy>m_yunShiRect.top && fy<m_yunShiRect.bottom ){
					// The split point is half of the rectangle's width measured from x=0, not from
					// its left edge.
					if(x<m_yunShiRect.width()/2){
						main.m_baZi.Change_YunShi_Step(-1);
					}else{
						main.m_baZi.Change_YunShi_Step(1);
					}
				}
			}
		}
		
		if(main.m_panFlag && m_iPic==0 && BaZiPicture.m_iImgStyle==0){
			if(bUp){	
				float fy=m_y-Global.MyMenuHei;
				Rect r=main.m_baZi.m_rBaZiShow;
				
				float fx=m_x-r.left;
				// A tap in m_rBaZiShow switches the mode first, and the branch below uses the
				// resulting mode. ClickDaYun gets raw view coordinates, while the other branches
				// get y offset by the menu height.
				if(fy>r.top && fy<r.bottom && fx>=0 && fx<r.width()){	
					main.m_baZi.ChangeBaZiPaiFa();
				}		
				
				if(main.m_baZi.GetBaZiPaiFa()==2){	
					main.m_baZi.Click_LiuShi((int)m_x, (int)fy);				
					invalidate();
				}else if(main.m_baZi.GetBaZiPaiFa()==1){
					main.m_baZi.ClickDaYun(x, y); 
					invalidate();
				}else if(main.m_baZi.GetBaZiPaiFa()==0){
					fy=m_y-Global.MyMenuHei;
					Rect rc=main.m_baZi.m_rColor;
					fx=m_x-rc.left;					
					if(fy>rc.top && fy<rc.bottom && fx>=0 && fx<rc.width()){
						// The lower half of m_rColor steps forward and the upper half back,
						// wrapping mod 7; colour 6 clears g_bShowLiuGanZhi.
						if(fy>rc.centerY()) main.m_baZi.m_iColor++; else main.m_baZi.m_iColor--;
						main.m_baZi.m_iColor=(main.m_baZi.m_iColor+7)%7;
					}
					if(main.m_baZi.m_iColor==6) main.m_baZi.g_bShowLiuGanZhi=false;
					main.m_baZi.Click_Color_Pan(m_x, fy);
					
					m_iLiuClickAge=main.m_baZi.Get_Click_LiuYearAge();
				}
			}	
		}
		
		if(BaZiPicture.m_iImgStyle==1 ){
			if(bUp){
			    // -1 means no date control was hit; the tap then selects a day cell, and a
			    // positive result becomes the day.
			    int oid=main.m_wnl.Click_RcDate(x,y);
				if(oid==-1){
					oid=main.m_wnl.ClickSelDay((int)x, (int)y);
					if(oid>0){ 
						// Shifts October 1582 selections past the ten days dropped in the
						// Gregorian reform, so cell 5 becomes day 15.
						if(m_inDate[0]==1582 && m_inDate[1]==10 && oid>=5) oid+=10;
						m_inDate[2]=(short)oid; 
						invalidate();
					}
				}else{
					
					// 0 asks for a year, 1 and 2 step the year down and up, 3 and 4 step the
					// month, and 5 starts a chart from the shown date.
					switch(oid){
						case 0: 
							Intent intent=new Intent(m_content,InYearDlg.class); 
							((Activity) m_content).startActivityForResult(intent, main.Ret_InYear);
							break;
						case 1:  DecDate(1); break;
						case 2:  IncDate(2); break;
						case 3:  DecDate(3); break;
						case 4:  IncDate(4);break;
						case 5: 
							// The displayed date is copied into the record before the input dialog
							// opens with request code main.Ret_Pai.
							main.g_data.ming.nlorgl=false;
							main.g_data.ming.nlrun=false;
							for(oid=0;oid<5;oid++)main.g_data.ming.date[oid]=m_inDate[oid];
							intent=new Intent(m_content,InputDlg.class);					
							((Activity) m_content).startActivityForResult(intent, main.Ret_Pai);
							break;
					}
				}
			}
		}	
				
		if(bUp){
			// A release inside the strip picks a cell as x/(w/5.0); x=500 at width 1080 gives
			// 2.31, so cell 2. This runs after any page handling above.
			if(m_y<0 || m_y>Global.MyMenuHei) m_menuId=-1;
			else m_menuId=(int)(m_x/(m_wid/5.0));
			switch(m_menuId){
				case -1:
					break;
				case 0:  					
					((Activity) m_content).setContentView(main.layoutMain);
					main.g_iUiStyle=0;
					break;
				case 1: 
					Intent intent=new Intent(m_content,InputDlg.class); 
					((Activity) m_content).startActivityForResult(intent, main.Ret_Pai);
					break;
				case 2:
					if(main.m_panFlag){
						i=main.GetMingId();
						intent=new Intent(m_content,PingYu.class); 
						intent.putExtra("mingId", i);
						m_content.startActivity(intent);
					}else Toast.makeText(m_content, "请先排一个正确的八字盘！", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					intent=new Intent(m_content,DataRecordDlg.class);
					i=main.GetLastId();
					intent.putExtra("LastId", i);
					((Activity) m_content).startActivityForResult(intent, main.Ret_PaiData);
					break;
				case 4:
					intent=new Intent(m_content,CusMenuDlg.class);
					((Activity) m_content).startActivityForResult(intent, main.Ret_Cus_Menu_One);
					break;
			}
		}
		if(BaZiPicture.m_iImgStyle==0 && main.m_baZi!=null && main.m_panFlag && bUp){
			// On page 0 with g_bShowLiuGanZhi set, a tap on the tab opens LiuGanZhiDlg; otherwise
			// it moves to the next page, wrapping after 6.
			if(x>m_rect.left && x<m_rect.right && y>m_rect.top && y<m_rect.bottom){
				if(m_iPic==0 && main.m_baZi.g_bShowLiuGanZhi){
					Intent intent=new Intent(m_content,LiuGanZhiDlg.class);
					intent.putExtra("iLiuClickAge", m_iLiuClickAge); 
					m_content.startActivity(intent);	
				}else m_iPic=(m_iPic+1)%7;
			}
			if(m_iPic!=0 && main.m_baZi!=null && main.m_panFlag) main.m_baZi.g_bShowLiuGanZhi=false;
		}
		// Every event that reaches this point requests a redraw.
		invalidate();	
		return super.onTouchEvent(event);
	}
	
	/**
	 * 2 steps the year and 4 the month, carrying December into January of the next year. The year
	 * is capped at 9999, and the year's data is refreshed only when the year changes. The day
	 * resets to 15, which exists in every month.
	 */
	private void IncDate(int oid){
		if(oid==2){ 
			m_inDate[0]++; 
			if(m_inDate[0]>9999)m_inDate[0]=9999;		
			main.m_wnl.UpdateYearJieQi(m_inDate[0]);
			m_inDate[2]=15;
		}
		if(oid==4){
			m_inDate[1]++;
			if(m_inDate[1]>12){ m_inDate[1]=1; m_inDate[0]++; 
				if(m_inDate[0]>9999)m_inDate[0]=9999;		
				main.m_wnl.UpdateYearJieQi(m_inDate[0]);
			}
			m_inDate[2]=15;	
		}
	}
	/**
	 * Mirror of IncDate for 1 (year) and 3 (month), with a floor of -4712 and January wrapping to
	 * December of the previous year.
	 */
	private void DecDate(int oid){
		if(oid==1){ 
			m_inDate[0]--; 
			if(m_inDate[0]<-4712	)m_inDate[0]=-4712	;		
			main.m_wnl.UpdateYearJieQi(m_inDate[0]);
			m_inDate[2]=15;
		}
		if(oid==3){
			m_inDate[1]--;
			if(m_inDate[1]<1){ m_inDate[1]=12; m_inDate[0]--; 
				if(m_inDate[0]<-4712)m_inDate[0]=-4712;		
				main.m_wnl.UpdateYearJieQi(m_inDate[0]);
			}
			m_inDate[2]=15;	
		}
	}

	public boolean Get_Lock(){
		return m_bLock;
	}
	/**
	 * Does not invalidate, so the icon colour changes on the next draw.
	 */
	public void Set_Lock(boolean bLock){
		m_bLock=bLock;
	}
}
