package me.MelteNex.BaZi;

/**
 * One search result row. Fields are set directly and there is no reset method.
 */
class TSearchInfoItem
{
	int			iRecordId;				//数据库记录号
	String		cClass;					//分类
	String		cName;					//名字
	boolean		bSex;
	boolean 	bNongLi;			//true=农历 false=阳历
	boolean		bRun;
	short[]		iGanZhi=new short[4];	//干支数字
	double		fDate;               //儒略日
	short[]		iDate=new short[5];      //年月日时分
	short		iSimilar;				//相似度
}
