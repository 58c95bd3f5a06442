/*
 * Pairs a TMlInfo with an id, three String fields and five iAddress ints.
 */
package me.MelteNex.BaZi;

class TRecordData {
    TMlInfo ming;
    int iId;//序号
    String sClass;
    String sRemark;
    String sRemarkName;
    int[] iAddress;

    TRecordData() {
        ming = new TMlInfo();
        iAddress = new int[5];
    }

    /**
     * ming is copied through TMlInfo.CopyData, the strings by reference and iAddress element by
     * element.
     */
    void CopyData(TRecordData Bz1) {
        ming.CopyData(Bz1.ming);
        iId = Bz1.iId;
        sClass = Bz1.sClass;
        sRemark = Bz1.sRemark;
        sRemarkName = Bz1.sRemarkName;
        for (int i = 0; i < 5; i++) {
            iAddress[i] = Bz1.iAddress[i];
        }
    }
}
