/*
 * Holds the complete computed state of one four-pillar chart: pillar codes, na yin, ten-god and
 * five-element tables, tallies and powers, pattern, luck and shen sha data, plus four TTianEx,
 * four TDiEx and one TBaZiOtherInfo. The constructor allocates every array at a fixed size.
 * CopyData then overwrites this instance from another one, element by element, and ZeroData clears
 * the tally arrays and counters. Each array with a J suffix is 5 wide while its plain companion is
 * 10 wide, and both methods rely on that to cover both widths in one loop.
 */
package me.MelteNex.BaZi;

class TBaZiInfo {
    /**
     * 0：年柱；1：月柱；2：日柱；3：时柱
     */
    short[] Gz;
    /**
     * 0：年柱；1：月柱；2：日柱；3：时柱，按纳音索引值
     */
    byte[] naYin;
    /**
     * 五虎遁 index 0:五虎遁，阴干从左到右 1：五虎遁，阳干从左到右
     */
    byte[][] wu;
    /**
     * 五虎遁(选星使用) 0:五虎遁，阴干从左到右 1：五虎遁，阳干从左到右
     */
    byte[][] wuJ;
    /**
     * 十神 0：正十神，阴干从左到右；1：副十神，阳干从左到右
     */
    byte[][] shi;
    /**
     * 十神(选星使用) 0：正十神，阴干从左到右；1：副十神，阳干从左到右
     */
    byte[][] shiJ;
    /**
     * 天十神
     */
    byte[] tianShi;
    /**
     * 天十神(选星使用)
     */
    byte[] tianShiJ;
    /**
     * 地十神 0,1,2正向 3,4,5交叉 6,7反向(固定为阴干) 8,9（固定为阳干）
     */
    byte[][] diShi;
    /**
     * 地十神(选星使用)
     */
    byte[][] diShiJ;
    /**
     * 0-4表示五行缺（有则0无则1） 5-9表示五行量（取对数）
     */
    short[] wuXing;
    /**
     * 十神统计
     */
    short[] shiShen;
    /**
     * 五行统计(选星使用)
     */
    short[] wuXingJ;
    /**
     * 十神统计(选星使用)
     */
    short[] shiShenJ;
    /**
     * 五行力量对数或倍数（选星使用）
     */
    short[] wxPowerJ;
    /**
     * 十神力量对数或倍数（选星使用）
     */
    short[] ssPowerJ;
    /**
     * 五行力量
     */
    short[] wxPower;
    /**
     * 十神力量
     */
    short[] ssPower;
    /**
     * 十神个数排序(选星用排序)
     */
    byte[][] wsSortJ;
    /**
     * 十神个数排序
     */
    byte[][] wsSort;
    /**
     * 冲合刑害统计
     */
    byte iXingCount, iChongCount, iHaiCount, iHeCount, iHuiCount;
    /**
     * 阴阳五行十神分数，0纯阴山；1纯阳山
     */
    short[] yyScore;
    /**
     * Two entries, copied and cleared alongside the four-entry arrays under an i < 2 guard.
     */
    byte[] iRiKong;
    short iShunNi;
    short bianGe;//四柱八字格局判断
    byte riYuan;//日元，0-9天干，10-11从格；12-13化气格
    byte riYong;//日柱纳音五行索引值，0金、1木……，6从财……，10：变格
    byte xingZuo, ming, tai, shen;
    short score;
    byte daYunAge;
    int yunMin;
    short YunYear;
    short tagScore;//格局判别使用的最高分
    /**
     * Four entries; CopyData copies them but ZeroData leaves them as they are.
     */
    short[] geJu;//格局计算结果，不进行排序计算
    short[] yunDate;
    /**
     * 2×5, handled together with the 5-wide J tables in CopyData and ZeroData.
     */
    byte[][] wsYong;
    String strShenSha;
    /**
     * tian and di each hold four objects built in the constructor, and CopyData fills them through
     * their own CopyData, so these references never change.
     */
    TTianEx[] tian;
    TDiEx[] di;
    TBaZiOtherInfo other;
    byte[] iTian;
    byte[] iDi;
    byte[][] shenSha;//0:日；1:月；2:时；3:年；每列[0~50]对应一个神煞,值为真表示有此神煞
    byte[] iQinKu;

    /**
     * 分配空间
     */
    public TBaZiInfo() {
        Gz = new short[4];
        naYin = new byte[4];
        wu = new byte[2][10];
        wuJ = new byte[2][5];
        shi = new byte[2][10];
        shiJ = new byte[2][5];
        tianShi = new byte[10];
        tianShiJ = new byte[5];
        diShi = new byte[2][10];
        diShiJ = new byte[2][5];
        wuXing = new short[10];
        shiShen = new short[10];
        wuXingJ = new short[5];
        shiShenJ = new short[5];
        wxPowerJ = new short[5];
        ssPowerJ = new short[5];
        wxPower = new short[10];
        ssPower = new short[10];
        wsSortJ = new byte[2][5];
        wsSort = new byte[2][10];
        yyScore = new short[2];
        geJu = new short[4];
        yunDate = new short[3];
        wsYong = new byte[2][5];
        shenSha = new byte[4][51];
        tian = new TTianEx[4];
        di = new TDiEx[4];
        other = new TBaZiOtherInfo();
        iTian = new byte[4];
        iDi = new byte[4];
        iRiKong = new byte[2];
        iQinKu = new byte[5];
        // Elements must exist before CopyData runs, because it calls tian[i].CopyData and
        // di[i].CopyData directly and a fresh object array holds nulls.
        for (int i = 0; i < 4; i++) {
            tian[i] = new TTianEx();
            di[i] = new TDiEx();
        }
    }

