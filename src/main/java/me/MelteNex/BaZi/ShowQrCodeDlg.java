/*
 * Shows the QR code layout with one close button that finishes the activity. The button's text
 * size follows the stored "UiTextSize" preference when that value is non-zero.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ShowQrCodeDlg extends Activity implements View.OnClickListener {
    private Button BtoClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showqrcode);
        BtoClose = findViewById(R.id.BtoQrClose);
        BtoClose.setOnClickListener(this);
        UiSetTextSize();
    }

    @Override
    public void onClick(View v) {
        if (v == BtoClose) {
            finish();
        }

    }

    private void UiSetTextSize() {
        SharedPreferences sp = getSharedPreferences("xa_bazi", MODE_PRIVATE);
        int iUITextSize = sp.getInt("UiTextSize", 0);
        // A value of 0 means no custom size, so the layout's default is kept.
        if (iUITextSize == 0)
            return;
        BtoClose.setTextSize(iUITextSize);
    }

}
