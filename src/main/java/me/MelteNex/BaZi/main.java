/*
 * Main screen of a BaZi charting app. It turns the birth data held in the static g_data into a
 * chart through CBaZiEx, draws the chart in a BaZiPicture view and shows the explanation text, and
 * it can save and reload cases through MRecordBase. Most actions open a dialog with
 * startActivityForResult, and onActivityResult dispatches on the returned resultCode (not
 * requestCode), often back into MyOptionsMenu. Other screens read the public static fields
 * directly: g_data, m_baZi, m_view, m_panFlag and g_record. onCreate must call ImgLayoutInit
 * before MyInit, because MyInit writes into m_view, which ImgLayoutInit assigns.
 */
package me.MelteNex.BaZi;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.MelteNex.BaZi.AppSpace.MAppTools;

public class main extends Activity implements View.OnClickListener {
    /**
     * Result codes that child dialogs hand back through setResult. onActivityResult switches on
     * these codes, so any two that share a value would trigger both branches.
     */
    public final static int	Ret_ExitApp			= 11666;
    public final static int Ret_Pai             = 100;
    public final static int Ret_PaiData         = 101;
    public final static int Ret_SetYong         = 102;
    public final static int Ret_FanTui          = 103;
    public final static int Ret_RegOk           = 104;
    public final static int Ret_AutoDec         = 105;
    public final static int Ret_Set_Ok          = 107;
    public final static int Ret_ClearFile		= 810;
    public final static int Ret_InYear			= 901;
    /**
     * Base for custom menu results: a result of Ret_Cus_Menu_One + n, for n from 1 to 10, runs
     * MyOptionsMenu(n). For example, 20004 opens the analysis dialog.
     */
    public final static int Ret_Cus_Menu_One    = 20000;
    public final static int Ret_CloseActivity   = 1010;
    public final static int Ret_ShowControl     = 1011;
    public final static int Ret_RecordStyle     = 1012;
    public final static int Ret_EditClass       = 1013;
    public final static int Ret_CustomAddress   = 1014;
    public final static int Ret_RepeatRecord    = 1015;

    public final static int	Ret_Set_BkColor			= 820;
    public final static int	Ret_PassWord_Ok			= 801;
    public final static int	Ret_PassWord_Error			= 802;
    public final static int Ret_SearchData     = 1000;
    public final static int Ret_Edit_Data      = 1001;
    public final static int Ret_FastDate       = 1002;
    public final static int Ret_BirthPlace     = 1003;
    public final static int Ret_OtherYear      = 1004;
    public final static int Ret_Select_Class   = 1005;
    public final static int Ret_ToolsDlg_Primary   = 1006;
    public final static int Ret_ToolsDlg_LiuNian   = 1007;

    public final static int Ret_FuzzyInput		= 1008;
    public final static int Ret_BaZiNumber     = 1009;

    /**
     * Starts at 0 and becomes 1 once ImgLayoutInit has installed the image layout. UiSetTextSize
     * only touches m_layTools when this is 1, because before that the field is still null.
     */
    public  static int		g_iUiStyle;

    public  static TextView			m_txtShow;
    public  static BaZiPicture m_view;
    private Button			m_btoPan;
    private Button			m_btoExplain;
	private Button			m_btoCopy;
    private Spinner			m_SpnAge;

    /**
     * Registration checker. Every gated feature requires ChkNumA, ChkNumB and ChkNumC to all
     * return true.
     */
    public  static CSoftReg		m_chkSoft;
	public  static boolean		m_regFlag;
    public  static View       layoutMain;

    /**
     * Carries user-chosen settings to SetYongDlg and back. The Ret_SetYong branch replaces it with
     * the deserialized copy that comes back.
     */
    private TCustomBaZiInfo	m_cusInfo = new TCustomBaZiInfo();
    private TLiuRiInput		m_liuRi = new TLiuRiInput();

	/**
	 * These two are not assigned in this class. The screen size used here is stored in g_scrWid
	 * and g_scrHei.
	 */
	public static int g_dWidth;
	public static int g_dHeight;
    public static int g_scrWid;
    public static int g_scrHei;

    public  static MCalLiuRi	m_cal = new MCalLiuRi();
    public  static CBaZiEx     	m_baZi;
    /**
     * Tracks whether the chart on screen is stored: isOld is 1 after a save or load, and id is the
     * record id, or -1 for a new unsaved chart.
     */
    private static TRecordMark	m_mark = new TRecordMark();
	public static String g_sdPath;

    /**
     * Starts as the integers from the record count counting down, at most 300 of them. SaveRecord
     * then appends each newly saved id.
     */
    public static  ArrayList<Integer> g_dataId      = new ArrayList<Integer>();
	public  static TRecordData  g_data = new TRecordData();
	public  static MRecordBase	g_record = null;
	public  static CZeRi m_wnl = null;
    /**
     * True only while m_baZi holds a successfully run chart. It is cleared before every Run call,
     * so a failed Run leaves the screen marked as having no chart.
     */
    public  static boolean      m_panFlag;

    /**
     * Analysis selection passed to MingDecDlg. It starts at 512; when the dialog returns without a
     * "decSel" extra, it falls back to 2.
     */
    public  static int          m_decSel = 512;
	/**
	 * Id of the record most recently saved or loaded, or -1 if none; exposed through GetLastId.
	 */
	private static int			m_iLastId;

	/**
	 * The four pillar values that LetGanZhi fills after a successful run. They are handed to
	 * FanTuiDlg as the "ganzhi" extra.
	 */
	public  static short[] m_ganZhi 	= new short[4];
    public  static TShowControl g_showControl = new TShowControl();

    public static TSearchExt_Input  g_searchExt = new TSearchExt_Input();
    /**
     * List of search results shared with the search screens. It is cleared at startup and in
     * onDestroy.
     */
    public static LinkedList<TSearchInfoItem> g_lstSearch = new LinkedList<TSearchInfoItem>();



    private LinearLayout	m_layTools;
    private Button			BtoPrimary;
    private Button			BtoLiuNian;
    private Button          BtoControl;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first layout is only used to find the buttons, spinner and text view. ImgLayoutInit
        // later replaces the content view with R.layout.imglayout, but these references stay
        // valid.
        layoutMain = getLayoutInflater().inflate( R.layout.main, null);
        setContentView( layoutMain );


        g_iUiStyle = 0;

