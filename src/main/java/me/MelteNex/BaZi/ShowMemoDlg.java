/*
 * Shows the text passed as "sShowText" in a window anchored to the bottom of the screen. The
 * window is 30% of the screen height, or the full height when "bWindowFull" is true. Copy puts the
 * trimmed text on the clipboard, and Return closes. The height toggle is hidden when the activity
 * is created.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

public class ShowMemoDlg extends Activity implements View.OnClickListener{
    /**
     * Starts from the "bWindowFull" extra and is flipped by the height button.
     */
    private boolean m_bFull = false;
    private TextView  TxtDec;
	private Button BtoRet,BtoHei,BtoCopy;
	private int m_iTextSize=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmemo);
		
		m_bFull=getIntent().getBooleanExtra("bWindowFull",false);
		String sShowText=getIntent().getStringExtra("sShowText");
		
	    SetWindowHeight(m_bFull);

	    BtoRet=(Button)findViewById(R.id.BtoRetDec);
	    BtoHei=(Button)findViewById(R.id.BtoHeight);
	    BtoCopy=(Button)findViewById(R.id.BtoCopyDecText);
	    TxtDec=(TextView)findViewById(R.id.TxtShowDec);
	    
		TxtDec.setText(sShowText);
	    
	    BtoRet.setOnClickListener(this);
	    BtoHei.setOnClickListener(this);
	    BtoCopy.setOnClickListener(this);
	    BtoHei.setVisibility(View.GONE);
	    
	    UiSetTextSize();
	}

	private void ShowText(int ResID,TextView TxtName)
	{
		try	{
			//打开raw文件下的文本文件
			InputStream is=this.getResources().openRawResource(ResID);
			int size=is.available()+10;
			//读取文本文件中的内容
			byte[] b=new byte[size];
			for (int i=size-1;i>=0;i--) b[i]=0;
			int n=0,r;
			while (n<size && (r=is.read(b,n,size-n))>0) n+=r;
			is.close();
			//用默认字符集将读到的字节转换成字符串
			String S=new String(b,0,n);
			S=S.replace("\r", "");
	    	TxtName.setText(S);
		} catch (Exception ioe)
		{TxtName.setText("文件丢失，无法读取！");}
	}
	
	/**
	 * Uses the real display height, not reduced by system bars; for example, 2400 px gives a 720
	 * px window, or 2400 px when full. Width always matches the parent.
	 */
	private void SetWindowHeight(boolean bFull){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        
        int winHeight=(int)(dm.heightPixels*0.3);//内容窗口占屏幕的比例
        if (bFull) winHeight=dm.heightPixels;
        
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;//内容窗口 宽度
        attributes.gravity = Gravity.BOTTOM;//对齐方式
        attributes.height = winHeight;
        getWindow().setAttributes(attributes);
	}

	public void onClick(View v){
		String S=TxtDec.getText().toString().trim();
		// Copies only non-empty text after trimming; otherwise the click does nothing and shows no
		// toast.
		if (v==BtoCopy && S.length()>0){
			ClipboardManager cmb = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
			cmb.setPrimaryClip(ClipData.newPlainText("Text", S));
			Toast.makeText(this, "复制完成！", Toast.LENGTH_LONG).show();
		}
		
		if (v==BtoHei) {
			m_bFull= !m_bFull;
			SetWindowHeight(m_bFull);
		}
		
		if (v==BtoRet) this.finish();
	}
	
	/**
	 * Same preference lookup as the other dialogs; 0 leaves the button and text sizes as laid out.
	 */
	private void UiSetTextSize()
	{
		SharedPreferences settings = getSharedPreferences("xa_bazi", MODE_PRIVATE);
		int iUiTextSize =settings.getInt("UiTextSize", 0);
		
		m_iTextSize=0;
		if (iUiTextSize==0) return;
		m_iTextSize=iUiTextSize;
		
		BtoRet.setTextSize(iUiTextSize);
		BtoHei.setTextSize(iUiTextSize);
		BtoCopy.setTextSize(iUiTextSize);
		TxtDec.setTextSize(iUiTextSize);
	}

}
