/*
 * A settings dialog loads display options from the "xa_bazi" shared preferences into checkboxes
 * and two pixel spinners, and writes them back only when OK is pressed. onCreate binds every view
 * first, then applies the stored UI text size, then fills the controls. That order matters:
 * UiSetTextSize needs the found views, and it sets m_iTextSize, which ComponentState passes to the
 * spinner adapters. Cancel finishes without saving, so any edits are discarded. ComponentState
 * reads the same keys that SaveSet writes, so renaming a key in one place means renaming it in the
 * other.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

public class ShowMoreDlg extends Activity implements View.OnClickListener {
    private Button BtoOk, BtoCancel;
    private CheckBox ChkPre, ChkNeutral, ChkGood, ChkBad;
    private CheckBox ChkZhu0, ChkZhu1, ChkZhu2;
    private CheckBox ChkYun0,ChkYun1;
    private Spinner SpnLeft,SpnRight;
    /**
     * Copied from the "UiTextSize" preference by UiSetTextSize, where 0 means no custom size was
     * stored; handed to both spinner adapters as g_iTextSize.
     */
    private int m_iTextSize;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showmore);
        ChkPre=findViewById(R.id.ChkPreSymbol);
        ChkNeutral=findViewById(R.id.ChkExplainNeutral);
        ChkGood=findViewById(R.id.ChkExplainGood);
        ChkBad=findViewById(R.id.ChkExplainBad);
        ChkZhu0=findViewById(R.id.ChkMoreZhu0);
        ChkZhu1=findViewById(R.id.ChkMoreZhu1);
        ChkZhu2=findViewById(R.id.ChkMoreZhu2);
        ChkYun0=findViewById(R.id.ChkMoreYun0);
        ChkYun1=findViewById(R.id.ChkMoreYun1);
        BtoOk=findViewById(R.id.BtoMoreOk);
        BtoOk.setOnClickListener(this);
        BtoCancel=findViewById(R.id.BtoMoreCancel);
        BtoCancel.setOnClickListener(this);
        SpnLeft=findViewById(R.id.SpnMoreLeft);
        SpnRight=findViewById(R.id.SpnMoreRight);
        // Must follow all findViewById calls because it sizes those views, and must precede
        // ComponentState, which reads m_iTextSize.
        UiSetTextSize();
        ComponentState();
    }

    private void ComponentState()
    {
        SharedPreferences sp = getSharedPreferences("xa_bazi", MODE_PRIVATE);
        // With no stored value, the symbol and explain boxes default to checked and the five
        // Zhu/Yun boxes default to unchecked.
        boolean bPreSymbol=sp.getBoolean("bPreSymbol",true);
        ChkPre.setChecked(bPreSymbol);
        boolean bExplainNeutral=sp.getBoolean("bExplainNeutral",true);
        ChkNeutral.setChecked(bExplainNeutral);
        boolean bExplainGood=sp.getBoolean("bExplainGood",true);
        ChkGood.setChecked(bExplainGood);
        boolean bExplainBad=sp.getBoolean("bExplainBad",true);
        ChkBad.setChecked(bExplainBad);
        boolean bZhuMoreZhi=sp.getBoolean("bZhuMoreZhi",false);
        ChkZhu0.setChecked(bZhuMoreZhi);
        boolean bZhuMoreDi=sp.getBoolean("bZhuMoreDi",false);
        ChkZhu1.setChecked(bZhuMoreDi);
        boolean bZhuMoreKong=sp.getBoolean("bZhuMoreKong",false);
        ChkZhu2.setChecked(bZhuMoreKong);
        boolean bYunMoreZhi=sp.getBoolean("bYunMoreZhi",false);
        ChkYun0.setChecked(bYunMoreZhi);
        boolean bYunMoreYin=sp.getBoolean("bYunMoreYin",false);
        ChkYun1.setChecked(bYunMoreYin);
        // The stored values are spinner positions. Item i reads "i像素", so the position equals the
        // pixel count; for example, a stored 20 selects "20像素".
        int iLeft=sp.getInt("iWindowLeft",0);
        int iRight=sp.getInt("iWindowRight",0);
        // 151 entries cover the values 0 through 150 inclusive.
        String[] sLeftPx = new String[151 ];
        String[] sRightPx = new String[151 ];
        for (int i = 0; i <= 150; i++) {
            sLeftPx[i] = String.format("%d像素", i);
            sRightPx[i] = String.format("%d像素", i);
        }
        MySpinnerAdapter adapterlayoutL = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, sLeftPx);
        adapterlayoutL.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Spinner item text follows the UI text size; this is 0 when none is stored.
        adapterlayoutL.g_iTextSize = m_iTextSize;
        SpnLeft.setAdapter(adapterlayoutL);
        MySpinnerAdapter adapterlayoutR = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, sRightPx);
        adapterlayoutR.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterlayoutR.g_iTextSize = m_iTextSize;
        SpnRight.setAdapter(adapterlayoutR);
        // Selections are applied after the adapters are attached, because before that the spinners
        // have no items to select.
        SpnLeft.setSelection(iLeft);
        SpnRight.setSelection(iRight);
    }

    private void SaveSet()
    {
        SharedPreferences sp = getSharedPreferences("xa_bazi", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("bPreSymbol",ChkPre.isChecked());
        ed.putBoolean("bExplainNeutral",ChkNeutral.isChecked());
        ed.putBoolean("bExplainGood",ChkGood.isChecked());//吉符标记
        ed.putBoolean("bExplainBad",ChkBad.isChecked());//凶符标记
        ed.putBoolean("bZhuMoreZhi",ChkZhu0.isChecked());
        ed.putBoolean("bZhuMoreDi",ChkZhu1.isChecked());
        ed.putBoolean("bZhuMoreKong",ChkZhu2.isChecked());//追加至空亡
        ed.putBoolean("bYunMoreZhi",ChkYun0.isChecked());
        ed.putBoolean("bYunMoreYin",ChkYun1.isChecked());
        // Stores the position, which is also the pixel count, because item i is labelled with i
        // pixels.
        ed.putInt("iWindowLeft",SpnLeft.getSelectedItemPosition());//左窗口宽
        ed.putInt("iWindowRight",SpnRight.getSelectedItemPosition());//右窗口宽
        // commit writes synchronously, so the values are stored before finish() returns control to
        // the caller.
        ed.commit();
    }

    @Override
    public void onClick(View v) {
        // The two checks are independent; a click can match only one button.
        if (v==BtoCancel) {
            finish();
        }
        if (v==BtoOk) {
            SaveSet();
            finish();
        }
    }

    /**
     * A stored size of 0 leaves the layout's sizes alone and keeps m_iTextSize at 0. Otherwise the
     * size goes to every label, checkbox and button here. The spinners get it through their
     * adapters instead.
     */
    private void UiSetTextSize()
    {
        SharedPreferences sp = getSharedPreferences("xa_bazi", MODE_PRIVATE);
        int iUITextSize = sp.getInt("UiTextSize", 0);
        m_iTextSize=0;
        if (iUITextSize == 0)
            return;
        m_iTextSize=iUITextSize;
        TextView txt =findViewById(R.id.TextExplainShow);
        txt.setTextSize(iUITextSize);
        txt =findViewById(R.id.TextMoreBaZi);
        txt.setTextSize(iUITextSize);
        txt =findViewById(R.id.TextMoreDaYun);
        txt.setTextSize(iUITextSize);
        txt =findViewById(R.id.TextMoreLeft);
        txt.setTextSize(iUITextSize);
        txt =findViewById(R.id.TextMoreRight);
        txt.setTextSize(iUITextSize);
        ChkPre.setTextSize(iUITextSize);
        ChkNeutral.setTextSize(iUITextSize);
        ChkGood.setTextSize(iUITextSize);
        ChkBad.setTextSize(iUITextSize);
        ChkZhu0.setTextSize(iUITextSize);
        ChkZhu1.setTextSize(iUITextSize);
        ChkZhu2.setTextSize(iUITextSize);
        ChkYun0.setTextSize(iUITextSize);
        ChkYun1.setTextSize(iUITextSize);
        BtoOk.setTextSize(iUITextSize);
        BtoCancel.setTextSize(iUITextSize);
    }
}
