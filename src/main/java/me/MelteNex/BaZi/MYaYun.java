/*
 * Computes a chart of up to ten pillars from the birth data in m_mingData and a given age, and
 * paints it into an offscreen bitmap that DrawPanShi later copies onto a caller's canvas. Run
 * drives the work in a fixed order: read the font size, size the bitmap from g_iScrWid and
 * g_iScrHei, fill m_info in CalcInfo, measure a glyph in DrawInit, then draw in DrawPanel. The
 * paint, the offscreen canvas and m_rcMain are shared by these steps; DrawPanel leaves
 * m_rcMain.bottom at the drawn height, which GetShowHeight reports and the next DrawInit keeps as
 * a floor. ClearCanvas and DrawPanShi use the bitmap that only Run creates, so Run must come
 * first.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class MYaYun {
    private Activity m_content;

    private Rect m_rcMain = new Rect(); // rect of all content area

    /**
     * Height and width of one glyph at the base font size, measured in DrawInit; GetShowHeight
     * adds the height as a bottom margin.
     */
    private int m_iWordHei;
    private int m_iWordWid;

    private int m_iFontSize;

    /**
     * Created only on the first Run; later runs keep this size even if g_iScrWid or g_iScrHei
     * change.
     */
    private Bitmap m_scBitmap = null;
    private Canvas m_scCanvas = null;
    private Rect m_scRect = new Rect();      // bitmap rect
    public int g_iScrWid;
    public int g_iScrHei;
    public boolean g_bSetHeight;

    /**
     * Shared by all drawing; DrawInit and DrawPanel change its typeface, size, color and bold flag
     * in place.
     */
    private Paint m_sPaint = new Paint();
    public String m_sBirth;
    public TBaZiInfo m_mingData;
    /**
     * Holds CalcInfo's results: the run style, the age and one entry per pillar.
     */
    private TYaInfo m_info;

    /**
     * Selects the left-band label: true draws 乾造, false draws 坤造.
     */
    public boolean m_bSex;

    /**
     * Twelve names, indexed by the iShen value 0..11 that GetYaShen stores.
     */
    final String SuiShen[] = new String[] {
            "太岁", "青龙", "丧门", "六合", "官符", "小耗",
            "大耗", "朱雀", "白虎", "贵神", "吊客", "病符"};

    /**
     * Indexed by a stem (ganZhi % 10); each entry is a branch index in 0..11, used as the start
     * branch in CalcInfo and as the stem's branch in GetYaShen.
     */
    final byte GanToZhi[] = new byte[]{
            1,3,4,6,7,11,2,9,10,0};

    public MYaYun() {
        m_info = new TYaInfo();
        m_mingData = new TBaZiInfo();
    }

    /**
     * Setting bottom to 0 here lets DrawInit's minimum height start fresh instead of keeping a
     * taller earlier result.
     */
    public void Init(Activity cont){
        m_content = cont;
        m_rcMain.bottom = 0;
    }

    /**
     * Paints only m_rcMain white, not the whole bitmap; needs the canvas that Run creates.
     */
    public void ClearCanvas() {
        Paint sPaint = m_sPaint;
        sPaint.setColor(Color.WHITE);
        sPaint.setStyle(Paint.Style.FILL);
        m_scCanvas.drawRect(m_rcMain, sPaint);
    }

    public int GetShowHeight() {
        return m_rcMain.bottom + m_iWordHei;
    }

    /**
     * Both arguments are stems 0..9 and the result, 0..9, indexes Global.ShiShen. For example atom
     * 4, another 1: another becomes 11, the gap 7 is odd and atom even so shce becomes 13, and (13
     * - 4) % 10 gives 9.
     */
    private int GetShiShen(int atom, int another) {
        int shce;

        // Adding 10 makes the gap another - atom fall in 0..9, so the final % 10 never sees a
        // negative value.
        if (another < atom) another += 10;
        shce = another;
        if (atom%2 == 0 && (another-atom)%2 == 1)
            shce += 2;
        shce = (shce - atom) % 10;

        return shce;
    }

    // ganZhi: 干支
    private void GetYaShen(int diZhi, int ganZhi, TYa12Shen biaodan, TYa12Shen diDang) {
        // 各岁神的吉凶
        short star7[] = {  0,  1,  -1,  1,  0,   -1,   -2,    -2,   -2,   1,  -1,   -1};
        // 各岁神的五行
        byte wuXing[] = { 3,   1,    3,    1,    3,    0,    2,    2,    4,    3,  4,   0};
        byte zhi = GanToZhi[ganZhi%10];

        // Both operands are 0..11, so adding 24 keeps the sum positive and the result in 0..11,
        // which indexes star7, wuXing and SuiShen.
        int iShen = (zhi - diZhi + 24) % 12;
        biaodan.iShen = (byte) iShen;
        biaodan.iGood = star7[iShen];
        biaodan.iWuXing = wuXing[iShen];
        // iColor is 0 for negative iGood, 1 for zero and 2 for positive; DrawPanel uses it as an
        // index into its three-color table.
        biaodan.iColor = (byte) (biaodan.iGood<0 ? 0 : (biaodan.iGood==0 ? 1 : 2));

        iShen = (ganZhi%12 - diZhi + 24) % 12;
        diDang.iShen = (byte) iShen;
        diDang.iGood = star7[iShen];
        diDang.iWuXing = wuXing[iShen];
        diDang.iColor = (byte) (diDang.iGood<0 ? 0 : (diDang.iGood==0 ? 1 : 2));
    }

    private void CalcInfo() {
        // Style 0 (age 0) fills pillars 0..6 only, style 1 (before daYunAge) skips pillar 8, and
        // style 2 fills all ten; later loops and DrawPanel depend on these same skip rules.
        if (m_info.iAge == 0) m_info.iYunStyle = 0;
        else if (m_info.iAge<m_mingData.daYunAge) m_info.iYunStyle = 1;
        else m_info.iYunStyle = 2;

        for(int i=0; i<10; ++i) {
            TYaZhu yaZhu = m_info.zhu[i];
            if (m_info.iYunStyle==0 && i>=7) break;
            if (m_info.iYunStyle==1 && i==8) continue;
            int ganZhi=0;

            switch(i) {
                case 0: case 1: case 2: case 3: ganZhi = m_mingData.Gz[i]; break; // 年月日时
                case 4: ganZhi = m_mingData.tai; break; // 胎
                case 5: ganZhi = m_mingData.ming; break; // 命
                case 6: ganZhi = m_mingData.shen; break; // 身
                // The +600 keeps the sum non-negative before % 60 while the age times iShunNi
                // offset stays above -600.
                case 7: ganZhi = (m_mingData.Gz[3] + m_info.iAge * m_mingData.iShunNi+600) % 60; break; // 小运
                case 8:
                    // Counts ten-year steps from daYunAge, starting at 1: with daYunAge 5 and age
                    // 25, idx = 20 / 10 + 1 = 3.
                    int idx=((m_info.iAge-m_mingData.daYunAge) / 10)+1;
                    ganZhi=(m_mingData.Gz[1] + idx * m_mingData.iShunNi+600) % 60; break; // 大运
                case 9: ganZhi=(m_mingData.Gz[0] + m_info.iAge-1+600)%60; break; // 流年
            }//end switch
            yaZhu.iGanZhi=ganZhi;
            yaZhu.iTianQin=(byte) GetShiShen(m_mingData.Gz[2]%10, ganZhi%10);
            // The relation is taken against the day stem, here using the stem value
            // Global.DiBenGan gives for the pillar's branch.
            yaZhu.iDiQin=(byte) GetShiShen(m_mingData.Gz[2]%10, Global.DiBenGan[ganZhi%12]);
        }//end for

        TYa12Shen yaShen=null, yaDiDang=null;

        // 起太岁
        int diZhi=0; // 起太岁的地支
        // Round 0 starts from the day stem's branch for the natal results; rounds 1 and 2 start
        // from the branch of the small or big run pillar and of the yearly pillar. Those branches
        // come from zhu[7], zhu[8] and zhu[9], so the first loop must have filled them; style 0
        // runs round 0 only.
        for(int i=0; i<3; ++i){
            if (m_info.iYunStyle == 0 && i >= 1) break;
            switch(i){
                case 0: diZhi = GanToZhi[m_mingData.Gz[2]%10];break;
                case 1: {
                    int idx = (m_info.iYunStyle==1) ? 7 : 8;
                    diZhi = m_info.zhu[idx].iGanZhi%12;
                }; break; // 大小运的地支
                case 2: diZhi = m_info.zhu[9].iGanZhi%12; break;
            }//end switch
            // Applies the first loop's skip rules so only filled pillars get results.
            for(int idx=0; idx<10; ++idx) {
                TYaZhu yaZhu=m_info.zhu[idx];
                if (m_info.iYunStyle==0 && idx>=7) break;
                if (m_info.iYunStyle==1 && idx==8) continue;
                switch(i){
                    case 0: yaShen = yaZhu.mingShen[0];yaDiDang = yaZhu.mingShen[1];break; // 命局
                    case 1: yaShen = yaZhu.yunShen[0]; yaDiDang=yaZhu.yunShen[1];break; // 大小运
                    case 2: yaShen = yaZhu.liuShen[0]; yaDiDang=yaZhu.liuShen[1];break; // 流年
                }
                GetYaShen(diZhi,yaZhu.iGanZhi, yaShen, yaDiDang);
            }//end for(idx
        }//end for(i

    }//end CalcInfo

    /**
     * Copies the bitmap's top-left area unscaled: cliWid wide and as tall as the smaller of the
     * bitmap height and cliHei. A bitmap 1200 tall on a client 800 tall copies 800 rows.
     */
    public void DrawPanShi(Canvas canvas, Paint paint, int cliWid, int cliHei) {
        Rect srcRect = new Rect();   //绘图的时候要选择一块原图上的矩形
        Rect dstRect = new Rect();  //绘制到Canvas上的矩形
        dstRect.left = 0;   //设置绘图起点x坐标
        dstRect.right = cliWid;   //设置绘图终点x坐标
        dstRect.top = 0;      //设置绘图起点y坐标
        srcRect.left = 0;      //设置原图的矩形的起点x坐标
        srcRect.right = cliWid;    //设置原图的矩形的终点x坐标
        srcRect.top = 0;

        int iHei;
        iHei = (m_scRect.bottom-0 > cliHei-dstRect.top) ? cliHei-dstRect.top : m_scRect.bottom+0;
        dstRect.bottom = dstRect.top + iHei;
        srcRect.bottom = srcRect.top + iHei;

        canvas.drawBitmap(m_scBitmap, srcRect, dstRect, paint);
    }

    public void ReadSet() {
        m_iFontSize = YaYunDlg.G_DefFontSize;
    }

    /**
     * Measures 国 at the chosen size for the glyph metrics, spans m_rcMain across the bitmap width,
     * and raises its bottom to at least ten glyph heights. With glyph height 30 the floor is 300;
     * an earlier bottom of 500 is kept.
     */
    private void DrawInit() {
        Rect rcWord=new Rect();

        int szFont = m_iFontSize;

        Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        m_sPaint.setTypeface(font);
        m_sPaint.setTextSize(szFont);
        m_sPaint.getTextBounds("国", 0, 1, rcWord);
        int iWid = rcWord.width();
        int iHei = rcWord.height();
        m_iWordHei = iHei;
        m_iWordWid = iWid;

        m_rcMain.left=0;
        m_rcMain.right=m_scRect.right;
        m_rcMain.top=0;
        int i = m_rcMain.top+iHei*10;
        if (m_rcMain.bottom<i) m_rcMain.bottom=i;
    }

    /**
     * ReadSet must run before DrawInit, which uses the font size, and CalcInfo before DrawPanel,
     * which draws m_info. Always returns true.
     */
    public boolean Run(int iAge) {
        ReadSet();
        m_info.iAge = iAge;
        g_bSetHeight=false;
        m_scRect.left=0;
        m_scRect.right=g_iScrWid;
        m_scRect.top=0;
        m_scRect.bottom=g_iScrHei;

        if (m_scBitmap==null || m_scCanvas==null) {
            m_scBitmap = Bitmap.createBitmap(m_scRect.width(), m_scRect.height(), Bitmap.Config.ARGB_8888);
            m_scCanvas = new Canvas();
            m_scCanvas.setBitmap(m_scBitmap);
        }

        CalcInfo();

        DrawInit();

        DrawPanel();

        return true;
    }

    /**
     * Draws a header line, then a left band three glyphs wide for row labels, then nine columns.
     * Each column holds a title, the stem relation, the stem and branch in a larger bold font, the
     * branch relation and the natal pair. When a run applies, a run pair and a yearly pair follow.
     * Column 7 shows pillar 7 or 8 depending on the run style, and column 8 shows pillar 9.
     */
    private void DrawPanel() {
        int rgbBlack=Color.BLACK;
        final String title[] = new String[]{
            "年","月","日","时", "胎","命","身", "小运","大运","流年"};
        final int color[] = new int[]{
                Color.BLACK, // 凶, 黑色
                Color.rgb(0, 128, 0) ,	// 平, 绿色
                Color.RED, // 吉, 红色
        };

        int xStart=0, xLen, yLen=0, iWid, iWordHei, iHei;
        int yRail=0;

        int zhuCol, columnWid=0;
        Canvas canvas = m_scCanvas;
        Paint sPaint = m_sPaint;
        TYaZhu yaZhu;
        Rect rcDraw=new Rect(), rcTitle=new Rect(), rcWord=new Rect();
        String szTxt, szTianQin;
        int iTianCol, X1, X0, iShi, iGood;

        sPaint.setAntiAlias(true);

        sPaint.setColor(Color.WHITE);
        sPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(m_rcMain, sPaint);

        Rect rcRail = rcDraw; // 各柱所在区域
        sPaint.getTextBounds("国", 0, 1, rcWord);
        iWid=rcWord.width();
        iWordHei=rcWord.height();
        // Each text row is one and a half glyph heights tall.
        iHei=(int)(iWordHei*1.5);
        szTxt=m_sBirth
                +String.format("(日空:%s、%s)。", Global.DiZhi[m_mingData.iRiKong[0]]
                ,Global.DiZhi[m_mingData.iRiKong[1]]);
        if (m_info.iAge>0){
            int iYear=m_mingData.YunYear + m_info.iAge - 1;
            // Skips year zero: a computed 0 becomes -1 and -5 becomes -6.
            if (iYear<=0) iYear--;
            szTxt = szTxt + String.format("%d年%d岁。", iYear, m_info.iAge);
        }

        sPaint.setColor(rgbBlack);
        canvas.drawText(szTxt,xStart+3,yRail+3+iWordHei,sPaint);

        yRail = yRail+3+iHei;
        rcRail.top=yRail;
        rcRail.bottom = m_rcMain.bottom;
        rcRail.left = xStart+iWid*3; // 左侧留出说明文字宽
        rcRail.right=m_rcMain.right;

        xStart += iWid*3;
        xLen = rcRail.width();

        // 9列
        columnWid = xLen/9;
        xLen = xStart;
        for(zhuCol=0; zhuCol<9; ++zhuCol) {
            // Without a run the last two columns are left empty and two rows of height are added
            // to the previous column's bottom.
            if (m_info.iYunStyle==0 && zhuCol>=7) { // 无运时只显示前7柱
                yLen += iHei*2;
                break;
            }

            int iIdx;
            if (zhuCol<7) iIdx=zhuCol;  // 年月日时 胎命身
            else if (zhuCol==7) {
                if (m_info.iYunStyle==1) iIdx=7;  // 小运
                else iIdx=8; // 大运
            } else iIdx=9; // 流年

            yaZhu=m_info.zhu[iIdx];

            // Every column restarts at the rail top, so the final yLen is the bottom of the last
            // column drawn.
            yLen = rcRail.top; // 柱名
            rcTitle.left=xLen;
            rcTitle.top=yLen;
            rcTitle.right=xLen + columnWid;
            szTxt=title[iIdx];

            sPaint.setColor(Color.BLACK);
            X0 = (int)(rcTitle.left + (rcTitle.width()-sPaint.measureText(szTxt))/2.0F);
            canvas.drawText(szTxt, X0, rcTitle.top+iWordHei, sPaint);

            yLen+=iHei;
            rcTitle.top=yLen;
            // The day column shows 日元 in place of its own relation to itself.
            szTianQin = (zhuCol == 2) ? "日元" : Global.ShiShen[yaZhu.iTianQin]; // 日柱天干显示日元
            sPaint.setColor(Color.BLUE);
            X0 = (int)((rcTitle.width() - sPaint.measureText(szTianQin))/2.0F + rcTitle.left);
            canvas.drawText(szTianQin, X0, rcTitle.top+iWordHei, sPaint);

            yLen+=iHei;
            rcTitle.top=yLen;
            String sex = (m_bSex) ? "乾造" : "坤造";
            // Centered in the left band; drawn again on every column at the same spot.
            X0 = (int)((rcRail.left - sPaint.measureText(sex))/2.0F); // 在左侧说明栏居中
            sPaint.setColor(Color.RED);
            canvas.drawText(sex, X0, rcTitle.top+iWordHei, sPaint);

            int nn=15;
            // The stem and branch rows use a bold font 15 units larger, so the glyph height and
            // row height are measured again; the branch row's offset uses this larger height.
            sPaint.setTextSize(m_iFontSize+nn);
            sPaint.setFakeBoldText(true);
            sPaint.getTextBounds("国", 0, 1, rcWord);
            iWordHei=rcWord.height();
            iHei=(int)(iWordHei*1.5);

            if (zhuCol<4) iTianCol=Color.RED;// 年月日时
            else if (zhuCol>=4 && zhuCol<=6) iTianCol=Color.rgb(0,128,0);//胎 命 身
            else iTianCol=Color.rgb(128,0,0); // 大运 小运,流年
            szTianQin=Global.TianGan[yaZhu.iGanZhi%10];
            X1=(int)(rcTitle.left + (rcTitle.width() - sPaint.measureText(szTianQin))/2.0F);
            sPaint.setColor(iTianCol);
            canvas.drawText(szTianQin, X1, rcTitle.top+iWordHei, sPaint);

            yLen+=iHei;
            rcTitle.top=yLen;
            szTianQin = Global.DiZhi[yaZhu.iGanZhi%12];
            X1=(int)((rcTitle.width() - sPaint.measureText(szTianQin))/2.0F + rcTitle.left);
            sPaint.setColor(iTianCol);
            canvas.drawText(szTianQin, X1, rcTitle.top + iWordHei, sPaint);

            yLen+=iHei;
            rcTitle.top=yLen;

            // Restores the base size and metrics; the later rows and the next column's title
            // assume them.
            sPaint.setTextSize(m_iFontSize);
            sPaint.setFakeBoldText(false);
            sPaint.getTextBounds("国", 0, 1, rcWord);
            iWordHei=rcWord.height();
            iHei=(int)(iWordHei*1.5);

            szTianQin = Global.ShiShen[yaZhu.iDiQin];
            X1=(int)((rcTitle.width() - sPaint.measureText(szTianQin))/2.0F + rcTitle.left);
            sPaint.setColor(Color.BLUE);
            canvas.drawText(szTianQin, X1, rcTitle.top+iWordHei, sPaint);

            yLen+=iHei;
            rcTitle.top=yLen;
            // 命局岁神
            if (zhuCol==0) {
                X0 = (int)((rcRail.left - sPaint.measureText("命局"))/2.0F);
                sPaint.setColor(Color.BLACK);
                canvas.drawText("命局", X0, rcTitle.top+iWordHei, sPaint);
            }
            // The start point centers the sample text 天神-地神, then the two names and a black dash
            // are drawn one after another, each advancing by its measured width, each name colored
            // by its iColor.
            X1=(int)((rcTitle.width() - sPaint.measureText("天神-地神"))/2.0F + rcTitle.left);
            iShi=X1;
            iGood=yaZhu.mingShen[0].iColor;
            sPaint.setColor(color[iGood]);

            szTxt =SuiShen[yaZhu.mingShen[0].iShen];
            canvas.drawText(szTxt, iShi, rcTitle.top+iWordHei, sPaint);
            iShi += sPaint.measureText(szTxt);
            sPaint.setColor(rgbBlack);
            canvas.drawText("-", iShi, rcTitle.top+iWordHei, sPaint);
            iShi += sPaint.measureText("-");
            iGood=yaZhu.mingShen[1].iColor;
            sPaint.setColor(color[iGood]);
            szTxt =SuiShen[yaZhu.mingShen[1].iShen];
            canvas.drawText(szTxt, iShi, rcTitle.top+iWordHei, sPaint);

            yLen+=iHei;
            // Without a run the column ends here; otherwise the run pair and the yearly pair take
            // two more rows.
            if (m_info.iYunStyle==0) xLen += columnWid; // 列前进
            else {                      // 大运或小运, 流年
                if (zhuCol==0) {
                    String szYun = (m_info.iYunStyle==1) ? "小运" : "大运";
                    X0 = (int)((rcRail.left - sPaint.measureText(szYun))/2.0F);
                    sPaint.setColor(Color.BLACK);
                    canvas.drawText(szYun, X0, yLen+iWordHei, sPaint);
                }
                rcTitle.top=yLen;
                X1=(int)((rcTitle.width()-sPaint.measureText("天神-地神"))/2.0F + rcTitle.left);
                iShi=X1; // 神煞
                iGood=yaZhu.yunShen[0].iColor;
                sPaint.setColor(color[iGood]);
                // 大运神煞
                szTxt =SuiShen[yaZhu.yunShen[0].iShen];
                canvas.drawText(szTxt, iShi, rcTitle.top+iWordHei, sPaint);
                iShi += sPaint.measureText(szTxt);
                sPaint.setColor(rgbBlack);
                canvas.drawText("-", iShi, rcTitle.top+iWordHei, sPaint);
                iShi += sPaint.measureText("-");
                iGood=yaZhu.yunShen[1].iColor;
                sPaint.setColor(color[iGood]);
                szTxt =SuiShen[yaZhu.yunShen[1].iShen];
                canvas.drawText(szTxt, iShi, rcTitle.top+iWordHei, sPaint);

                yLen+=iHei;
                rcTitle.top=yLen;
                if (zhuCol==0) {
                    X0 = (int)((rcRail.left - sPaint.measureText("流年"))/2.0F);
                    sPaint.setColor(Color.BLACK);
                    canvas.drawText("流年", X0, rcTitle.top+iWordHei, sPaint);
                }

                X1=(int)(rcTitle.left + (rcTitle.width()-sPaint.measureText("天神-地神"))/2.0F);
                iShi=X1; // 神煞
                iGood=yaZhu.liuShen[0].iColor;
                sPaint.setColor(color[iGood]);
                // 流年神煞
                szTxt =SuiShen[yaZhu.liuShen[0].iShen];
                canvas.drawText(szTxt, iShi, rcTitle.top+iWordHei, sPaint);
                iShi += sPaint.measureText(szTxt);
                sPaint.setColor(rgbBlack);
                canvas.drawText("-", iShi, rcTitle.top+iWordHei, sPaint);
                iShi += sPaint.measureText("-");
                iGood=yaZhu.liuShen[1].iColor;
                sPaint.setColor(color[iGood]);
                szTxt =SuiShen[yaZhu.liuShen[1].iShen];
                canvas.drawText(szTxt, iShi, rcTitle.top+iWordHei, sPaint);

                xLen += columnWid; // 列前进
                yLen+=iHei;

            }//end if

        }//end for
        // GetShowHeight reads this value, and the next DrawInit keeps it as its minimum height.
        m_rcMain.bottom=yLen;
    } //end DrawPanel()

}//end class
