/*
 * Lets the user choose the app background colour, either from a preset list or with red/green/blue
 * sliders, and previews it in txtColor. A checkbox marks that a background image is used and
 * disables all colour controls while checked. The starting colour and image flag come from the
 * launching intent's "iBkColor" and "iBkColorImg" extras. OK writes the slider colour and flag
 * back into that intent and returns it with main.Ret_Set_BkColor. Slider callbacks keep m_iColor
 * in step with each channel change.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class BkColorDlg extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    private Spinner SpnColor;
    private Button BtoOk,BtoCancel;
    private Button BtoDef;
    private TextView txtColor;
    private SeekBar seekRed, seekGreen, seekBlue;
    private int m_iColor;
    private CheckBox ChkImg;
    /**
     * Preset colours are index-aligned with colorName, which has one extra last entry for a custom
     * colour that has no preset.
     */
    final int colorArr[]={Color.rgb(0xc0,0xc0,0xc0),Color.BLACK,Color.BLUE,Color.CYAN,		//背景色
            Color.DKGRAY,Color.GRAY,Color.GREEN,Color.LTGRAY,Color.MAGENTA,Color.RED,
            Color.WHITE,Color.YELLOW };
    final String colorName[]={"老版背景色","黑色","蓝色","青绿色","灰黑色","灰色","绿色",
            "浅灰色","红紫色","红色","白色","黄色","自定义颜色"};
    /**
     * Zero means no saved UI text size, so widgets keep their layout sizes.
     */
    private int m_iTextSize=0;
    /**
     * Counts spinner selection events, so SelColor can ignore the one caused by initialisation.
     */
    private int m_iSelColor=0;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bkcolor);
        m_iColor=Color.rgb(0x80,0x80,0x80);
        SpnColor = (Spinner) findViewById(R.id.SpnConstColor);

        BtoOk = (Button) findViewById(R.id.BtoColorOk);
        BtoOk.setOnClickListener(this);
        BtoCancel = (Button) findViewById(R.id.BtoColorClose);
        BtoCancel.setOnClickListener(this);
        BtoDef = (Button) findViewById(R.id.BtoColorDef);
        BtoDef.setOnClickListener(this);

        seekRed = (SeekBar) findViewById(R.id.seekBarRed);
        seekRed.setOnSeekBarChangeListener(this);
        seekGreen = (SeekBar) findViewById(R.id.seekBarGreen);
        seekGreen.setOnSeekBarChangeListener(this);
        seekBlue = (SeekBar) findViewById(R.id.seekBarBlue);
        seekBlue.setOnSeekBarChangeListener(this);

        txtColor = (TextView) findViewById(R.id.TextViewColor);
        ChkImg=(CheckBox) findViewById(R.id.ChkBkImg);
        // Must run after the buttons, txtColor and ChkImg are looked up, because it resizes their
        // text.
        UiSetTextSize();
        String[] m = new String[colorName.length];
        for (int i = 0; i < colorName.length; i++)
        {
            m[i] = colorName[i];
        }
        MySpinnerAdapter aa = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, m);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        aa.g_iTextSize=m_iTextSize;
        SpnColor.setAdapter(aa);
        // Each channel is unpacked into its slider: 0x336699 gives red 0x33, green 0x66 and blue
        // 0x99.
        int bkColor= getIntent().getIntExtra("iBkColor",Global.BkColor_Def);
        seekRed.setProgress((bkColor>>16)&0xff);
        seekGreen.setProgress((bkColor>>8)&0xff);
        seekBlue.setProgress(bkColor&0xff);
        // A channel equal to its slider's start fires no change, so the preview is set here.
        m_iColor=0xff000000|bkColor;
        txtColor.setBackgroundColor(m_iColor);
        // A colour not in colorArr selects the final "custom" entry.
        SpnColor.setSelection(SelectColorItem(bkColor));

        bkColor=getIntent().getIntExtra("iBkColorImg",0);
        // Any non-zero extra counts as using an image.
        ChkImg.setChecked(bkColor!=0);
        EnabledColor(!ChkImg.isChecked());
        ChkImg.setOnClickListener(new View.OnClickListener()
        {
           @Override
            public void onClick(View v)
           {
                EnabledColor(!ChkImg.isChecked() );
           }
        });

        SpnColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id)
                {
                    m_iSelColor+=1;
                    SelColor(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            }

        );
    }
    /**
     * Matches the full int, alpha included, against the presets and returns the first equal index.
     * Otherwise it returns the custom index, colorName.length - 1 (12).
     */
    private int SelectColorItem(int itag)
    {
        for(int x=0;x<colorArr.length;++x)
        {
            if(itag==colorArr[x])
            {
                return x;
            }
        }
        return colorName.length-1;
    }

    private void EnabledColor(boolean bEnable)
    {
        SpnColor.setEnabled(bEnable);
        seekRed.setEnabled(bEnable);
        seekGreen.setEnabled(bEnable);
        seekBlue.setEnabled(bEnable);

    }

    /**
     * Choosing a preset moves the sliders, and their change callbacks then update m_iColor's
     * channels and the preview.
     */
    private void SelColor(int iItem)
    {
        if(iItem>=0)
        {
            // Choosing "custom" leaves the sliders and the current colour unchanged.
            if(iItem==colorName.length-1)
                return;
            // the first selection event comes from initialising the spinner
            if(m_iSelColor<=1) return;
            m_iColor=colorArr[iItem];

            seekRed.setProgress((m_iColor>>16)&0xff);
            seekGreen.setProgress((m_iColor>>8)&0xff);
            seekBlue.setProgress(m_iColor&0xff);
        }

    }
    @Override
    public void onClick(View v)
    {
        // Cancel sets no result, so the caller gets no colour back.
        if(v==this.BtoCancel)
            finish();
        if(v==this.BtoDef)
        {
            // Index 10 is the white preset in colorArr; the sliders are then set to
            // Global.BkColor_Def's channels.
            SpnColor.setSelection(10);
            m_iColor=Global.BkColor_Def;
            seekRed.setProgress((m_iColor>>16)&0xff);
            seekGreen.setProgress((m_iColor>>8)&0xff);
            seekBlue.setProgress(m_iColor&0xff);
        }
        if(v==BtoOk)
        {
            // Shifts bind tighter than |, so red 0x12, green 0x34, blue 0x56 give 0xFF123456.
            m_iColor = 0xFF000000|seekRed.getProgress() <<16 |
                    seekGreen.getProgress() <<8 |seekBlue.getProgress() ;
            Intent it=getIntent();
            it.putExtra("iBkColor", m_iColor);
            it.putExtra("iBkColorImg",ChkImg.isChecked()?1:0);
            // The caller must match result code main.Ret_Set_BkColor. The launching intent is returned, so its
            // other extras go back as well.
            setResult(main.Ret_Set_BkColor,it);
            finish();
        }
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        int colpos=0;
        int  colNum=0;
        // colNum keeps the other two channels and colpos places the new one; for the green slider
        // at 0x80 with m_iColor 0xFF102030: 0xFF102030 & 0xFF00FF = 0x100030, then | 0x8000 and
        // alpha give 0xFF108030.
        if (seekBar == seekRed)
        {
            colpos = 16;
            colNum=0xFFFF;
        }
        if (seekBar == seekGreen)
        {
            colpos = 8;
            colNum=0xFF00FF;
        }
        if (seekBar == seekBlue)
        {
            colpos = 0;
            colNum=0xFFFF00;
        }

        m_iColor=(0xff000000 | ((  m_iColor& colNum) | progress << colpos));

        txtColor.setBackgroundColor(m_iColor);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Applies the saved "UiTextSize" to this screen's buttons, labels and checkbox, and stores it
     * for the spinner adapter.
     */
    private void UiSetTextSize()
    {
        SharedPreferences uiColor = getSharedPreferences("xa_bazi", MODE_PRIVATE);
        int iTs = uiColor.getInt("UiTextSize", 0);
        m_iTextSize=0;
        if (iTs == 0)
        {
            return;
        }
        m_iTextSize = iTs;
        TextView txtRed = (TextView) findViewById(R.id.TextViewRed);
        TextView txtGreen = (TextView) findViewById(R.id.TextViewGreen);
        TextView txtBlue = (TextView) findViewById(R.id.TextViewBlue);

        float defSize = iTs;
        BtoDef.setTextSize(defSize);
        txtColor.setTextSize(defSize);
        txtRed.setTextSize(defSize);
        txtGreen.setTextSize(defSize);
        txtBlue.setTextSize(defSize);
        BtoOk.setTextSize(defSize);
        BtoCancel.setTextSize(defSize);
        ChkImg.setTextSize(defSize);
    }
}
