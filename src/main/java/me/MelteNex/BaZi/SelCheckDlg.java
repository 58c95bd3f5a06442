/*
 * Shows a list of check boxes whose labels and states come from the caller, and returns the edited
 * states. onCreate fills the first "iNumArrayCount" of the 36 boxes from the '*'-ended labels in
 * "sText" and the bytes in "iNumArray", and hides the rest. The OK button writes each box state as
 * 1 or 0 into that same byte array and sends it back with the caller's "iRetCode". The return
 * button just finishes, which gives the caller RESULT_CANCELED.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class SelCheckDlg extends Activity implements View.OnClickListener {
	/**
	 * m_iRetCode is the result code sent back on OK; it is chosen by the caller, not by RESULT_OK.
	 */
	private int m_iRetCode,m_iCount,m_iTextSize=0;
	/**
	 * One byte per box, where 1 means checked; it must have at least m_iCount entries.
	 */
	private byte[] m_iNum;
	private String m_sText;
	private Button BtoRet,BtoOk,BtoClear;
	/**
	 * Index 0 is Chk_B_Shui and indexes 1 to 35 are Chk_SelN.
	 */
	private CheckBox[] ChkArr = new CheckBox[36]; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	String str;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sel_check);
		
		m_iNum=getIntent().getByteArrayExtra("iNumArray");
		m_iCount=getIntent().getIntExtra("iNumArrayCount", 0);
		m_sText=getIntent().getStringExtra("sText");
		m_iRetCode=getIntent().getIntExtra("iRetCode", 0);
		
		BtoRet=(Button)this.findViewById(R.id.Bto_B_ShenSha);
		BtoRet.setOnClickListener(this);
		BtoOk=(Button)this.findViewById(R.id.Bto_SearchCondition);
		BtoOk.setOnClickListener(this);
		BtoClear=(Button)this.findViewById(R.id.Bto_SelCheck_Clear);
		BtoClear.setOnClickListener(this);
		
		for(int i=0;i<36;i++){
			int iChkID=0;
			switch(i){
			case 0:
				iChkID=R.id.Chk_B_Shui;
				break;
		    case 1:
		    	iChkID=R.id.Chk_Sel1;
				break;
		    case 2:
		    	iChkID=R.id.Chk_Sel2;
				break;
		    case 3:
		    	iChkID=R.id.Chk_Sel3;
				break;
		    case 4:
		    	iChkID=R.id.Chk_Sel4;
				break;
		    case 5:
		    	iChkID=R.id.Chk_Sel5;
				break;	
		    case 6:
		    	iChkID=R.id.Chk_Sel6;
				break;	
		    case 7:
		    	iChkID=R.id.Chk_Sel7;
				break;	
		    case 8:
		    	iChkID=R.id.Chk_Sel8;
				break;	
		    case 9:
		    	iChkID=R.id.Chk_Sel9;
				break;	
		    case 10:
		    	iChkID=R.id.Chk_Sel10;
				break;	
		    case 11:
		    	iChkID=R.id.Chk_Sel11;
				break;	
		    case 12:
		    	iChkID=R.id.Chk_Sel12;
				break;	
		    case 13:
		    	iChkID=R.id.Chk_Sel13;
				break;	
		    case 14:
		    	iChkID=R.id.Chk_Sel14;
				break;	
		    case 15:
		    	iChkID=R.id.Chk_Sel15;
				break;	
		    case 16:
		    	iChkID=R.id.Chk_Sel16;
				break;	
		    case 17:
		    	iChkID=R.id.Chk_Sel17;
				break;	
		    case 18:
		    	iChkID=R.id.Chk_Sel18;
				break;	
		    case 19:
		    	iChkID=R.id.Chk_Sel19;
				break;	
		    case 20:
		    	iChkID=R.id.Chk_Sel20;
				break;	
		    case 21:
		    	iChkID=R.id.Chk_Sel21;
				break;	
		    case 22:
		    	iChkID=R.id.Chk_Sel22;
				break;	
		    case 23:
		    	iChkID=R.id.Chk_Sel23;
				break;	
		    case 24:
		    	iChkID=R.id.Chk_Sel24;
				break;	
		    case 25:
		    	iChkID=R.id.Chk_Sel25;
				break;	
		    case 26:
		    	iChkID=R.id.Chk_Sel26;
				break;	
		    case 27:
		    	iChkID=R.id.Chk_Sel27;
				break;	
		    case 28:
		    	iChkID=R.id.Chk_Sel28;
				break;	
		    case 29:
		    	iChkID=R.id.Chk_Sel29;
				break;	
		    case 30:
		    	iChkID=R.id.Chk_Sel30;
				break;	
		    case 31:
		    	iChkID=R.id.Chk_Sel31;
				break;	
		    case 32:
		    	iChkID=R.id.Chk_Sel32;
				break;	
		    case 33:
		    	iChkID=R.id.Chk_Sel33;
				break;	
		    case 34:
		    	iChkID=R.id.Chk_Sel34;
				break;	
		    case 35:
		    	iChkID=R.id.Chk_Sel35;
				break;	
			}
			ChkArr[i]=(CheckBox)this.findViewById(iChkID);
			// m_sText holds the labels, each one ended by '*'
			int iLen=this.m_sText.indexOf("*");
			// A box is shown only while i < m_iCount and a non-empty label ends in '*'. An empty
			// label (indexOf returns 0) is not consumed, so it and every later box are hidden.
			// Example: "A*B*" with a count of 2 shows "A" and "B".
			if((iLen>0)&&(i<m_iCount)){
				str=this.m_sText.substring(0,iLen);
				ChkArr[i].setText(str);
				m_sText=this.m_sText.substring(iLen+1,m_sText.length());
				ChkArr[i].setChecked((m_iNum[i]==1) ? true:false);
			}else{
				ChkArr[i].setVisibility(View.GONE);
			}
		}
		
		// Runs after the loop, because it resizes only the first m_iCount boxes.
		UiSetTextSize(); 
	}

	@Override
	public void onClick(View v) {
		if(v==BtoRet){
			finish();
		}
		// Only the first m_iCount boxes can be visible, so only they are cleared.
		if(v==BtoClear){
			for(int i=0;i<m_iCount;i++)
				if(ChkArr[i].isChecked()==true)
					ChkArr[i].setChecked(false);
		}
		if(v==BtoOk){
			// Changes the caller's array in place, and the same array is then sent back.
			GetInput(m_iNum);
			Intent intent=getIntent();
			intent.putExtra("iNumArray", m_iNum);
			intent.putExtra("iNumArrayCount", m_iCount);
			setResult(m_iRetCode,intent);
			finish();
		}
	}
	
	/**
	 * Entries from m_iCount onward are left untouched.
	 */
	private void GetInput(byte[] iNum){
		for(int i=0;i<m_iCount;i++)
			iNum[i]=(byte)(ChkArr[i].isChecked() ? 1:0);		
	}
	
	private void UiSetTextSize(){
		SharedPreferences sharedPrefs=getSharedPreferences("xa_bazi", MODE_PRIVATE);
		int iTextSize=sharedPrefs.getInt("UiTextSize", 0);
		m_iTextSize=0;
		if(iTextSize==0)
			return;
		m_iTextSize=iTextSize;
		for(int i=0;i<m_iCount;i++)
			ChkArr[i].setTextSize(iTextSize);
		BtoOk.setTextSize(iTextSize);
		BtoRet.setTextSize(iTextSize);
		BtoClear.setTextSize(iTextSize);
	}
}
