/*
 * Shows a full-screen chart of a chart-reading result taken from main.m_baZi, with an options menu
 * whose only item closes the activity. The activity just hosts DrawBaZi. That view copies the
 * birth info, chart info and day-master state once in its constructor, reads the font size from
 * preferences, and paints everything in onDraw. The screen is split at half width and half height
 * into four panels: element bars, relation bars, a support/drain split bar and a yin/yang split
 * bar. A red header line sits above them.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class BaZiTuDlg extends Activity
{
    /**
     * The only content view, created in onCreate and installed with setContentView.
     */
    private DrawBaZi m_draw;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_draw = new DrawBaZi(this);
        setContentView(m_draw);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Item id Menu.FIRST + 0 must match the case in onOptionsItemSelected, which finishes the
        // activity.
        menu.add(Menu.NONE, Menu.FIRST + 0, 1, "返回");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        super.onOptionsItemSelected(item);
        switch (item.getItemId())
        {
            case Menu.FIRST + 0:
                this.finish();
                break;
        }
        // Returns true for every item, including ids it does not handle.
        return true;
    }

    public class DrawBaZi extends View
    {
        private Context m_content;
        private int m_wid, m_hei;
        private TYunQiInfo m_yunQi = new TYunQiInfo();
        private TBaZiInfo m_info = new TBaZiInfo();
        private TMlInfo m_input = new TMlInfo();
        private String m_riYuan;
        private int m_fontSize;

        /**
         * Values are read from main.m_baZi only here, so the view keeps showing that snapshot even
         * if the shared object changes after the activity opens.
         */
        public DrawBaZi(Context content)
        {
            super(content);
            m_content = content;
            m_yunQi = main.m_baZi.GetYunQiInfo();
            m_info = main.m_baZi.GetBaZiInfo();
            m_input = main.m_baZi.GetMingLi();
            m_riYuan = main.m_baZi.GetRiYuanState();
            // Uses the same "xa_bazi" preferences as the settings screens, falling back to
            // Global.G_DefFontSize when "fontsize" was never saved.
            SharedPreferences uiColor = getSharedPreferences("xa_bazi", MODE_PRIVATE);
            m_fontSize = uiColor.getInt("fontsize", Global.G_DefFontSize);
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        @Override
        protected void onDraw(Canvas canvas)        //重载onDraw
        {
            Paint paint = new Paint();
            int wuXingColor[] = {Color.rgb(0x00, 0x00, 0x00),
                    Color.rgb(0x00, 0xff, 0x00),
                    Color.rgb(0xff, 0x00, 0x00),
                    Color.rgb(0xff, 0xff, 0x00),
                    Color.rgb(0xff, 0xff, 0xff),
            };
            Rect rc = new Rect();
            // Sizes are re-read on each draw, so the layout follows rotations and resizes.
            m_wid = this.getWidth();
            m_hei = this.getHeight();
            paint.setColor(Color.rgb(0xC6, 0xCF, 0xD6));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);

            Typeface font = Typeface.create("宋体", Typeface.BOLD);
            paint.setTypeface(font);
            paint.setTextSize(m_fontSize);
            // The measured box of one wide glyph becomes the unit for line spacing and label
            // offsets throughout the drawing.
            paint.getTextBounds("字", 0, 1, rc);
            int fontWid = rc.width();
            int fontHei = rc.height();
            // dWid and dHei split the view into left/right and top/bottom panel halves.
            int padd = 2;
            int dWid = m_wid / 2;
            int dHei = m_hei / 2;

            // Gz[i] % 10 selects the stem and Gz[i] % 12 the branch, so four Gz values give four
            // two-character pairs after the sex prefix.
            String msg = (this.m_input.sex ? "乾造:" : "坤造:") +
                    String.format("%s%s %s%s", Global.TianGan[m_info.Gz[0] % 10],
                            Global.DiZhi[m_info.Gz[0] % 12],
                            Global.TianGan[m_info.Gz[1] % 10],
                            Global.DiZhi[m_info.Gz[1] % 12]);
            msg += String.format(" %s%s %s%s", Global.TianGan[m_info.Gz[2] % 10],
                    Global.DiZhi[m_info.Gz[2] % 12],
                    Global.TianGan[m_info.Gz[3] % 10],
                    Global.DiZhi[m_info.Gz[3] % 12]);
            msg += String.format(" ※%s", m_riYuan);
            paint.setColor(Color.RED);
            canvas.drawText(msg, padd - 1, padd + fontHei, paint);
            // Baseline offset for the top panel titles, one text line plus 8 px below the header.
            int bmp = padd * 4 + fontHei;
            paint.setColor(Color.BLUE);
            canvas.drawText("五行分配图", padd - 1, bmp + fontHei, paint);
            // The running maximum starts at ji[0], and the loop also sums all five values into hj
            // for the percentages.
            short ji[] = m_info.wuXingJ;
            int maxJi = ji[0];
            int hj = 0;
            for (int x = 0; x < 5; ++x)
            {
                hj += ji[x];
                if (ji[x] > maxJi) maxJi = ji[x];
            }
            // bmpHei is the shared baseline for both top charts, so their bars grow upward from
            // the same y.
            int bmpHei = bmp + dHei - fontHei * 2;
            paint.setColor(Color.BLACK);
            canvas.drawLine(padd - 1, bmpHei, (float) (padd - 1 + dWid * 0.8), bmpHei, paint);
            // Five columns fit in 98% of the left half minus padding; with dWid 400 and padd 2
            // that is (392 - 5) / 5 = 77 px, and each step advances 79 px.
            int colWid = (int) ((dWid * 0.98 - (padd - 1) - padd * 2) / 5);
            int colHei;
            int bx = padd - 1;
            String per;
            for (int x = 0; x < 5; ++x)
            {
                // Heights are relative to the largest value, so the tallest bar is always 0.6 *
                // dHei; ji {2,4,1,3,0} gives 0.3, 0.6, 0.15, 0.45 and 0 of dHei, with labels 20.0,
                // 40.0, 10.0, 30.0 and 0.0.
                colHei = (int) (ji[x] * 1.0 / maxJi * dHei * 0.6);
                per = String.format("%2.1f", ji[x] * 1.0 / hj * 100);
                rc.left = bx;
                // Net result is bmpHei - colHei - 2, placing the percentage baseline 2 px above
                // the bar top.
                rc.top = bmpHei - colHei - fontHei + fontHei - 2;
                paint.setColor(Color.BLACK);
                canvas.drawText(per, rc.left, rc.top, paint);

                per = Global.WuXingJ[x];
                // This colour is used for both the element name and its filled bar, so each column
                // takes its colour from wuXingColor[x].
                paint.setColor(wuXingColor[x]);
                canvas.drawText(per, rc.left + 3, bmpHei + padd + fontHei, paint);
                rc.top = bmpHei - colHei;
                rc.left = bx;
                rc.right = bx + colWid;
                rc.bottom = bmpHei;
                canvas.drawRect(rc.left, rc.top, rc.right, rc.bottom, paint);

                bx += (colWid + 2);
            }
            // The right panels start just past the horizontal middle of the view.
            int bmpWid = padd - 1 + dWid;
            paint.setColor(Color.BLUE);
            canvas.drawText("六亲形势图", bmpWid, bmp + fontHei, paint);
            canvas.drawLine(bmpWid, bmpHei, bmpWid + dWid * 2, bmpHei, paint);
            // Same max and sum logic as the element chart, but seeded from shen[0] with the loop
            // starting at 1.
            short shen[] = m_info.shiShenJ;
            maxJi = shen[0];
            hj = shen[0];

            for (int x = 1; x < 5; ++x)
            {
                if (shen[x] > maxJi) maxJi = shen[x];
                hj += shen[x];
            }
            paint.setColor(Color.BLACK);
            // STROKE turns these bars into outlines and also affects the labels drawn in this
            // loop; FILL is restored after the loop.
            paint.setStyle(Paint.Style.STROKE);
            colWid = (int) ((dWid * 0.98 - padd * 4) / 5);
            bx = bmpWid;
            for (int x = 0; x < 5; ++x)
            {

                String str = Global.ShiShenJ[x];
                double sx = shen[x];
                per = String.format("%2.1f", sx / hj * 100);
                canvas.drawText(str, bx - 2, bmpHei + padd + fontHei, paint);

                colHei = (int) (sx / maxJi * dHei * 0.6);

                rc.top = bmpHei - colHei;
                rc.left = bx;
                rc.right = bx + colWid;
                rc.bottom = bmpHei;
                canvas.drawRect(rc.left, rc.top, rc.right, rc.bottom, paint);

                canvas.drawText(per, rc.left, rc.top - fontHei + fontHei, paint);
                bx += (colWid + 2);

            }
            paint.setStyle(Paint.Style.FILL);
            //生克分配
            bmp = dHei + fontHei * 2;
            paint.setColor(Color.BLUE);
            canvas.drawText("生克分配图", padd - 1, bmp + fontHei, paint);

            // Slots 0 and 4 of shiShenJ count as support and slots 1–3 as drain; shiShenJ
            // {2,1,0,1,1} gives 3 against 2.
            int shengZhu = m_info.shiShenJ[0] + m_info.shiShenJ[4];
            int haoQie = m_info.shiShenJ[1] + m_info.shiShenJ[2] + m_info.shiShenJ[3];
            rc.left = padd - 1 + fontHei * 1;
            bmp += fontHei * 2;
            paint.setColor(Color.rgb(0xff, 86, 210));
            // Both segments share a total width of (int)(dWid * 0.8); with dWid 400 and 3 vs 2
            // they are 192 and 128 px, drawn side by side.
            colWid = (int) (shengZhu * 1.0 / (shengZhu + haoQie) * (int) (dWid * 0.8));
            rc.top = bmp;
            rc.right = rc.left + colWid;
            rc.bottom = bmp + fontHei * 3;
            canvas.drawRect(rc, paint);
            paint.setColor(Color.rgb(153, 0, 0));
            rc.left = rc.right;
            colWid = (int) (haoQie * 1.0 / (shengZhu + haoQie) * (int) (dWid * 0.8));
            rc.right = rc.left + colWid;
            canvas.drawRect(rc, paint);
            paint.setColor(Color.rgb(255, 86, 210));
            per = String.format("生助%2.1f％", shengZhu * 1.0 / (shengZhu + haoQie) * 100);
            // bmp moves below the split bar, so the two percentage lines sit under it; the
            // yin/yang labels reuse the same y.
            bmp += fontHei * 3 + 6;
            canvas.drawText(per, padd + 1, bmp + fontHei, paint);
            per = String.format("克泄%2.1f％", haoQie * 1.0 / (shengZhu + haoQie) * 100);
            paint.setColor(Color.rgb(153, 0, 0));
            canvas.drawText(per, padd + 1, bmp + (fontHei + 3) + fontHei, paint);


            paint.setColor(Color.rgb(0, 0, 255));
            canvas.drawText("阴阳分配图", bmpWid, dHei + fontHei * 3, paint);
            short yy[] = m_info.yyScore;
            int yinQi = yy[0];
            int yangQi = yy[1];
            // rc.top and rc.bottom carry over from the support/drain bar, so the yin/yang bar
            // lines up with it vertically.
            rc.left = bmpWid + fontHei * 1;
            paint.setColor(Color.BLACK);
            // Black segment for yin first, then white for yang, scaled by yy[0] and yy[1] to the
            // same 0.8 * dWid width.
            colWid = (int) (yinQi * 1.0 / (yinQi + yangQi) * (int) (dWid * 0.8));
            rc.right = rc.left + colWid;
            canvas.drawRect(rc, paint);
            paint.setColor(Color.rgb(255, 255, 255));
            rc.left = rc.right;
            colWid = (int) (yangQi * 1.0 / (yinQi + yangQi) * (int) (dWid * 0.8));
            rc.right = rc.left + colWid;
            canvas.drawRect(rc, paint);

            paint.setColor(Color.rgb(0, 0, 0));
            per = String.format("阴气%2.1f％", yinQi * 1.0 / (yinQi + yangQi) * 100);
            canvas.drawText(per, bmpWid, bmp + fontHei, paint);
            per = String.format("阳气%2.1f％", yangQi * 1.0 / (yinQi + yangQi) * 100);
            paint.setColor(Color.rgb(255, 255, 255));
            canvas.drawText(per, bmpWid, bmp + (fontHei + 3) + fontHei, paint);
        }
    }
}
