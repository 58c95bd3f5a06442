/*
 * Edits one free-text remark held in PingYu.txt in the app's files directory, and also stores it
 * in a saved record when the intent carries a "mingId" other than -1. onCreate loads the file into
 * the editor, and a text watcher sets m_bModify on every change. Return saves only when that flag
 * is set and then always closes; Save always saves. Saving strips single quotes, rewrites the
 * file, then reads the record through main.g_record, replaces its sRemark and writes it back.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class PingYu extends Activity implements View.OnClickListener {
    private Button BtoSave, BtoRet, BtoHeight;
    private EditText EdtYu;
    private boolean m_bFull = false;
    private boolean m_bModify;
    private int m_selId;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingyu);
        // -1 means no record is attached, so saving only writes the text file.
        m_selId = getIntent().getIntExtra("mingId", -1);
        BtoSave = (Button) findViewById(R.id.BtoSave);
        BtoRet = (Button) findViewById(R.id.BtoRet);
        BtoSave.setOnClickListener(this);
        BtoRet.setOnClickListener(this);
        BtoHeight = (Button) findViewById(R.id.BtoTextHeight);
        BtoHeight.setOnClickListener(this);
        EdtYu = (EditText) findViewById(R.id.EdtPingYu);

        UiSetTextSize();
        setTitle(main.m_baZi.GetSiZhu());
        // The height toggle is hidden, so SetWindowHeight is reached only if this button is made
        // visible again.
        BtoHeight.setVisibility(View.GONE);
        // Any edit marks the remark as modified so it is saved on return
        EdtYu.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                m_bModify = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // setText fires onTextChanged, which sets m_bModify, so the flag is cleared on the next
        // line to count only the user's own edits.
        EdtYu.setText(ReadRemarkFile());
        m_bModify = false;
    }

    /**
     * Takes the full physical display height from getRealMetrics, or a fifth of it when not full
     * (2000 px gives 400 px), and pins the window to the bottom edge at full width.
     */
    private void SetWindowHeight(boolean bFull) {
        int height;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        height = dm.heightPixels;
        if (!bFull) height = height / 5;
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.gravity = Gravity.BOTTOM;
        p.height = height;
        getWindow().setAttributes(p);
    }

    /**
     * A missing file, or a reader that cannot be opened, gives an empty string rather than an
     * error.
     */
    public String ReadRemarkFile() {
        String toRet = "";
        FileInputStream iS;
        String sPath = getFilesDir().getAbsolutePath() + "/PingYu.txt";
        try {
            iS = new FileInputStream(sPath);
        } catch (FileNotFoundException e) {
            return toRet;
        }
        InputStreamReader is = null;
        try {
            is = new InputStreamReader(iS, "UTF-8");
        } catch (Exception e) {
        }
        if (is == null) return toRet;
        BufferedReader in = new BufferedReader(is);
        String Line;
        // Every line read gets "\n" appended, so a file holding "a" then "b" with no final newline
        // comes back as "a\nb\n". A read error ends the loop and keeps whatever text was gathered
        // so far.
        while (true) {
            try {
                Line = in.readLine();
            } catch (IOException e) {
                break;
            }
            if (Line != null)
                toRet += Line + "\n";
            if (Line == null)
                break;
        }
        try {
            in.close();
        } catch (IOException e) {
        }
        return toRet;
    }

    /**
     * Replaces the whole file with sOut, encoded with getBytes(). Any IOException makes it return
     * false.
     */
    private boolean WriteRemarkFile(String sOut) {
        boolean bOk = false;
        FileOutputStream fOut;
        String sPath = getFilesDir().getAbsolutePath() + "/PingYu.txt";
        try {
            fOut = new FileOutputStream(sPath);
            fOut.write(sOut.getBytes());
            fOut.flush();
            fOut.close();
            bOk = true;
        } catch (IOException e) {
        }
        return bOk;
    }

    private void SaveRemark() {
        TRecordData record = new TRecordData();
        // Leading and trailing whitespace is dropped first, which also removes the trailing "\n"
        // that ReadRemarkFile adds.
        String outYu = EdtYu.getText().toString().trim();
        StringBuffer sBuff = new StringBuffer(outYu);
        // Strip all single quotes from the remark
        int pos;
        // Removes quotes one at a time until none remain, so "it's 'ok'" becomes "its ok".
        do {
            pos = sBuff.indexOf("'");
            if (pos >= 0)
                sBuff.delete(pos, pos + 1);
        } while (pos >= 0);
        outYu = sBuff.toString();
        // Puts the cleaned text back into the editor. This fires the watcher and sets m_bModify
        // again, so the early returns below leave the remark marked as modified.
        EdtYu.setText(outYu);
        if (!WriteRemarkFile(outYu)) {
            Toast.makeText(this, "无法保存评语文件！", Toast.LENGTH_LONG).show();
            return;
        }
        if (m_selId == -1)
            Toast.makeText(this, "已保存编辑！", Toast.LENGTH_SHORT).show();
        else {
            // The record is read in full first, so only sRemark changes when it is written back
            // with EditData. A failed read or edit shows main.g_record.g_sInfo.
            if (!main.g_record.ReadData(m_selId, record)) {
                Toast.makeText(this, main.g_record.g_sInfo, Toast.LENGTH_LONG).show();
                return;
            }
            record.sRemark = outYu;
            if (main.g_record.EditData(m_selId, record)) {
                Toast.makeText(this, "历史记录评语，保存更新完成！", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, main.g_record.g_sInfo, Toast.LENGTH_LONG).show();
        }
        // Cleared only after every step has succeeded.
        m_bModify = false;
    }

    @Override
    public void onClick(View v) {
        if (v == BtoRet) {
            // Closes whether or not the save succeeded.
            if (m_bModify) SaveRemark();
            finish();
        }
        if (v == BtoSave)
            SaveRemark();
        if (v == BtoHeight) {
            m_bFull = !m_bFull;
            SetWindowHeight(m_bFull);
        }
    }

    private void UiSetTextSize() {
        // A stored size of 0, or no stored value, keeps the sizes set in the layout.
        SharedPreferences sp = getSharedPreferences("xa_bazi", MODE_PRIVATE);
        int iTextSize = sp.getInt("UiTextSize", 0);
        if (iTextSize == 0) return;
        BtoSave.setTextSize(iTextSize);
        BtoRet.setTextSize(iTextSize);
        EdtYu.setTextSize(iTextSize);
    }
}
