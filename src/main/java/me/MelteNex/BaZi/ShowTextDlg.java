/*
 * Shows text passed in the launching intent, either plain or as HTML, in a window anchored to the
 * bottom of the screen. onCreate reads the "Show_Text" and "Is_Html" extras, renders them through
 * SetExplainText, and sizes the window with SetWindowHeight. m_bFull is the only state; the height
 * button flips it and re-applies the size. The copy button puts the trimmed text on the clipboard.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class ShowTextDlg extends Activity implements View.OnClickListener {
    private Button BtoCopy, BtoHeight, BtoCancel;
    private TextView TxtShow;
    /**
     * false means half the display height and true means the full height; every window starts at
     * half height.
     */
    private boolean m_bFull = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showtext);
        BtoHeight = findViewById(R.id.BtoTextHeight);
        BtoHeight.setOnClickListener(this);
        BtoCopy = findViewById(R.id.BtoTextCopy);
        BtoCopy.setOnClickListener(this);
        BtoCancel = findViewById(R.id.BtoTextReturn);
        BtoCancel.setOnClickListener(this);
        TxtShow = findViewById(R.id.TextShowText);
        UiSetTextSize();
        SetExplainText(TxtShow, getIntent().getStringExtra("Show_Text"), getIntent().getBooleanExtra("Is_Html", false));
        SetWindowHeight(m_bFull);
    }

    public void SetExplainText(TextView vExpl, String strShowText, boolean bFromHtml) {
        if (bFromHtml) {
            // HTML parsing treats plain newlines as spaces, so each one becomes <br>; without
            // this, multi-line text would render as a single line.
            String strHtml = strShowText.replace("\n", "<br>");
            // From API level N, fromHtml takes a flag; FROM_HTML_MODE_LEGACY keeps the same
            // rendering as the older one-argument form.
            CharSequence text2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(strHtml, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(strHtml);
            vExpl.setText(text2);
        } else {
            vExpl.setText(strShowText);
        }
    }

    private void SetWindowHeight(boolean bFull) {
        DisplayMetrics dm = new DisplayMetrics();
        Display md = getWindowManager().getDefaultDisplay();
        // getRealMetrics includes the system bar areas. For example, a 2400 px tall display gives
        // a 1200 px window when bFull is false.
        md.getRealMetrics(dm);
        int iHeight = dm.heightPixels;
        if (!bFull) {
            iHeight = iHeight / 2;
        }
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width with bottom gravity makes the window a sheet rising from the bottom edge.
        p.gravity = android.view.Gravity.BOTTOM;
        p.height = iHeight;
        getWindow().setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        if (v == BtoCancel) {
            finish();
        }
        if (v == BtoCopy) {
            CharSequence Text = TxtShow.getText();
            // Copies the displayed text with any HTML already rendered. Text that is empty or only
            // whitespace copies nothing and shows no toast.
            String Str = Text.toString().trim();
            if (Str.length() < 1) {
                return;
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData textCd = ClipData.newPlainText("Show_Text", Str);
            clipboard.setPrimaryClip(textCd);
            Toast.makeText(this, "复制完成！", Toast.LENGTH_LONG).show();
        }
        if (v == BtoHeight) {
            m_bFull = !m_bFull;
            SetWindowHeight(m_bFull);
        }
    }

    private void UiSetTextSize() {
        SharedPreferences sp = getSharedPreferences("xa_bazi", MODE_PRIVATE);
        int iUITextSize = sp.getInt("UiTextSize", 0);
        if (iUITextSize == 0)
            return;
        BtoHeight.setTextSize(iUITextSize);
        BtoCopy.setTextSize(iUITextSize);
        BtoCancel.setTextSize(iUITextSize);
        TxtShow.setTextSize(iUITextSize);
    }
}