		m_btoPan = (Button) findViewById(R.id.BtoRetTu);
		m_btoPan.setText("盘式 ");

        m_btoPan.setOnClickListener(this);

        m_btoExplain = (Button) findViewById(R.id.BtoOtherExplain);
        m_btoExplain.setText("更多 ");

        m_btoExplain.setOnClickListener(this);

		m_btoCopy = (Button)findViewById(R.id.BtoCopyText);
		m_btoCopy.setOnClickListener(this);

		m_SpnAge = (Spinner)findViewById(R.id.SpnLiuNianAge);

        m_txtShow = (TextView) findViewById(R.id.TxtShowDecText);
	    m_txtShow.setText("");

	    // The default text size in pixels must be captured before UiSetTextSize runs.
	    // UiSetTextSize converts it to sp when no size is stored in preferences.
	    m_defTextSize = m_txtShow.getTextSize();

	    UiSetTextSize();

        // The screen size must be known before ImgLayoutInit sizes the picture view and before
        // MyInit copies it into m_baZi.
        GetWindowPixel();
        ImgLayoutInit();

        MyInit();

        m_SpnAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                // m_iClickLiu counts selection events. The event that arrives while the counter is
                // 0, such as the one from the initial setSelection(0), is ignored. Position 0 is
                // the prompt entry and is never acted on.
                if( m_panFlag &&  null != m_baZi ){
                    if( m_iClickLiu > 0 && position > 0 )
                    {
                        if(position == 1){
                            // Position 1 restores the overall chart explanation. Any higher
                            // position p shows the fortune for age p-1: position 2, labelled
                            // "1岁运", calls P3_YunQi_Age(1).
                            m_baZi.SetExplainText( m_txtShow );
                        }
                        else{
                            m_txtShow.setText(m_baZi.P3_YunQi_Age(position-1));
                        }
                    }
                }

