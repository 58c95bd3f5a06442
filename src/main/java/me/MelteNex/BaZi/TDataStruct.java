package me.MelteNex.BaZi;

//--------------------------------数据结构------------------------------
class TDataStruct {
    char[] name;//名称
    char[] className;
    boolean sex;//性别
    short date[];//日期
    short sheng;//省
    short shi;//市
    short shiqu;
    float jingdu;
    float weidu;
    char[] diname;
    int tagL1;//标签位置
    int tagL2;//标签位置
    byte del;//删除
    char[] tagCh1;//标签中文
    char[] tagCh2;
    boolean nlorgl;
    boolean nlrun;//闰月
    char[] event;
    char[] tagText;

    int ind;//ID
    /**
     * Only the arrays are allocated. Numbers, flags and index fields start at 0 or false, and the
     * buffer sizes cap what callers can store.
     */
    public TDataStruct() {
        name = new char[6];//名称
        className = new char[7];
        date = new short[5];//日期
        diname = new char[31];//地名
        event = new char[21];
        tagText = new char[501];
        tagCh1 = new char[10];//标签中文
        tagCh2 = new char[10];//标签中文
    }
}
