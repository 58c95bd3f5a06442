/*
 * Shows up to twelve spinners, one for each entry of a byte array passed in the launching intent,
 * fills each spinner with options parsed from a text extra, and on OK returns the chosen positions
 * in the same array. onCreate reads the extras and sizes the buttons, then parses one
 * '*'-terminated segment per spinner. GetInput writes the positions back using the same index
 * mapping that was used to preselect them. The result code is whatever the caller passed as
 * iRetCode.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

public class SelSpinnerDlg extends Activity implements View.OnClickListener
{
	/**
	 * Spinner i reads and writes index i % m_iCount of this array. GetInput updates it in place,
	 * and OK sends it back.
	 */
	private byte m_iNum[];
	private int m_iCount;
	private int m_iRetCode;
	private String m_sText;
    
    private Button BtoRet;
    private Button BtoOk;
    private Button BtoClear;
    /**
     * Slot 0 is never assigned, so the spinners live in slots 1 to 12.
     */
    private Spinner SpnArr[] = new Spinner[13];
    private int m_iTextSize=0;    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sel_spinner);

        m_iNum = this.getIntent().getByteArrayExtra("iNumArray");
        m_iCount = this.getIntent().getIntExtra("iNumArrayCount", 0);        
        m_sText = this.getIntent().getStringExtra("sText");  
        m_iRetCode = this.getIntent().getIntExtra("iRetCode", 0);  
        
	    BtoRet =(Button)findViewById(R.id.Bto_SelSpinner_Ret);
	    BtoRet.setOnClickListener(this);
	    BtoOk =(Button)findViewById(R.id.Bto_SelSpinner_Ok);
	    BtoOk.setOnClickListener(this);
	    BtoClear=(Button)findViewById(R.id.Bto_SelSpinner_Clear);
	    BtoClear.setOnClickListener(this);
	    
	    // This must run after the buttons are found and before any adapter is built, because each
	    // adapter copies m_iTextSize.
	    UiSetTextSize();
	    
	    
	    int id = 0;
	    for (int i=1; i<13; i++)
	    {
	    	switch (i)
	    	{
	    		case 1:
	    			id = R.id.Spn_Sel0;
	    			break;
	    		case 2:
	    			id = R.id.Spn_Sel1;
	    			break;
	    		case 3:
	    			id = R.id.Spn_Sel2;
	    			break;
	    		case 4:
	    			id = R.id.Spn_Sel3;
	    			break;
	    		case 5:
	    			id = R.id.Spn_Sel4;
	    			break;
	    		case 6:
	    			id = R.id.Spn_Sel5;
	    			break;
	    		case 7:
	    			id = R.id.Spn_Sel6;
	    			break;
	    		case 8:
	    			id = R.id.Spn_Sel7;
	    			break;
	    		case 9:
	    			id = R.id.Spn_Sel8;
	    			break;
	    		case 10:
	    			id = R.id.Spn_Sel9;
	    			break;
	    		case 11:
	    			id = R.id.Spn_Sel10;
	    			break;
	    		case 12:
	    			id = R.id.Spn_Sel11;
	    			break;
	    	}
	    	SpnArr[i] = (Spinner)findViewById(id);
	    	
	    	// A spinner is shown only while the text still holds a non-empty segment before a '*'
	    	// and its index is within m_iCount. Otherwise it is hidden. Example: with count 2 and
	    	// text "a-b*c-d-e*", spinner 1 gets a and b, spinner 2 gets c, d and e, and spinners 3
	    	// to 12 are hidden.
	    	int iPos = m_sText.indexOf("*");
	    	if ( (iPos > 0) && (i <= m_iCount))
	    	{
		    	String strTemp[] = new String[5];
		    	int iMax = 5;//一个数字有5个栏目
		    	// The appended '-' lets the last item be cut like the others. The consumed segment
		    	// and its '*' are dropped from m_sText, so the next spinner reads the next
		    	// segment.
		    	String sSegment = m_sText.substring(0, iPos) + "-";
		    	m_sText = m_sText.substring(iPos+1, m_sText.length());//去掉已经处理的部分

		    	int iStart = 0;
		    	int iDash = sSegment.indexOf("-");
		    	int iItem = 0;
		    	// The loop stops at five items or at an empty item, because iDash must lie past
		    	// iStart. Any entries not reached stay null.
		    	while ((iDash > iStart) && (iItem < iMax))
		    	{
		    		strTemp[iItem] = sSegment.substring(iStart, iDash);
		    		iStart = iDash + 1;//跳过"-"
		    		iDash = sSegment.indexOf("-", iStart);
		    		iItem++;
		    	}

	    		MySpinnerAdapter adapter = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, strTemp);
	    		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    		adapter.g_iTextSize = m_iTextSize;
	    		SpnArr[i].setAdapter(adapter);    		
	    		// Example: with count 3, spinners 1, 2 and 3 preselect m_iNum[1], m_iNum[2] and
	    		// m_iNum[0].
	    		SpnArr[i].setSelection(m_iNum[i%m_iCount]);
	    	}
	    	else
	    	{
	    		SpnArr[i].setVisibility(View.GONE);
	    	}
	    }
    }

	@Override
	public void onClick(View v)
	{
		if (v == BtoRet)
		{
			// This finishes without calling setResult, so no array goes back.
			finish();
		}

		if (v == BtoClear)
		{
			// Only the first m_iCount spinners are reset to their first item, and nothing is
			// stored until OK.
			for (int i=1; i<=m_iCount; i++)
			{
				SpnArr[i].setSelection(0);
			}
		}		

		if (v == BtoOk)
		{
			// The array is overwritten in place, put back into the launching intent, and returned
			// with the caller-chosen code.
			GetInput(m_iNum);
			Intent result = getIntent();  
			result.putExtra("iNumArray", m_iNum); 
			result.putExtra("iNumArrayCount", m_iCount);
			setResult(m_iRetCode, result);			
			finish();
		}
	}
	
	
	private void GetInput(byte[] input)
	{
		for (int i=1; i<=m_iCount; i++)
		{
			// This uses the same modulo mapping as the preselection, so the last spinner writes
			// index 0.
			input[i%m_iCount] = (byte)SpnArr[i].getSelectedItemPosition();
		}
	}
	
	private void UiSetTextSize()
	{
		SharedPreferences settings = this.getSharedPreferences("xa_bazi", MODE_PRIVATE);		
		
		// A value of 0 keeps the layout's sizes and leaves m_iTextSize at 0 for the adapters.
		int iUiTextSize = settings.getInt("UiTextSize", 0);
		m_iTextSize = 0;
		if (0 == iUiTextSize)
			return;
		
		m_iTextSize = iUiTextSize;
		BtoOk.setTextSize(iUiTextSize);
		BtoRet.setTextSize(iUiTextSize);
		BtoClear.setTextSize(iUiTextSize);
	}	
	  
}
