/*
 * Builds the SQLite schema for stored birth records when Android first creates the database.
 * onCreate stores the handle in m_pBase, which the three private helpers all read. It then creates
 * case_data from the Field_Name columns and case_extra with one metadata row, each only when
 * sqlite_master lacks that table.
 */
package me.MelteNex.BaZi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MSqliteBase extends SQLiteOpenHelper {
	/**
	 * Joins the default class names into the single text value stored in case_extra.
	 */
	public static final String SeparStr=" ";

	/*------------------------------Members----------------------------------*/
	private SQLiteDatabase m_pBase;
	public String g_sInfo;
	
	/*--------------------------Static Definitions---------------------------*/
	public static final int VersionCode=1000;
	public static final int PlatformId=1;
	public static final String BaseType="birthData";
	public static final String BaseName="BaZi";

	/**
	 * Must equal Field_Name's length; CreateTable reads indices 0 to 13, so column order follows
	 * this array.
	 */
	public static final int Field_Count=14;
	public static final String Field_Name[]={
		"id",		// 主键
		"name",	// 姓名
		"sex",	// 性别
		"className",	// 类别
		"dateY",		// 年份
		"dateNum",	// 数字日期
		"dateStyle",// 日期类型
		"addrInd",	// 地址序号
		"addrName",	// 出生地
		"addrNum",	// 经纬度数字描述
		"remarkFile",// 备注文件名
		"tag1",	// 保留标记1
		"tag2",	// 保留标记2
		"remarkText"	// 备注文字
	};
	
	/**
	 * Must equal Default_Class's length, as CreateExtra loops exactly this many names.
	 */
	public static final int Class_Count=15;
	public static final String Default_Class[]={
		"家人",
		"亲戚朋友",
		"富商巨贾",
		"政界名人",
		"社会名流",
		"影视明星",
		"命理学者",
		"IT名人",
		"宗教人士",
		"历史人物",
		"军事家",
		"文学家",
		"科学家",
		"刑事犯罪",
		"临时保存"
	};
	
	//构造
	public MSqliteBase(Context context,String name,SQLiteDatabase.CursorFactory factory, int version) {
		super(context,name,factory,version);
		m_pBase=null;
		g_sInfo="";
	}

	//-----------------------------------------------------------
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Must come first: TableExists and both create helpers use m_pBase.
		m_pBase=db;
		if(!TableExists("case_data")) 
			CreateTable();		//不存在表则创建
		if(!TableExists("case_extra")) 
			CreateExtra();
	}

	private void CreateTable() {
		String s="create table case_data(";
		s=s+String.format("%s integer primary key,",Field_Name[0]);
		s=s+String.format("%s char(20),",Field_Name[1]);
		s=s+String.format("%s integer,",Field_Name[2]);
		s=s+String.format("%s char(20),",Field_Name[3]);
		s=s+String.format("%s integer,",Field_Name[4]);
		s=s+String.format("%s char(30),",Field_Name[5]);
		s=s+String.format("%s char(5),",Field_Name[6]);
		s=s+String.format("%s char(30),",Field_Name[7]);
		s=s+String.format("%s varchar(150),",Field_Name[8]);
		s=s+String.format("%s char(40),",Field_Name[9]);
		s=s+String.format("%s char(50),",Field_Name[10]);
		s=s+String.format("%s varchar(100),",Field_Name[11]);
		s=s+String.format("%s varchar(100),",Field_Name[12]);
		s=s+String.format("%s text);",Field_Name[13]);

		m_pBase.execSQL(s);
	}
	
	private void CreateExtra() {
		int i;
		// These columns are declared without types; the i<4 tests put a comma after every name but
		// the fifth.
		String ExField[]={"PlatformId","verCode","primaryId","className","baseType"};

		String s="";
		for(i=0;i<ExField.length;i++){
			s+=String.format("%s",ExField[i]);
			if(i<4)
				s=s+",";	//分隔标志
		}
		
		s="create table case_extra("+s+");";

		m_pBase.execSQL(s);

		s="";
		for(i=0;i<ExField.length;i++){
			s+=String.format("%s",ExField[i]);
			if(i<4)
				s=s+",";
		}
		s="insert into case_extra("+s;

		s+=") values (";
		// Values follow ExField order: platform id, version code and 0 for primaryId, then the
		// class list and base type.
		String s1=String.format("%d, %d, %d, ", PlatformId,VersionCode,0);
		String s2="";
		for(i=0;i<Class_Count;i++){
			s2+=String.format("%s", Default_Class[i]);
			if(i<(Class_Count-1))
				s2+=SeparStr;
		}
		// One pair of quotes wraps the whole space-separated list, so all 15 names form one text
		// value.
		s2="'"+s2+"'";
		s1+=s2;
		s1+=String.format(", '%s'",BaseType);
		s=s+s1+");";
		m_pBase.execSQL(s);
	}

	/**
	 * Counts sqlite_master rows of type table with the given name; the cursor is closed before
	 * returning.
	 */
	private boolean TableExists(String tableName) {		//判断表是否存在
		Cursor cursor=m_pBase.rawQuery("select name from sqlite_master where type='table' and name='"+tableName+"';",null);
		boolean bExists=cursor.getCount()>0;
		cursor.close();
		return bExists;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