    /**
     * Copies Bz1 into this instance's existing arrays, so afterwards no array is shared; only
     * strShenSha points to the same String, which is immutable. Bz1 must come from this
     * constructor: a null Bz1 throws NullPointerException, and shorter arrays throw
     * ArrayIndexOutOfBoundsException.
     */
    public void CopyData(TBaZiInfo Bz1) {
        int i, j;
        for (i = 0; i < 4; i++) {
            Gz[i] = Bz1.Gz[i];
            naYin[i] = Bz1.naYin[i];
            geJu[i] = Bz1.geJu[i];
        }
        // One 2×10 pass covers the 10-wide tables, and the j < 5 guard reuses it for the 5-wide
        // ones; for j = 7, wu[i][7] is copied and wuJ is skipped.
        for (i = 0; i < 2; i++)
            for (j = 0; j < 10; j++) {
                wu[i][j] = Bz1.wu[i][j];
                shi[i][j] = Bz1.shi[i][j];
                diShi[i][j] = Bz1.diShi[i][j];
                wsSort[i][j] = Bz1.wsSort[i][j];
                if (j < 5) {
                    wuJ[i][j] = Bz1.wuJ[i][j];
                    shiJ[i][j] = Bz1.shiJ[i][j];
                    diShiJ[i][j] = Bz1.diShiJ[i][j];
                    wsSortJ[i][j] = Bz1.wsSortJ[i][j];
                    wsYong[i][j] = Bz1.wsYong[i][j];
                }
            }
        // Same scheme for the one-dimensional tallies: i from 0 to 9 fills the 10-wide arrays, and
        // i below 5 also fills the J arrays and iQinKu.
        for (i = 0; i < 10; i++) {
            tianShi[i] = Bz1.tianShi[i];
            wuXing[i] = Bz1.wuXing[i];
            shiShen[i] = Bz1.shiShen[i];
            ssPower[i] = Bz1.ssPower[i];
            wxPower[i] = Bz1.wxPower[i];
            if (i < 5) {
                tianShiJ[i] = Bz1.tianShiJ[i];
                wuXingJ[i] = Bz1.wuXingJ[i];
                shiShenJ[i] = Bz1.shiShenJ[i];
                wxPowerJ[i] = Bz1.wxPowerJ[i];
                ssPowerJ[i] = Bz1.ssPowerJ[i];
                iQinKu[i] = Bz1.iQinKu[i];
            }
        }
        // shenSha rows, iTian and iDi share the count of four; iRiKong has only two entries, hence
        // i < 2.
        for (i = 0; i < 4; i++) {
            for (j = 0; j < 51; j++)
                shenSha[i][j] = Bz1.shenSha[i][j];
            iTian[i] = Bz1.iTian[i];
            iDi[i] = Bz1.iDi[i];
            if (i < 2) iRiKong[i] = Bz1.iRiKong[i];
        }

        score = Bz1.score;
        yyScore[0] = Bz1.yyScore[0];
        yyScore[1] = Bz1.yyScore[1];
        tagScore = Bz1.tagScore;
        riYuan = Bz1.riYuan;
        riYong = Bz1.riYong;
        bianGe = Bz1.bianGe;
        xingZuo = Bz1.xingZuo;
        ming = Bz1.ming;
        tai = Bz1.tai;
        shen = Bz1.shen;
        daYunAge = Bz1.daYunAge;
        YunYear = Bz1.YunYear;
        yunMin = Bz1.yunMin;
        iShunNi = Bz1.iShunNi;
        yunDate[0] = Bz1.yunDate[0];
        yunDate[1] = Bz1.yunDate[1];
        yunDate[2] = Bz1.yunDate[2];
        strShenSha = Bz1.strShenSha;
        for (i = 0; i < 4; i++) {
            tian[i].CopyData(Bz1.tian[i]);
            di[i].CopyData(Bz1.di[i]);
        }
        other.CopyData(Bz1.other);
        iXingCount = Bz1.iXingCount;
        iChongCount = Bz1.iChongCount;
        iHaiCount = Bz1.iHaiCount;
        iHeCount = Bz1.iHeCount;
        iHuiCount = Bz1.iHuiCount;
    }

    /**
     * Resets only the tables, tallies, shen sha flags and the five relationship counters to 0. Gz,
     * naYin, geJu, yyScore, yunDate, the scalar results, strShenSha, tian, di and other keep their
     * values.
     */
    public void ZeroData() {
        int i, j;
        for (i = 0; i < 2; i++) {
            for (j = 0; j < 10; j++) {
                wu[i][j] = 0;
                shi[i][j] = 0;
                diShi[i][j] = 0;
                wsSort[i][j] = 0;
                if (j < 5) {
                    wuJ[i][j] = 0;
                    shiJ[i][j] = 0;
                    diShiJ[i][j] = 0;
                    wsSortJ[i][j] = 0;
                    wsYong[i][j] = 0;
                }
            }
        }
        for (i = 0; i < 10; i++) {
            tianShi[i] = 0;
            wuXing[i] = 0;
            shiShen[i] = 0;
            wxPower[i] = 0;
            ssPower[i] = 0;
            if (i < 5) {
                tianShiJ[i] = 0;
                wuXingJ[i] = 0;
                shiShenJ[i] = 0;
                wxPowerJ[i] = 0;
                ssPowerJ[i] = 0;
                iQinKu[i] = 0;
            }
        }
        for (i = 0; i < 4; i++) {
            for (j = 0; j < 51; j++) shenSha[i][j] = 0;
            iTian[i] = 0;
            iDi[i] = 0;
            if (i < 2) iRiKong[i] = 0;
        }
        iXingCount = 0;
        iChongCount = 0;
        iHaiCount = 0;
        iHeCount = 0;
        iHuiCount = 0;
    }
}