                m_iClickLiu ++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){
            }

        });
    }

    private void GetWindowPixel() {


        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics includes system bar areas, so these values are the full physical display
        // size, not the usable window.
        getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        g_scrWid = outMetrics.widthPixels;
        g_scrHei = outMetrics.heightPixels;
    }

    /**
     * Looks up a vendor system class by reflection and compares the brand string it reports with
     * the literal in the code. The check only applies when the class comes from the boot class
     * loader (a loader with no parent). A missing class or method, or any other reflection
     * failure, yields false.
     */
    public static boolean isHarmonyOSa() {
        try {
            Class buildExClass = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildExClass.getMethod("getOsBrand");
            ClassLoader classLoader = buildExClass.getClassLoader();

            if (classLoader != null && classLoader.getParent() == null) {
                return "harmony".equals(getOsBrand.invoke(buildExClass));
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    // Parses "degrees minutes" (separated by space, '.' or ',') into decimal degrees
    public static float TextToNumber(String s)
    {
        int i, j, k;
        boolean flag;
        float f1, f;

        i = s.indexOf (" ");
        // indexOf returning 0 (a separator as the first character) is treated like not found, so
        // the degrees part is never empty.
        if (i <= 0) i = s.indexOf (".");
        if (i <= 0) i = s.indexOf (",");
        if (i <= 0) {
            s = s + " 0";
            i = s.length()-2;
        }

        j = Global.StrToIntDef( s.substring (0, i).trim(), 0);
        flag = j < 0;
        j = j >= 0 ? j : -j;

        k = Global.StrToIntDef( s.substring (i+1, s.length()).trim(), 0) % 60;
        f = (float)j + (float)k / 60f;
        f1 = flag == true ? -f : f;

        return f1;
    }

    private void MyInit()
	{
        // "xa_bazi" is the single preferences file this screen uses. onDestroy writes the colour
        // and birth address back to it, and they are read again below.
        SharedPreferences config = getSharedPreferences("xa_bazi", MODE_PRIVATE);

		MAppTools.Init();

		// This only requests the permission. When it is granted, onRequestPermissionsResult closes
		// the activity, so the storage folders are created on the next launch.
		ChkStoragPermission();

        m_baZi =  new CBaZiEx(this );
        // The chart engine gets the full display size measured in GetWindowPixel.
        m_baZi.m_scrHei = g_scrHei;
        m_baZi.m_scrWid = g_scrWid;

        for( int i = 0; i < 4; i++ ){
            m_ganZhi[i] = 0;
        }

		m_wnl = new CZeRi( this );

        m_mark.isOld	= 0;
		
		g_sdPath = "";
		String sFilPath = "";
		String sDbPath = "";
		
		boolean sdCardExist = Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED );
		// The database goes into a "MelteNex" folder on external storage. If the storage is not
		// mounted or the folder cannot be created, sFilPath stays empty and so does sDbPath.
		if( sdCardExist ){
			g_sdPath = Environment.getExternalStorageDirectory().getPath() + "/";
			sFilPath = Environment.getExternalStorageDirectory().getPath() + "/MelteNex/";
			
			File f = new File( sFilPath );
		    if (!f.exists()) {  
		         if (!f.mkdirs()) {  
		        	 sFilPath = "";
		         }  
		    }  
		}
		if( sFilPath.length() != 0 ){
			sDbPath = sFilPath + String.format("%s.db", "BaZi" );
		}
		
		g_record = new MRecordBase( sDbPath, this );
		
        // A non-zero result from Create means opening or creating the database failed. g_sInfo
        // holds the message to show.
        int ret = g_record.Create( true );
        if( 0 != ret ){
	        Toast.makeText( this, g_record.g_sInfo, Toast.LENGTH_LONG ).show();
        }


		
	    g_dataId.clear();
		int nCount = g_record.GetRecordCount();
		// Fills g_dataId with nCount, nCount-1, … down to 1, at most 300 entries. For example, 5
		// records give [5, 4, 3, 2, 1], and an empty database leaves the list empty.
		for(int i = 0; i < 300; i++){
			if( nCount < 1 ) break;

			g_dataId.add( nCount );
			
			nCount--;
		}

		// The length test stands for "external storage was mounted". g_sdPath is non-empty only
		// then, and it always ends with "/".
		if( g_sdPath.length() >= 2 ){			
			String sExportPath = g_sdPath + "AoMi_Export";
			File f = new File( sExportPath );
		    if (!f.exists()) {  
		         f.mkdirs();
		    }  
		}

        // The default birth data is the current date and time, solar calendar, male, with the
        // placeholder name. The place comes from the values saved by onDestroy, with defaults of
        // province 34, city 0, longitude 120 and latitude 30.
        g_data.ming.ZeroData();
	    Global.GetNow( g_data.ming.date );
        g_data.ming.nlorgl = false;
        g_data.ming.nlrun = false;
        g_data.ming.sex = true;

        String sName = "某人";
        // Copies the characters into the fixed char array. The array must be at least as long as
        // the string, or getChars throws.
        sName.getChars( 0, sName.length(), g_data.ming.name, 0 );

        String sAddress = config.getString("addr_name", "未知地");

        sAddress.getChars(0, sAddress.length(), g_data.ming.diname, 0);
        g_data.ming.sheng = (short)config.getInt("addr_province", 34);
        g_data.ming.shi = (short)config.getInt("addr_city", 0);
        g_data.ming.jingdu = config.getFloat("addr_long", 120f);
        g_data.ming.weidu = config.getFloat("addr_lat", 30f);

        // When a common address has been stored, its coordinates are kept as "degrees minutes"
        // text and parsed with TextToNumber. Otherwise, the saved birth address is copied only
        // when its province is 34.
        if( config.contains("commAddr_name") ){
            String sAddr;
            String sTmp;

            sAddr = config.getString("commAddr_name","未知地");
            MAppTools.g_unkAddr.cAddress = sAddr;

            sTmp = config.getString("commAddr_long", "120 0");
            MAppTools.g_unkAddr.fLong = TextToNumber( sTmp );

            sTmp = config.getString("commAddr_lat", "30 0");
            MAppTools.g_unkAddr.fLat = TextToNumber( sTmp );
        }
        else {
            if( g_data.ming.sheng == 34 )
            {
                MAppTools.g_unkAddr.cAddress = String.valueOf(g_data.ming.diname).trim();
                MAppTools.g_unkAddr.fLong = g_data.ming.jingdu;
                MAppTools.g_unkAddr.fLat = g_data.ming.weidu;
            }
        }

	    // All five address slots start at -1.
	    for(int i = 0; i < 5; i++){
	    	g_data.iAddress[i] = -1;
	    }

	    m_iLastId = -1;

        m_baZi.m_iColor = config.getInt("BaZi1_Color", 0);

        // Depends on ImgLayoutInit having already set m_view. It seeds the view's five date fields
        // with the default birth date.
        for(int i = 0; i < 5; i++)
            m_view.m_inDate[i] = g_data.ming.date[i];


        g_searchExt.ZeroData();

        g_searchExt.dataS.iDataSource = 0;
        // The search starts 40 years before the default birth year; a birth year of 2000 gives
        // 1960. The similarity threshold starts at 70, and both relevance and similarity filters
        // start off.
        g_searchExt.dataS.iYear = g_data.ming.date[0] - 40;
        g_searchExt.dataS.iRange = 2;

        g_searchExt.rel.iSimilar = 70;
        g_searchExt.rel.cBaZi = "";
        g_searchExt.normal.bUseRelevance = false;
        g_searchExt.normal.bUseSimilar = false;

        g_lstSearch.clear();

		m_regFlag = false;
		m_chkSoft = new CSoftReg( this );

        String sPath = getFilesDir().getAbsolutePath() + "/";
        // The registration data lives in reg.dat in app-private storage. An empty serial number
        // after Create means registration cannot be checked at all.
        String FilterPath = sPath + "reg.dat";

		m_chkSoft.Create(FilterPath);
		if( m_chkSoft.Fsoftsn.length() == 0 ){
			// The literal 1 is the value of Toast.LENGTH_LONG.
			Toast.makeText(this, "无法取得软件系列号,软件无法使用!", 1).show();
		}

		// The window title shows whether all three registration checks passed. m_regFlag mirrors
		// that result until SoftRegDlg reports a change through Ret_RegOk.
		if( m_chkSoft.ChkNumA() && m_chkSoft.ChkNumB() && m_chkSoft.ChkNumC() ) {
			setTitle("玄奥八字7.6");
			m_regFlag = true;
		}
		else{
			setTitle("玄奥八字7.6未注册！");
			Toast.makeText(this, getResources().getString(R.string.Id_StartInfo), 1).show();
		}

    }
	
	/**
	 * Runs menu action iSel (1 to 10), reached either directly or through a Ret_Cus_Menu_One +
	 * iSel result. Actions that need a chart check m_panFlag first. The search and reverse-lookup
	 * actions also require every registration check to pass. Values outside 1 to 10 do nothing.
	 */
	public void MyOptionsMenu( int iSel )
	{
		Intent intent;
		
		switch(iSel){
            case 10:
                finish();
                break;
            case 1:
                intent = new Intent(this, SetDlg.class);
                startActivityForResult(intent, Ret_Set_Ok);
                break;
            case 2:
                if( m_panFlag == false ){
                    Toast.makeText(this, "请先点“新建”排一个正确的八字盘才能保存！", Toast.LENGTH_LONG).show();
                    break;
                }

                // A chart loaded from, or already saved to, the database is not saved again.
                // Saving continues in Ret_Select_Class, which stores the chosen class name and
                // then calls SaveRecord.
                if( m_mark.isOld != 0 ){
                    Toast.makeText(this, "这是已经保存过的案例，无需再保存，可以点“新建”再起一个新的案例！", Toast.LENGTH_LONG).show();
                    break;
                }

                intent = new Intent(this, SelectClassDlg.class );
                startActivityForResult( intent, Ret_Select_Class );

                break;
            case 3:
                // Refreshes the solar-term data for the displayed year, then switches the picture
                // to image style 1.
                m_wnl.UpdateYearJieQi( m_view.m_inDate[0] );
                m_view.m_iImgStyle = 1;
                m_view.invalidate();
                break;

            case 4:
                if( m_panFlag == false ){
                    Toast.makeText(this, "请先排一个正确的八字盘！", Toast.LENGTH_SHORT).show();
                    break;
                }
                intent = new Intent(this, MingDecDlg.class );
                intent.putExtra("decSel", m_decSel);
                startActivityForResult( intent, Ret_AutoDec );
                break;
            case 5:
                if( m_panFlag == false ){
                    Toast.makeText(this, "请先排一个正确的八字盘才能设置用神！", Toast.LENGTH_LONG).show();
                    break;
                }

                // GetYong fills m_cusInfo from the current chart. It is sent serialized, and the
                // edited copy comes back under the same key in the Ret_SetYong branch.
                m_baZi.GetYong(m_cusInfo);
                intent = new Intent(this, SetYongDlg.class );
                Bundle bdl = new Bundle();
                bdl.putSerializable( "TCustomBaZiInfo", m_cusInfo );
                intent.putExtras( bdl );
                startActivityForResult( intent, Ret_SetYong );
                break;
            case 6:
                if( m_chkSoft.ChkNumA() && m_chkSoft.ChkNumB() && m_chkSoft.ChkNumC() ) {
                    intent = new Intent(this, FanTuiDlg.class );
                    intent.putExtra("BaZi_Style", 0);
                    intent.putExtra("ganzhi", m_ganZhi);
                    intent.putExtra("sex", g_data.ming.sex);
                    startActivityForResult(intent, Ret_FanTui);
                }else{
                    Toast.makeText(this, "请先注册！", Toast.LENGTH_SHORT).show();
                }
                break;
            case 7:
                intent = new Intent(this, SoftRegDlg.class );
                intent.putExtra("reg", m_regFlag);
                startActivityForResult( intent, Ret_RegOk );
                break;
            case 8:
                intent = new Intent( this, SoftHelpDlg.class );
                startActivity( intent );
                break;
            case 9:
                if( m_chkSoft.ChkNumA() && m_chkSoft.ChkNumB() && m_chkSoft.ChkNumC() ){
                    // Fills g_searchExt from the current chart before the search screen opens.
                    // Picking a result returns Ret_Pai, which recalculates the chart from g_data.
                    this.BtnSearchBaZiClick();
                    intent = new Intent( this, SearchBaZiDlg.class );
                    startActivityForResult( intent, Ret_Pai );
                } else {
                    Toast.makeText(this, "请先注册！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

	/**
	 * Returns the text of PingYu.txt in app-private storage, read as UTF-8 with "\n" added after
	 * every line, the last one included. It returns an empty string if the file is missing or the
	 * encoding cannot be set up. A read error stops the loop and keeps whatever was read so far.
	 */
	public String ReadRemarkFile(){
        FileInputStream fin = null;
        String sPath = getFilesDir().getAbsolutePath() + "/PingYu.txt";

        String val = "";
        try {
            fin = new FileInputStream( sPath );
        } catch (FileNotFoundException e) {
            return val;
        }

        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(fin, "UTF-8");
        } catch (Exception e1) {
            return val;
        }

        BufferedReader reader = new BufferedReader( inputStreamReader );
        String  tempString = null;
        while( true ){
            try {
                tempString = reader.readLine();
            } catch (IOException e) {
                break;
            }

            if( tempString != null ){
                val += tempString + "\n";
            }

            if( tempString == null ){
                break;
            }
        }
        try {
            reader.close();
        } catch (IOException e) {
        }

		return val;
	}

    /**
     * Saves g_data as a new record along with the current remark text. An empty remark file gets a
     * default prompt so the saved remark is never blank. AddData returns -1 on failure, and
     * g_sInfo then holds the reason.
     */
    private void SaveRecord(){
        String sRemarkText = ReadRemarkFile();
        if( sRemarkText.length() == 0 ){
            sRemarkText = "写上自己的评语：";
        }

        g_data.sRemark = sRemarkText;
        g_data.sRemarkName = "n";

        int id = g_record.AddData(g_data);

        if (id == -1) {
            Toast.makeText(this, g_record.g_sInfo, Toast.LENGTH_SHORT).show();
        } else {
            // After success, the chart counts as saved, so menu action 2 refuses to save it again.
            // The new id is also added to g_dataId and becomes the last id.
            m_mark.id = id;
            m_mark.isOld = 1;

            Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();

            g_dataId.add(id);

            m_iLastId = id;
        }
    }

    /**
     * Prepares g_searchExt for the search dialog. With a chart on screen, bInfo is set and the
     * name, sex and four pillars are written into rel.cBaZi as a comparison string. Without a
     * chart, both are cleared.
     */
    private void BtnSearchBaZiClick() {
        TMlInfo ming = new TMlInfo();
        TBaZiInfo info = new TBaZiInfo();

        if( this.m_panFlag ) {
			g_searchExt.bInfo = true;

            this.m_baZi.GetBaZiFullInfo( g_searchExt.ming, g_searchExt.info, null, null, null );
            ming = g_searchExt.ming;
            info = g_searchExt.info;

            String sBaZi = String.format("对照八字：%s，", String.valueOf(ming.name).trim());

            sBaZi += ming.sex ? "乾造，" : "坤造，";
            // Each pillar value gives its stem by modulo 10 and its branch by modulo 12. For
            // example, 0 gives TianGan[0] and DiZhi[0], and 13 gives TianGan[3] and DiZhi[1].
            sBaZi += String.format("%s%s年  ", Global.TianGan[info.Gz[0]%10], Global.DiZhi[info.Gz[0]%12]);
            sBaZi += String.format("%s%s月  ", Global.TianGan[info.Gz[1]%10], Global.DiZhi[info.Gz[1]%12]);
            sBaZi += String.format("%s%s日  ", Global.TianGan[info.Gz[2]%10], Global.DiZhi[info.Gz[2]%12]);
            sBaZi += String.format("%s%s时", Global.TianGan[info.Gz[3]%10], Global.DiZhi[info.Gz[3]%12]);

            g_searchExt.rel.cBaZi = sBaZi;

        }
        else{
			g_searchExt.bInfo = false;
            g_searchExt.rel.cBaZi = "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        boolean ret;
        int iItem;
        Intent intent;
        short[] iDate;

        switch (resultCode) {
            case Ret_CloseActivity:
                finish();
                break;
            case Ret_ExitApp:
                finish();
                break;
            case Ret_ClearFile:
                finish();
                break;

            // Only a successful registration changes the title; m_regFlag itself follows whatever
            // the dialog returned.
            case Ret_RegOk:
                m_regFlag = data.getBooleanExtra("reg", false);
                if( m_regFlag ){
                    setTitle( "玄奥八字7.6" );
                }

                break;

            // Settings may have changed the text size, tool row or side padding. Calling
            // UiSetTextSize before ImgLayoutInit lets the rebuilt buttons pick up the new
            // m_iTextSize.
            case Ret_Set_Ok:
                UiSetTextSize();
                ImgLayoutInit();
                m_view.invalidate();
                break;

            case Ret_AutoDec:
                m_decSel = data.getIntExtra("decSel", 2);
                break;

            case Ret_InYear:

                m_wnl.UpdateYearJieQi(m_view.m_inDate[0]);

                m_view.invalidate();

                break;

            case Ret_Select_Class:

            	// Saving happens here, after the user has picked a class in SelectClassDlg,
            	// because the class name becomes part of the stored record.
            	g_data.sClass = data.getStringExtra("Select_Class_Name");

                SaveRecord();

                break;

            // Applies the choices from ShowControlDlg. A non-zero iChangeHour shifts the birth
            // time by that many steps and recalculates the chart.
            case Ret_ShowControl:
                this.Set_ShowControl( g_showControl );

                if (g_showControl.iChangeHour != 0) {
                        this.Calc_DateStep(g_showControl.iChangeHour);
                }

                m_view.invalidate();
                break;
            case Ret_ToolsDlg_Primary:
                iItem = data.getIntExtra("iToolsDlg_Item", 0);
                Spn_Primary_Click( iItem );
                break;
            case Ret_ToolsDlg_LiuNian:
                iItem = data.getIntExtra("iToolsDlg_Item", 0);
                Spn_LiuNian_Click( iItem );
                break;

        }

        // Result codes Ret_Cus_Menu_One + 1 .. + 10 trigger the matching options menu item
        if( resultCode < Ret_Cus_Menu_One + 11 && resultCode > Ret_Cus_Menu_One ) {
            MyOptionsMenu( resultCode - Ret_Cus_Menu_One );
        } else {
            switch( resultCode ) {
                case Ret_Pai:
                    m_view.m_iImgStyle = 0;

                    // Unregistered copies always calculate with the year 1999
                    if( m_chkSoft.ChkNumA() == false || m_chkSoft.ChkNumB() == false || m_chkSoft.ChkNumC() == false ){
                        g_data.ming.date[0] = (short) 1999;
                    }

                    m_panFlag = false;

                    // Run calculates the chart from g_data.ming. On failure, m_errMsg holds the
                    // reason and m_panFlag stays false.
                    ret = m_baZi.Run(g_data.ming);
                    if( false == ret ){
                        Toast.makeText(this, m_baZi.m_errMsg, Toast.LENGTH_LONG ).show();
                    }else{
                        m_panFlag = true;

                        RunOk_Init();

                        // A freshly calculated chart counts as unsaved, and its remark file is
                        // reset to the prompt text so a later save starts from it.
                        m_mark.isOld = 0;
                        m_mark.id = -1;

                        WriteRemarkFile("写上你的评语：" );
                    }

                    break;
                case Ret_PaiData:

                    m_mark.id = data.getIntExtra("selId", 0);

                    // ReadData fills g_data from the record with the returned id. Only on success
                    // is the chart calculated and the id remembered as the last one.
                    ret = g_record.ReadData(m_mark.id, this.g_data);
                    if( ret ) {
                        PaiData();
                        m_iLastId = m_mark.id;
                    }else{
                        Toast.makeText(this, g_record.g_sInfo, Toast.LENGTH_LONG).show();
                        m_panFlag = false;
                    }

                    break;
                case Ret_SetYong:

                    // After the settings change, the explanation text and the daily-fortune
                    // calculator are rebuilt the same way RunOk_Init does it.
                    m_cusInfo = (TCustomBaZiInfo) data.getSerializableExtra("TCustomBaZiInfo");
                    m_baZi.SetYong(this.m_cusInfo);
                    m_txtShow.setText( m_baZi.m_decStr );

                    m_baZi.GetLiuRiParam(m_liuRi);

                    m_cal.Create(m_liuRi);
                    m_baZi.InitLiuRi();
                    m_cal.g_Year = m_baZi.m_liuDate.year;
                    m_cal.g_Month = m_baZi.m_liuDate.month;

                    m_view.m_iImgStyle = 0;
                    m_view.invalidate();
                    break;

                case Ret_FanTui:

                    // The reverse lookup returns five date fields and a sex. The calendar flags
                    // and place are reset to defaults (province and city 0, longitude 120,
                    // latitude 30). InputDlg then opens for confirmation, and it comes back
                    // through Ret_Pai.
                    iDate = data.getShortArrayExtra("date");
                    g_data.ming.sex = data.getBooleanExtra("sex", true);

                    for(int i = 0; i < 5; i++)
                        g_data.ming.date[i] = iDate[i];

					g_data.ming.nlorgl = false;
					g_data.ming.nlrun = false;

                    g_data.ming.sheng = 0;
                    g_data.ming.shi = 0;
                    g_data.ming.jingdu = 120f;
                    g_data.ming.weidu = 30f;

                    intent = new Intent(this, InputDlg.class);
                    startActivityForResult( intent, Ret_Pai );

                    break;
            }
        }
    }

    /**
     * Shared setup after every successful Run. It shows the explanation, stores the four pillars
     * in m_ganZhi, resets the age spinner and the fortune data, sets the pillars as the title and
     * redraws the picture.
     */
    private void RunOk_Init()
    {
        m_baZi.SetExplainText(m_txtShow);

        m_baZi.LetGanZhi(m_ganZhi);

        m_SpnAge.setSelection(0);
        // With the counter back at 0, the spinner listener ignores the next selection event it
        // receives.
        m_iClickLiu = 0;
        m_baZi.InitXingYun();

        // The fortune calculator is recreated from the new chart. The year and month are read from
        // m_liuDate only after InitLiuRi has run.
        m_baZi.GetLiuRiParam(m_liuRi);
        m_cal.Create(m_liuRi);
        m_baZi.InitLiuRi();
        m_cal.g_Year = m_baZi.m_liuDate.year;
        m_cal.g_Month = m_baZi.m_liuDate.month;

        setTitle( m_baZi.GetSiZhu() );

        m_view.invalidate();
    }

    /**
     * Moves the birth time by iStep through Change_BirthDate and recalculates the chart like a new
     * entry. Only the date fields and calendar flags are copied back, so the name, sex and place
     * in g_data are kept. It does nothing while no chart is on screen.
     */
    private void Calc_DateStep( int iStep )
    {
        TMlInfo ming = new TMlInfo();
        boolean ret;
        short i;

        if( this.m_panFlag == false ) return;

        m_baZi.Change_BirthDate( ming, iStep );

        g_data.ming.nlorgl = ming.nlorgl;
        g_data.ming.nlrun = ming.nlrun;
        for(i = 0; i < 5; i++){
            g_data.ming.date[i] = ming.date[i];
        }

        m_view.m_iImgStyle = 0;

        if( m_chkSoft.ChkNumA() == false || m_chkSoft.ChkNumB() == false || m_chkSoft.ChkNumC() == false ){
            g_data.ming.date[0] = (short) 1999;
        }

        m_panFlag = false;

        ret = m_baZi.Run(g_data.ming);
        if( false == ret ){
            Toast.makeText(this, m_baZi.m_errMsg, Toast.LENGTH_LONG ).show();
            return;
        }

        m_panFlag = true;

        RunOk_Init();

        m_mark.isOld = 0;
        m_mark.id = -1;
        WriteRemarkFile( "写上你的评语：" );
    }

    /**
     * Overwrites PingYu.txt in app-private storage with the text encoded in the platform default
     * charset. It returns true only if writing and closing succeeded.
     */
    private boolean WriteRemarkFile( String sText ){
        String sPath = getFilesDir().getAbsolutePath() + "/PingYu.txt";
        FileOutputStream fout = null;
        boolean bRet = false;

        try {
            fout = new FileOutputStream(sPath);
            fout.write(sText.getBytes());
            fout.flush();
            fout.close();
            bRet = true;
        } catch (IOException e) {
            return bRet;
        }

        return bRet;
    }

    /**
     * Shows a record just loaded into g_data. It is marked as saved, and its remark is written to
     * the remark file so a later ReadRemarkFile returns it. The chart is then calculated with the
     * same 1999 rule for unregistered copies.
     */
    private void PaiData() {
        m_mark.isOld = 1;
        WriteRemarkFile( g_data.sRemark );

        if( m_chkSoft.ChkNumA()==false || m_chkSoft.ChkNumB()==false || m_chkSoft.ChkNumC()==false ){
            g_data.ming.date[0] = (short) 1999;
        }
        m_view.m_iImgStyle = 0;

        m_panFlag = false;
        boolean ret = m_baZi.Run(g_data.ming);
        if( false == ret ){
            Toast.makeText(this, m_baZi.m_errMsg, Toast.LENGTH_LONG ).show();
            return;
        }

        m_panFlag = true;

        RunOk_Init();
    }

    /**
     * Counts selection events from the age spinner. Events are ignored while it is 0, and
     * RunOk_Init resets it.
     */
    private int m_iClickLiu = 0;

    /**
     * Builds 112 entries: index 0 is the prompt, index 1 the overall analysis, and indexes 2 to
     * 111 ages 1 to 110. The adapter uses the current m_iTextSize, so this must run after that
     * size is set.
     */
    private void SpnLiuNianAge_Init(){
        String[] arr = new String[112];
        arr[0] = "点击查看分析";
        arr[1] = "八字综合分析";

        for(int i = 1; i <= 110; i++)
            arr[1+i] = String.format("%d岁运", i);

        MySpinnerAdapter adapter = new MySpinnerAdapter( this, android.R.layout.simple_spinner_item, arr);
        adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

        adapter.g_iTextSize = m_iTextSize;
        adapter.g_iColor = Color.BLUE;

        m_SpnAge.setAdapter(adapter);
        m_SpnAge.setSelection(0);
    }

    /**
     * Text size in sp applied to buttons, text and spinner, set by UiSetTextSize.
     */
    private int m_iTextSize = 0;
    /**
     * Default text-view size in pixels captured in onCreate, or -1 before then.
     */
    private float m_defTextSize = -1;
    private void UiSetTextSize(){
        SharedPreferences config = getSharedPreferences("xa_bazi", MODE_PRIVATE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float scaleDensity = dm.scaledDensity;

        m_iTextSize = 0;
        // A stored size of 0 means "use the default", converted from pixels to sp and rounded. For
        // example, 44 px at a scaled density of 3.0 gives 14.67 + 0.5, truncated to 15.
        int iSize = config.getInt("UiTextSize", 0);
        if( 0 == iSize ){
            iSize = (int) (m_defTextSize / scaleDensity + 0.5f);
        }

        m_iTextSize = iSize;

        // setTextSize(float) on a TextView uses sp units.
        m_btoPan.setTextSize( iSize );
        m_btoExplain.setTextSize( iSize );
        m_btoCopy.setTextSize( iSize );
        m_txtShow.setTextSize( iSize );

        SpnLiuNianAge_Init();

        // The tool row is only looked up once the image layout is installed (g_iUiStyle 1). During
        // the first call from onCreate the row is still null, so it is skipped.
        if( g_iUiStyle == 1 ) m_layTools.setVisibility(ReadSet_Tools() ? View.VISIBLE : View.GONE);
    }

	/**
	 * Always returns false. The running-task query only feeds a log line with the top activity's
	 * class name.
	 */
	private boolean isNeedRestart() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
        if (!taskInfoList.isEmpty()) {
            ComponentName topActivityInfo = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)  ? taskInfoList.get(0).topActivity : null;
            Log.e("栈顶", topActivityInfo.getClassName());
        }
        return false;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * Closes the database and persists the chart colour and the current birth address. MyInit
     * reads these keys again on the next start. commit writes synchronously, so the values are
     * stored before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        g_record.CloseBase();
        m_panFlag = false;
        m_view.m_iImgStyle =-1;

        g_lstSearch.clear();

        SharedPreferences config = getSharedPreferences("xa_bazi", MODE_PRIVATE);
        SharedPreferences.Editor myedit = config.edit();
        myedit.putInt("BaZi1_Color", m_baZi.m_iColor);

        myedit.putString("addr_name", String.valueOf(g_data.ming.diname).trim());
        myedit.putInt("addr_province", g_data.ming.sheng);
        myedit.putInt("addr_city", g_data.ming.shi);
        myedit.putFloat("addr_long", g_data.ming.jingdu);
        myedit.putFloat("addr_lat", g_data.ming.weidu);

        myedit.commit();
    }

	@Override
	public void onClick(View v) {

        // The chart button just rebuilds the image layout.
        if(v == m_btoPan) ImgLayoutInit();

        if( v == m_btoExplain ){
			if( m_panFlag ){
				Intent intent = new Intent(this, MingDecDlg.class );
                intent.putExtra("decSel", m_decSel);
                startActivityForResult(intent, Ret_AutoDec);
			}else{
				Toast.makeText(this, "请先排一个正确的八字盘！", Toast.LENGTH_SHORT).show();
			}
		}

		if( v == m_btoCopy ){
            // This is the legacy android.text.ClipboardManager, and setText replaces the clipboard
            // with plain text.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText( m_txtShow.getText().toString() );

			Toast.makeText(this, "复制完成！", Toast.LENGTH_LONG).show();
		}
	}
	
	private long mExitTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back exits only on a second press within 3000 ms. mExitTime starts at 0, so the
			// first press always just shows the hint and records the time.
			if (keyCode == KeyEvent.KEYCODE_BACK) {   
			    if (System.currentTimeMillis() - mExitTime > 3000) {   
			        Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();   
			        mExitTime = System.currentTimeMillis();   
			    } else {
					finish();
			    }   
			    return true;   
			}
			return super.onKeyDown(keyCode, event);
	}
	/**
	 * The tool row is shown unless the "bTools" preference has been turned off.
	 */
	private boolean ReadSet_Tools(){
        SharedPreferences config = getSharedPreferences("xa_bazi", MODE_PRIVATE);
		return config.getBoolean("bTools", true);
	}

    /**
     * Keeps the layout's own top and bottom padding and takes the left and right padding from
     * preferences (0 by default), then lets the picture view recompute its window.
     */
    private void ReSetLayoutMain(){
        SharedPreferences config = getSharedPreferences("xa_bazi", MODE_PRIVATE);
        RelativeLayout myLayout = (RelativeLayout)findViewById(R.id.RelLayoutMain);
        int dTop = myLayout.getPaddingTop();
        int dBottom = myLayout.getPaddingBottom();
        int dLeft = config.getInt("iWindowLeft", 0);
        int dRight = config.getInt("iWindowRight", 0);
        myLayout.setPadding( dLeft, dTop, dRight, dBottom );
        m_view.ReSetWindow();
    }

    /**
     * Installs the image layout and re-finds every view in it. Each call replaces the previous
     * content view, so views and listeners are created again. The picture view starts at 80% of
     * the screen height; a 2400 px screen gives 1920 px. ReSetImgHeight can change it later.
     */
    private void ImgLayoutInit()
    {
        setContentView(R.layout.imglayout);
        g_iUiStyle = 1;

        m_view = (BaZiPicture) findViewById(R.id.ImgBaZi);
        m_view.Init( this );

        m_view.getLayoutParams().height = (int) (g_scrHei * 0.8f);

        ReSetLayoutMain();

        m_layTools = (LinearLayout) findViewById(R.id.LinearTools);
        m_layTools.setVisibility(ReadSet_Tools() ? View.VISIBLE : View.GONE);

        BtoPrimary = (Button) findViewById(R.id.Bto_Primary);
        BtoLiuNian = (Button) findViewById(R.id.Bto_LiuNian);
        BtoControl = (Button) findViewById(R.id.Bto_Control);

        BtoPrimary.setTextSize( m_iTextSize );
        BtoLiuNian.setTextSize( m_iTextSize );
        BtoControl.setTextSize( m_iTextSize );

        BtoControl.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if( m_panFlag == false || null == m_baZi ){
                    Toast.makeText(main.this, "请先点“新建”排一个正确的八字盘才能进行屏幕显示控制！", Toast.LENGTH_LONG).show();
                    return;
                }

                // Fills g_showControl with the current display state before the dialog opens. The
                // dialog edits that shared object, and Ret_ShowControl applies it.
                Get_ShowControl(g_showControl);
                Intent intent = new Intent(main.this, ShowControlDlg.class);
                startActivityForResult(intent, Ret_ShowControl);

            }
        });

        BtoPrimary.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v) {
                if( m_panFlag == false || null == m_baZi ){
                    Toast.makeText(main.this, "请先点“新建”排一个正确的八字盘才能查看分析！", Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent;

                if( v == BtoPrimary ) {
                    intent = new Intent( main.this, ToolsDlgDlg.class );
                    // iTools_Class 0 selects the primary tool list. The chosen item comes back as
                    // iToolsDlg_Item in Ret_ToolsDlg_Primary.
                    intent.putExtra("iTools_Class", 0);
                    startActivityForResult( intent, Ret_ToolsDlg_Primary );
                }
            }
        });

        BtoLiuNian.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                if( m_panFlag == false || null == m_baZi ){
                    Toast.makeText(main.this, "请先点“新建”排一个正确的八字盘才能查看分析！", Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent;

                if( v == BtoLiuNian ) {
                    intent = new Intent( main.this, ToolsDlgDlg.class );
                    // iTools_Class 1 selects the yearly-fortune list. The chosen item comes back
                    // as an age in Ret_ToolsDlg_LiuNian.
                    intent.putExtra("iTools_Class", 1);
                    startActivityForResult( intent, Ret_ToolsDlg_LiuNian );
                }
            }
        });
    }

    /**
     * Handles tool items 1 to 7; anything else returns without effect. Items 1 to 6 build analysis
     * text and show it in ShowTextDlg. Items 3, 4 and 6 force plain text, and the others follow
     * Get_UseHtml. Item 7 opens the analysis dialog instead of a text view.
     */
    private void Spn_Primary_Click( int iPos ){
        boolean bUseHtml = m_baZi.Get_UseHtml();
        String sInfo = "";
        Intent intent;

        if( null == m_baZi ) return;
        if( iPos <= 0 || iPos > 7 ) return;

        if( m_panFlag == false ){
            Toast.makeText(this, "请先点 新建 输入生日排八字盘！", Toast.LENGTH_LONG).show();
            return;
        }

        switch( iPos ) {
            case 1: sInfo = m_baZi.P_MingJu(); break;
            case 2: sInfo = m_baZi.P_BzZhong(); break;
            case 3: sInfo = m_baZi.Duan_GuanSha(); bUseHtml = false; break;
            case 4: sInfo = m_baZi.Get_ShenSha(); bUseHtml = false; break;
            case 5: sInfo = m_baZi.P2_XuanZe(); break;
            case 6: sInfo = m_baZi.Show_YunBefore(); bUseHtml = false; break;
            case 7:
                intent = new Intent(this, MingDecDlg.class );
                intent.putExtra("decSel", m_decSel);
                startActivityForResult( intent, Ret_AutoDec );
                break;
        }

        if( iPos <= 6 ) {
            intent = new Intent(main.this, ShowTextDlg.class);
            intent.putExtra("Show_Text", sInfo);
            intent.putExtra("Is_Html", bUseHtml);
            startActivity(intent);
        }
    }

    /**
     * Shows the fortune analysis for the given age as plain text. It does nothing while no chart
     * is loaded.
     */
    private void Spn_LiuNian_Click( int iAge ){
        if( m_panFlag == false || null == m_baZi ){
            return;
        }

        String sInfo = m_baZi.P3_YunQi_Age(iAge );

        Intent intent = new Intent(this, ShowTextDlg.class);
        intent.putExtra("Show_Text", sInfo );
        intent.putExtra("Is_Html", false );
        startActivity(intent);
    }

    /**
     * Opens the system share sheet for a PNG file. From API 24 on, the file is exposed through the
     * app's FileProvider authority with read permission granted. Older versions use a plain file
     * Uri.
     */
    private void ShareScreenShot( String sPath ){
        Intent shareIntent = new Intent();
        Uri imageUri;

        shareIntent.setAction(Intent.ACTION_SEND);
        if (android.os.Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N) {
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageUri = FileProvider.getUriForFile(this,"me.MelteNex.BaZi.fileProvider", new File( sPath ));
        } else {
            imageUri = Uri.fromFile(new File( sPath ));
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "分享"));
    }

    /**
     * Chain of screenshot, save and share. It stops quietly if the capture is null or the save
     * fails. SaveScreenShot returns the file path through sText.
     */
    private void Button_Share_Click(){
        Bitmap bitmap;
        boolean ret;
        StringBuffer sText = new StringBuffer();

        bitmap = this.GetScreenShot();
        if( null == bitmap ) return;

        ret = SaveScreenShot( bitmap, sText );
        if( ret == false ) return;

        this.ShareScreenShot( sText.toString() );
    }

    /**
     * Captures the whole window through the view drawing cache. The cached image is copied with
     * createBitmap before the cache is disabled and destroyed.
     */
    private Bitmap GetScreenShot(){
        View dView = getWindow().getDecorView().getRootView();

        dView.setDrawingCacheEnabled(true);

        dView.buildDrawingCache();

        Bitmap	cacheBmp = dView.getDrawingCache();

        Bitmap	rawBmp = Bitmap.createBitmap(cacheBmp, 0, 0, dView.getWidth(), dView.getHeight());

        dView.setDrawingCacheEnabled(false);
        dView.destroyDrawingCache();

        return rawBmp;
    }

    /**
     * Writes the bitmap to a fixed-name PNG in a "screen" folder under app-private storage, so
     * each call overwrites the previous shot. The full path is returned in sText, which is cleared
     * first. For PNG, the quality argument 80 has no effect because the format is lossless.
     */
    private boolean SaveScreenShot( Bitmap bmp, StringBuffer sText ){
        sText.setLength(0);

        sText.append(getFilesDir().getAbsolutePath());

        sText.append("/screen");

        File f = new File( sText.toString() );
        boolean ret;
        if (!f.exists()) {
            ret = f.mkdir();
            if( ret == false ) return false;
        }

        sText.append("/");
        sText.append("玄奥八字");
        sText.append(".png");

        FileOutputStream out;
        boolean bSaveOk = false;

        try {
            out = new FileOutputStream( sText.toString() );
        } catch (FileNotFoundException e1) {
            return bSaveOk;
        }

        if( bmp.compress(Bitmap.CompressFormat.PNG, 80, out) ) {
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                return bSaveOk;
            }

            bSaveOk = true;
        }

        return bSaveOk;
    }

	/**
	 * Sizes the shared picture view to the height the chart engine reports and asks for a new
	 * layout pass. Callers need m_view and m_baZi set.
	 */
	public static void ReSetImgHeight(){
        m_view.getLayoutParams().height = m_baZi.GetShowHeight();

        m_view.requestLayout();
    }

    /**
     * Returns true if storage write access is already granted. Otherwise it starts the request
     * with code 1314, which onRequestPermissionsResult matches.
     */
    private boolean ChkStoragPermission(){
        int permission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
        if( permission != PackageManager.PERMISSION_GRANTED){
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(this, permissions, 1314);

            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = false;
        if (requestCode == 1314) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
            if (!granted) {
                Toast.makeText(this, "只有开启了存储权限，才能把案例保存在手机上！", Toast.LENGTH_LONG).show();
            } else{
                // The app closes after a grant so that MyInit, on the next launch, can create the
                // storage folders and open the database there.
                Toast.makeText(this, "已经开启存储权限，请重启软件！", Toast.LENGTH_LONG).show();

                finish();
            }
        }
    }

    /**
     * Copies the current display state into the control object, narrowing each value to a byte.
     * iChangeHour is set to 0, so the time only shifts if the dialog sets a step.
     */
    private void Get_ShowControl( TShowControl myCtrl ){
        myCtrl.iImgStyle = (byte) m_view.m_iImgStyle;
        myCtrl.iLock = (byte) (m_view.Get_Lock() ? 1 : 0);
        myCtrl.iStyle = (byte)m_baZi.GetBaZiPaiFa();
        myCtrl.iColor = (byte)m_baZi.m_iColor;
        myCtrl.iPanel = (byte) m_view.m_iPic;
        myCtrl.iChangeHour = 0;
    }

    /**
     * Applies the dialog's choices. Colour and panel are taken modulo 7, so a value of 9 becomes
     * 2. iImgStyle is not applied back.
     */
    private void Set_ShowControl( TShowControl myCtrl ){
        m_view.Set_Lock( myCtrl.iLock == 1 );

        m_baZi.SetBaZiPaiFa( myCtrl.iStyle );
        m_baZi.m_iColor = myCtrl.iColor % 7;

        m_view.m_iPic = myCtrl.iPanel % 7;

    }

    /**
     * The id of the record on screen, or -1 for an unsaved new chart.
     */
    public static int GetMingId() {
		return m_mark.id;
	}

	/**
	 * The id of the record most recently saved or loaded, or -1 if there has been none since
	 * startup.
	 */
	public static int GetLastId() {
		return m_iLastId;
	}
}
