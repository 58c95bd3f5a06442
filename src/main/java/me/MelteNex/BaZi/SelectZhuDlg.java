/*
 * Edits the four pillar choices held in main.g_searchExt.normal.iZhu directly, with no result
 * intent. onCreate sizes the buttons, fills each spinner with the same 83 labels tagged for its
 * pillar, and then preselects from iZhu. This order matters because the adapters copy m_iTextSize
 * and setSelection needs an adapter in place. OK copies the spinner positions back into the shared
 * array, and cancel leaves it as it was.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

public class SelectZhuDlg extends Activity implements View.OnClickListener
{
	private Spinner[] SpnZhu = new Spinner[4];
	private Button BtoOk;
	private Button BtoCancel;
	/**
	 * This holds a reference to the shared object, so writes in GetInput are seen by any code that
	 * later reads main.g_searchExt.normal.
	 */
	private TSearchExt_In_Normal m_input;
    private int m_iTextSize=0;
    

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectzhu);
		
		m_input = main.g_searchExt.normal;
		
	    BtoOk =(Button)findViewById(R.id.BtoOk);
	    BtoOk.setOnClickListener(this);
	    BtoCancel=(Button)findViewById(R.id.BtoCancel);
	    BtoCancel.setOnClickListener(this);
	    
	    SpnZhu[0]=(Spinner)findViewById(R.id.SpnZhu0);
	    SpnZhu[1]=(Spinner)findViewById(R.id.SpnZhu1);
	    SpnZhu[2]=(Spinner)findViewById(R.id.SpnZhu2);
	    SpnZhu[3]=(Spinner)findViewById(R.id.SpnZhu3);
	    
	    UiSetTextSize();
	    ComponentInit();
	    SetComponent();
	}
	
	private void ComponentInit()
	{
		String[] strTag={"年","月","日","时"};
		// Position 0 is the header. Positions 1 to 12 are single DiZhi labels, 13 to 22 are single
		// TianGan labels, and 23 to 82 are sixty paired labels.
		String[][] strTemp = new String[4][83];
		strTemp[0][0] = "【年柱】";
		strTemp[1][0] = "【月柱】";
		strTemp[2][0] = "【日柱】";
		strTemp[3][0] = "【时柱】";
		for (int i=1; i<=82; i++)
		{
			String str = "";
			if ((i>=1) && (i<=12))
			{
				// The index wraps: i=1 gives DiZhi[1] and i=12 gives DiZhi[0].
				str = String.format("%s", Global.DiZhi[        i%12]);
			}
			else if ((i>=13) && (i<=22))
			{
				// i=13 gives TianGan[1] and i=22 gives TianGan[0].
				str = String.format("%s", Global.TianGan[   (i-12)%10]);
			}
			else
			{
				// k = i-22 runs from 1 to 60, and 60 is the least common multiple of 10 and 12, so
				// no TianGan/DiZhi index pair repeats. For example, k=60 gives TianGan[0] followed
				// by DiZhi[0].
				str = String.format("%s%s", Global.TianGan[   (i-22)%10], Global.DiZhi[(i-22)%12]);
			}
			
			for (int j=0; j<4; j++)
			{
				strTemp[j][i] = str + strTag[j];
			}
		}
		
		MySpinnerAdapter adapterSpn = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, strTemp[0]);
   		adapterSpn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
   		adapterSpn.g_iTextSize = this.m_iTextSize;
   		SpnZhu[0].setAdapter(adapterSpn);		
		
		
		MySpinnerAdapter adapterSpn2 = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, strTemp[1]);
		adapterSpn2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterSpn2.g_iTextSize = this.m_iTextSize;
   		SpnZhu[1].setAdapter(adapterSpn2);		
		
		
		
		MySpinnerAdapter adapterSpn3 = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, strTemp[2]);
		adapterSpn3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterSpn3.g_iTextSize = this.m_iTextSize;
   		SpnZhu[2].setAdapter(adapterSpn3);		
		
		
		
		MySpinnerAdapter adapterSpn4 = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, strTemp[3]);
		adapterSpn4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterSpn4.g_iTextSize = this.m_iTextSize;
   		SpnZhu[3].setAdapter(adapterSpn4);		

	}
	
	private void SetComponent()
	{
		for (int i=0; i<4; i++)
		{
			// The stored bytes are spinner positions from 0 to 82, so a value of 0 selects the
			// header row.
			SpnZhu[i].setSelection(m_input.iZhu[i]);
		}		
	}
	
	private void GetInput()
	{
		for (int i=0; i<4; i++)
		{
			// The position fits in a byte because it never exceeds 82.
			m_input.iZhu[i] = (byte)SpnZhu[i].getSelectedItemPosition();
		}		
	}

	@Override
	public void onClick(View v)
	{
		if (v == BtoCancel)
		{
			// iZhu is left unchanged.
			finish();
		}
		
		if (v == BtoOk)
		{
			GetInput();
			finish();
		}

	}
	
	private void UiSetTextSize()
	{
		SharedPreferences settings = this.getSharedPreferences("xa_bazi", MODE_PRIVATE);		
		
		// A value of 0 keeps the layout's sizes. This key differs from the uisize key that
		// SelectClassDlg reads.
		int iUiTextSize = settings.getInt("UiTextSize", 0);
		m_iTextSize = 0;
		if (0 == iUiTextSize)
			return;
		
		m_iTextSize = iUiTextSize;
		BtoOk.setTextSize(iUiTextSize);
		BtoCancel.setTextSize(iUiTextSize);
	}	
}
