/*
 * Shows text for one chosen year and month computed by the shared main.m_cal. onCreate fills
 * m_liuRi from main.m_baZi and builds 100 year labels that start at m_liuRi.iDate[0]. Calc passes
 * iDate[0] plus the year position, and the 1–12 month, to GetOutText. On success it shows
 * m_cal.m_strLink; on failure it shows a toast and leaves the output unchanged.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class RiYunDlg extends Activity implements View.OnClickListener {
    private Spinner SpnYear;
    private Spinner SpnMonth;
    private Button BtoCal, BtoClose;
    private TextView TxtOut;
    private TLiuRiInput m_liuRi = new TLiuRiInput();
    private MCalLiuRi m_cal;

    private int m_iTextSize = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.riyun);
        // Uses the same calculator object as main, so GetOutText works from that object's state
        // and leaves its result in m_strLink.
        m_cal = main.m_cal;
        SpnYear = (Spinner) findViewById(R.id.SpnRiYear);
        SpnMonth = (Spinner) findViewById(R.id.SpnRiMonth);
        BtoCal = (Button) findViewById(R.id.BtoMonthYun);
        BtoClose = (Button) findViewById(R.id.BtoRiClose);
        TxtOut = (TextView) findViewById(R.id.TxtRiOut);
        BtoCal.setOnClickListener(this);
        BtoClose.setOnClickListener(this);
        UiSetTextSize();
        // Must run before the year labels are built, because they start from m_liuRi.iDate[0].
        main.m_baZi.GetLiuRiParam(m_liuRi);
        Date myDate = new Date();
        int i;
        String sMonth[] = new String[12];
        for (i = 1; i <= 12; i++) sMonth[i - 1] = String.format("%d月", i);
        MySpinnerAdapter monthAdapt = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, sMonth);
        monthAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthAdapt.g_iTextSize = m_iTextSize;
        SpnMonth.setAdapter(monthAdapt);
        // Year labels skip year zero
        String sYear[] = new String[100];
        // Non-positive years are shifted down by one so that no label reads 0. With iDate[0] = -2
        // the labels are -3, -2, -1, 1, 2. Only the labels change; onClick still computes the year
        // as iDate[0] plus the position.
        for (i = 0; i < 100; i++) {
            int year = m_liuRi.iDate[0] + i;
            if (year <= 0) year--;
            sYear[i] = String.format("%d", year);
        }
        MySpinnerAdapter yearAdapt = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, sYear);
        yearAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearAdapt.g_iTextSize = m_iTextSize;
        SpnYear.setAdapter(yearAdapt);
        // Preselects the twentieth entry, iDate[0] + 19, so a start year of 1990 shows 2009.
        SpnYear.setSelection(19);
        // 设置默认的月份
        SpnMonth.setSelection(myDate.getMonth());
        TxtOut.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v == BtoClose) {
            finish();
            return;
        }
        if (v == BtoCal) {
            int iYear = m_liuRi.iDate[0];
            iYear += SpnYear.getSelectedItemPosition();
            // Turns the 0-based position into a month from 1 to 12.
            int iMonth = SpnMonth.getSelectedItemPosition() + 1;
            if (!m_cal.GetOutText(iYear, iMonth)) {
                Toast.makeText(this, "流日时间应当在出生日之后，并且岁数在150岁以内。", Toast.LENGTH_SHORT).show();
                return;
            }
            TxtOut.setText(m_cal.m_strLink);
        }
    }

    private void UiSetTextSize() {
        SharedPreferences sp = getSharedPreferences("xa_bazi", MODE_PRIVATE);
        m_iTextSize = 0;
        int iTextSize = sp.getInt("UiTextSize", 0);
        // When 0 is stored the layout sizes stay, and m_iTextSize stays 0 for the spinner
        // adapters.
        if (iTextSize == 0) return;
        m_iTextSize = iTextSize;
        BtoCal.setTextSize(iTextSize);
        BtoClose.setTextSize(iTextSize);
        TxtOut.setTextSize(iTextSize);
    }
}
