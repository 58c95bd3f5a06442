/*
 * Draws a life-long fortune line chart in a full-screen custom view, with an options menu whose
 * single item closes the screen. The view reads its chart data and font size once, in its
 * constructor, from the shared main.m_baZi object and the xa_bazi preferences. onDraw then
 * repaints everything on each pass: background, plot frame, colour legend, a 10 to 90 value scale,
 * and finally the curves. Ages 1 to daYunAge-1 are plotted from Xxian, Lnian and Zscore in a fixed
 * 50-pixel strip at the left. From daYunAge on, 80 years of Dyun, Lnian and Zscore fill the
 * remaining width.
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
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class YunQiDlg extends Activity {
	
	private DrawYunQi m_draw;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		m_draw = new DrawYunQi (this);		
		setContentView (m_draw);
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id handled by the switch in onOptionsItemSelected.
        menu.add(0, 1, 1, "返回");       
        return super.onCreateOptionsMenu(menu);
    }
	@Override
    public boolean  onOptionsItemSelected(MenuItem item)
    {
		super.onOptionsItemSelected(item);
        switch (item.getItemId())
        {
         	case 1:
         		finish();
        		break;     		
        }
        // Returns true for every item, including ids the switch does not handle.
        return true;
    }
	public class DrawYunQi extends View {
		
		private int m_wid, m_hei, m_fontSize;
		private TYunQiInfo m_yunQi = new TYunQiInfo();
		private TBaZiInfo m_info = new TBaZiInfo();
		private Context m_content;
		//构造函数
		public DrawYunQi (Context context) {
			super(context);
			m_content = context;		
			
			// The data is fetched only here, so onDraw keeps plotting these objects until the view
			// is rebuilt.
			m_yunQi = main.m_baZi.GetYunQiInfo();
			m_info = main.m_baZi.GetBaZiInfo();
			SharedPreferences settings = getSharedPreferences("xa_bazi", MODE_PRIVATE);
	    	// Falls back to Global.G_DefFontSize when no font size has been saved.
	    	m_fontSize = settings.getInt("fontsize", Global.G_DefFontSize);
			
			setFocusable(true);
	        setFocusableInTouchMode(true);
		}
		
		protected void onDraw (Canvas canvas) {
		
			Paint pen = new Paint ();
			int []color = { Color.BLUE, Color.GREEN, Color.rgb(0, 212, 255), Color.RED};
			String []strTxt ={"大运", "流年", "小运", "实际运势"};
			Rect rc = new Rect ();
			Rect fontRc = new Rect ();		
	
			
			//总宽度
			m_wid = getWidth ();
			//总高度
			m_hei = getHeight ();
			
			
			pen.setColor(Color.WHITE);
			pen.setStyle(Paint.Style.FILL);				
			canvas.drawRect(new Rect (0, 0, getWidth (), getHeight ()), pen);
			
			
			pen.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));			
			pen.setTextSize(m_fontSize);
			// The bounds of one CJK character serve as the layout unit for margins and label
			// spacing.
			pen.getTextBounds ("字", 0, 1, fontRc);	 	
			int wid = fontRc.width ();
			int hei = fontRc.height ();
			
			int x = wid * 2;
	        int y = hei * 2;
	        int ex = m_wid;
	        // The frame starts two character units from the top-left and stops eight character
	        // heights above the bottom, leaving room for the three-line ten-year labels.
	        int ey = m_hei - hei * 8;
	        rc.left = x; rc.top = y; rc.right = ex; rc.bottom = ey;
	        
	        pen.setStyle(Paint.Style.STROKE);
    		pen.setColor(Color.BLACK);
	        canvas.drawRect(rc, pen);
	        
	        pen.setStyle(Paint.Style.FILL);
	        x = rc.left;
	        pen.setStrokeWidth(3);  
	        // Each legend entry is a short coloured stroke followed by its label, and x advances
	        // past the label's measured width plus a 20-pixel gap.
	        for (int i = 0; i < 4; i++) { 	///	<	 -->  此处4为  大运 流年 小运 和实际运势
	        	pen.setColor(color[i]);
	        	canvas.drawLine(x, hei/2 + 5, x + 10, hei/2 + 5, pen);
				x += 12;
				String s = String.format("%s", strTxt[i]);
				canvas.drawText(s, x, 18, pen);
				pen.getTextBounds(s, 0, s.length(), fontRc);
				x = x + fontRc.width () + 20;
	        }                  
	      
	        ///y轴说明
	        pen.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));			
			pen.setTextSize(m_fontSize - 2);
			pen.getTextBounds ("字", 0, 1, fontRc);	 	
			wid = fontRc.width ();
			hei = fontRc.height ();
			
			pen.setStrokeWidth(1);  
	        int yAxis = rc.top + rc.height () / 2;        
	        pen.setColor(Color.BLACK);	        
	        canvas.drawLine(rc.left, yAxis, rc.right, yAxis, pen);
	        float dy = (float)(rc.height () / 10.0);
	        x = rc.left;
	        for (int i = 90; i >= 10; i -= 10) {
	        	// For example, i=90 puts the tick one tenth of the frame height below the top, and
	        	// i=10 puts it nine tenths down.
	        	y = (int)(rc.top + (100 - i) / 10.0 * dy);
	        	canvas.drawLine(x - 3, y, x + 3, y, pen);
	        	String s =String.format("%d", i);
	        	pen.getTextBounds(s, 0, s.length(), fontRc);
	        	// The label is drawn right-aligned against the tick, in the left margin outside
	        	// the frame.
	        	canvas.drawText(s, x - 3 - fontRc.width (), y - hei/ 2 + hei, pen);
	        }
	       
	        // A value v is drawn at rc.bottom - v*scale, so 0 sits on the bottom edge and 100 on
	        // the top edge; with a 500-pixel frame, 60 lands 300 pixels above the bottom.
	        float scale = (float)(rc.height () / 100.0);
	        // Each slot keeps the previous point of one series so that the next segment can start
	        // there; slot 0 serves the pre-start curve first and the Dyun curve afterwards.
	        int [][]old_x = new int [3][1];
	        int [][]old_y = new int [3][1];
	        // 起运前小运所占的横向宽度
	        int xOff;
 	        
	        if (m_info.daYunAge > 1) {
	        	xOff = 50;
	        	// With daYunAge 5, f is 12.5, so ages 1 to 4 fall at offsets 0, 12, 25 and 37
	        	// pixels.
	        	float f = (float)xOff / (m_info.daYunAge -1);
	        	x = rc.left;
		        yAxis = rc.top + rc.height () / 2;  	        	        	        	        
	        	for (int i = 1; i < m_info.daYunAge; i++) {
	        		x = rc.left + (int)((i - 1) * f);
	        		pen.setColor(Color.BLACK);
	        		canvas.drawLine(x, yAxis - 2, x, yAxis + 2, pen);       		
					y = rc.bottom - (int)(m_yunQi.Xxian[i - 1] * scale);					
					// Age 1 only records its point because it has no predecessor. When daYunAge is
					// 2 it is the sole point, so the slot is set to that point and a zero-length
					// segment is drawn.
					if (i > 1 || m_info.daYunAge == 2) {
						pen.setColor(color[2]);
						if (m_info.daYunAge == 2) {
							old_x[0][0] = x;
							old_y[0][0] = y;
						}
						canvas.drawLine(old_x[0][0], old_y[0][0], x, y, pen);
					}
					old_x[0][0] = x;
	        		old_y[0][0] = y;
	        		
					y = rc.bottom - (int)(m_yunQi.Lnian[i - 1] * scale);					
					if (i > 1 || m_info.daYunAge == 2) {
						pen.setColor(color[1]);
						if (m_info.daYunAge == 2) {
							old_x[1][0] = x;
							old_y[1][0] = y;
						}
						canvas.drawLine(old_x[1][0], old_y[1][0], x, y, pen);
					}
					old_x[1][0] = x;
	        		old_y[1][0] = y;
	        		
					y = rc.bottom - (int)(m_yunQi.Zscore[i - 1] * scale);					
					if (i > 1 || m_info.daYunAge == 2) {
						pen.setColor(color[3]);
						if (m_info.daYunAge == 2) {
							old_x[2][0] = x;
							old_y[2][0] = y;
						}
						canvas.drawLine(old_x[2][0], old_y[2][0], x, y, pen);
						// The marker circle goes on the previous point of the Zscore curve.
						canvas.drawCircle(old_x[2][0], old_y[2][0], 2, pen);
					}
					old_x[2][0] = x;
	        		old_y[2][0] = y;					
	        	}	        	        	
	        } else {
	        	xOff = 0;
	        }
	        x = rc.left;
	        yAxis = rc.top + rc.height () / 2;
	        // The 80 years share the width left after the pre-start strip; an 850-pixel frame with
	        // xOff 50 gives 10 pixels per year.
	        float a = (float)(rc.width () - xOff) / 80;
	        for (int i = m_info.daYunAge ; i < m_info.daYunAge + 80; i++) {
	            
	            x = rc.left + xOff + (int)(a * (i - m_info.daYunAge));
	            pen.setColor(Color.BLACK);
	        		        		        
	    		if ((i - m_info.daYunAge) % 10 == 0) {
	    			canvas.drawLine(x, yAxis - 5, x, yAxis + 5, pen);
	    			int nEx = rc.bottom + 10;                    
	                int nX = x - wid * 3 / 2;
	                pen.setColor(Color.RED);
	                canvas.drawLine(x, nEx - 20, x, nEx - 3, pen);
	                
	                // The title index runs from 0 to 7 across the 80 years, so ExplainTitle_3
	                // needs at least eight entries.
	                String s = String.format("%s运", CBaZiEx.ExplainTitle_3[(i - m_info.daYunAge) / 10]);
	                nEx += 10;
	                canvas.drawText(s, nX, nEx, pen);
	                nEx += hei;
	                
	                int nYear = m_info.YunYear + i - 1;
	                // Computed values of zero or below are shifted down by one, so a computed 0 is
	                // printed as -1 and 0 never appears.
	                if (nYear <= 0) nYear -= 1;
		            s= String.format("%d", nYear);
		            canvas.drawText(s, nX, nEx, pen);
		            nEx += hei;
	    			s= String.format("%d", i);
	    			canvas.drawText(s, nX, nEx, pen);
	    		} else {
		        	canvas.drawLine(x, yAxis - 2, x, yAxis + 2, pen);	        	
				}      
	    		
	    		// Dyun holds one value per five-year step; an index of (i - daYunAge)/5 reaches
	    		// 15, so the array needs 16 entries.
	    		y = rc.bottom - (int)(m_yunQi.Dyun[(i - m_info.daYunAge) / 5] * scale);	    		
	    		if ((m_info.daYunAge == 1 && (i - m_info.daYunAge) > 0) || m_info.daYunAge > 1) {
	    			// The first post-start point is joined to the last pre-start point in the
	    			// pre-start colour, continuing that curve into the Dyun curve.
	    			if (m_info.daYunAge > 1 && (i - m_info.daYunAge) == 0) {
						pen.setColor(color[2]);
						canvas.drawLine(old_x[0][0], old_y[0][0], x, y, pen);
					} else {
						pen.setColor(color[0]);
						canvas.drawLine(old_x[0][0], old_y[0][0], x, y, pen);
					}
				}
	    		
	    		old_x[0][0] = x;
        		old_y[0][0] = y;
				// Lnian and Zscore are read up to index daYunAge+78, so they must hold at least
				// daYunAge+79 values.
				y = rc.bottom - (int)(m_yunQi.Lnian[i - 1] * scale);
				if ((m_info.daYunAge == 1 && (i - m_info.daYunAge) > 0) || m_info.daYunAge > 1) {
					pen.setColor(color[1]);
					canvas.drawLine(old_x[1][0], old_y[1][0], x, y, pen);
				}
				old_x[1][0] = x;
        		old_y[1][0] = y;
        		
				y = rc.bottom - (int)(m_yunQi.Zscore[i - 1] * scale);					
				if ((m_info.daYunAge == 1 && (i - m_info.daYunAge) > 0) || m_info.daYunAge > 1) {
					pen.setColor(color[3]);
					canvas.drawLine(old_x[2][0], old_y[2][0], x, y, pen);
					canvas.drawCircle(old_x[2][0], old_y[2][0], 2, pen);
				}
				old_x[2][0] = x;
        		old_y[2][0] = y;
	        }
		}
	}
}
