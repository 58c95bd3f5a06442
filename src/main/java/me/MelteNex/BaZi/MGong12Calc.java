/*
 * Places 45 named stars into twelve palaces for one year of a chart. Init loads the birth input.
 * Each Run then resets the shared m_info and sets the year. CalcInfo derives the year's cycle
 * index, age and palace branches, and GetShenSha then appends star indices to each palace's lucky
 * or unlucky list. The result is copied into the caller's object, so one calculator can serve many
 * years in turn.
 */
package me.MelteNex.BaZi;

public class MGong12Calc {
	/**
	 * Twelve palace labels; this table and NvGong match except at positions 2 and 3.
	 */
	public static final String NanGong[]={
        "\u547d\u5bab","\u8d22\u5e1b","\u5144\u5f1f","\u7530\u5b85",
        "\u5b50\u5973","\u5974\u4ec6","\u592b\u59bb","\u75be\u5384",
        "\u8fc1\u79fb","\u5b98\u7984","\u798f\u5fb7","\u76f8\u8c8c"
	};
	public static final String NvGong[]={
        "\u547d\u5bab","\u8d22\u5e1b","\u59af\u5a0c","\u7236\u6bcd",
        "\u5b50\u5973","\u5974\u4ec6","\u592b\u59bb","\u75be\u5384",
        "\u8fc1\u79fb","\u5b98\u7984","\u798f\u5fb7","\u76f8\u8c8c"
	};
	/**
	 * Indexed by AllocateShen's which argument: positions 0 to 27 go to the unlucky lists, 28 to
	 * 44 to the lucky lists.
	 */
	public static final String ShenSha[]={
        "\u5c81\u7834","\u592a\u5c81","\u767d\u864e","\u6666\u6c14",
        "\u8d2f\u7d22","\u6b7b\u7b26","\u4e94\u9b3c","\u4e27\u95e8",
        "\u66b4\u8d25","\u5929\u72d7","\u75c5\u7b26","\u6843\u82b1",
        "\u5b64\u8fb0","\u5be1\u5bbf","\u4e09\u5211","\u516d\u5bb3",
        "\u52ab\u715e","\u4ea1\u795e","\u534e\u76d6","\u707e\u715e",
        "\u8c79\u5c3e","\u62ab\u5934","\u5927\u715e","\u6307\u80cc",
        "\u62ab\u9ebb","\u5352\u66b4","\u56da\u72f1","\u9634\u715e",
        "\u5c06\u661f","\u5929\u5fb7","\u7d2b\u5fae","\u5929\u559c",
        "\u9a7f\u9a6c","\u7ea2\u9e3e","\u5730\u89e3","\u516b\u5ea7",
        "\u7389\u5802","\u5c81\u5408","\u6708\u7a7a","\u6708\u5fb7",
        "\u798f\u661f","\u5929\u89e3","\u9f99\u5fb7","\u592a\u9633",
        "\u592a\u9634"
	};
	
	private TGong12Input m_input=new TGong12Input();
	private TGong12Info m_info= new TGong12Info();

	public void Init(TGong12Input input)
	{
		m_input.CopyData(input);
	}

	public MGong12Calc() {
		
	}
	
	/**
	 * Finds the palace whose branch equals index: CalcInfo gives palace p the branch (ming - p)
	 * mod 12, so p is ming - index, wrapped. With ming 3 and index 5, p is 10 and gong[10].zhi is
	 * 5. A list already holding MAX_SHEN entries drops the star.
	 */
	private void AllocateShen(int which,int index,boolean bJi){
		int iGong=m_info.ming - index;
		if(iGong<0) iGong+=12;
		if(bJi){
			if(m_info.gong[iGong].jCount<GongInfo.MAX_SHEN)
				m_info.gong[iGong].ji[m_info.gong[iGong].jCount++]=(byte)which;
		}else{
			if(m_info.gong[iGong].xCount<GongInfo.MAX_SHEN)
				m_info.gong[iGong].xiong[m_info.gong[iGong].xCount++]=(byte)which;
		}
	}
	
	private void GetShenSha(){
		int i,k;
		// k is a branch from 0 to 11; each star sits at an offset from k, a pick by k%3 or k%4, or
		// a reflection such as 9-k wrapped.
		if(m_input.i12GongShenSha==0)
			k=m_input.Gz[0]%12;
		else
			k=m_info.gz%12;		//流年以该年地支为准
		
		//年支相关
		switch(k%3){
		case 0:i=10;break;
		case 1:i=6;break;
		case 2:i=2;break;
		default:i=0;break;
		}
		AllocateShen(0,i,false);
		AllocateShen(1,k,false);
		i=(k+8)%12;
		AllocateShen(2,i,false);
		i=(k+1)%12;
		AllocateShen(3,i,false);
		i=(k+3)%12;
		AllocateShen(4,i,false);
		i=(k+5)%12;
		AllocateShen(5,i,false);
		i=(k+4)%12;
		AllocateShen(6,i,false);
		i=(k+2)%12;
		AllocateShen(7,i,false);
		i=(k+7)%12;
		AllocateShen(8,i,false);
		i=(k+10)%12;
		AllocateShen(9,i,false);
		i=(k+11)%12;
		AllocateShen(10,i,false);
		switch(k%4){
		case 0:i=1;break;
		case 1:i=10;break;
		case 2:i=7;break;
		case 3:i=4;break;
		}
		AllocateShen(11,i,false);
		// j rounds k down to a multiple of 3: k=7 gives j=6, putting star 12 on branch 9 and star
		// 13 on branch 5.
		int j=(k/3)*3;
		i=(j+3)%12;
		AllocateShen(12,i,false);
		i=(j+11)%12;
		AllocateShen(13,i,false);

		// Looked up by k, so k must be in 0 to 11; k=3 puts star 14 on branch 6.
		byte temp[]={ 0,4,11,6,1,5,9,7,2,6,10,2};
		i=temp[k];
		AllocateShen(14,i,false);
		i=9-k;
		if(i<0)i+=12;
		AllocateShen(15,i,false);
		switch(k%4){
		case 0:i=9;break;
		case 1:i=6;break;
		case 2:i=3;break;
		case 3:i=0;break;
		}
		AllocateShen(16,i,false);
		switch(k%4){
		case 0:i=3;break;
		case 1:i=0;break;
		case 2:i=9;break;
		case 3:i=6;break;
		}
		AllocateShen(17,i,false);
		switch(k%4){
		case 0:i=8;break;
		case 1:i=5;break;
		case 2:i=2;break;
		case 3:i=11;break;
		}
		AllocateShen(18,i,false);
		switch(k%4){
		case 0:i=10;break;
		case 1:i=7;break;
		case 2:i=4;break;
		case 3:i=1;break;
		}
		AllocateShen(19,i,false);
		switch(k%4){
		case 0:i=2;break;
		case 1:i=11;break;
		case 2:i=8;break;
		case 3:i=5;break;
		}
		AllocateShen(20,i,false);

		i=6-k;
		if(i<0)i+=12;
		AllocateShen(21,i,false);
		i=(k+8)%12;
		AllocateShen(22,i,false);
		switch(k%4){
		case 0:i=0;break;
		case 1:i=9;break;
		case 2:i=6;break;
		case 3:i=3;break;
		}
		AllocateShen(23,i,false);
		i=(k+9)%12;
		AllocateShen(24,i,false);
		i=(k+3)%12;
		AllocateShen(25,i,false);
		switch(k%4){
		case 0:i=10;break;
		case 1:i=7;break;
		case 2:i=4;break;
		case 3:i=1;break;
		}
		AllocateShen(26,i,false);
		switch(k%4){
		case 0:i=5;break;
		case 1:i=2;break;
		case 2:i=11;break;
		case 3:i=8;break;
		}
		AllocateShen(27,i,false);

		//吉神
		switch(k%4){
		case 0:i=4;break;
		case 1:i=1;break;
		case 2:i=10;break;
		case 3:i=7;break;
		}
		AllocateShen(28,i,true);
		i=(k+9)%12;
		AllocateShen(29,i,true);
		i=(k+7)%12;
		AllocateShen(30,i,true);
		i=11-k;
		if(i<0)i+=12;
		AllocateShen(31,i,true);
		switch(k%4){
		case 0:i=6;break;
		case 1:i=3;break;
		case 2:i=0;break;
		case 3:i=9;break;
		}
		AllocateShen(32,i,true);
		i=5-k;
		if(i<0)i+=12;
		AllocateShen(33,i,true);
		// Integer halving after the wrap: k=3 gives 4, then 2+7 = 9; k=0 gives 1, then 7.
		i=k-11;
		if(i<0)i+=12;
		i=(i/2+7)%12;
		AllocateShen(34,i,true);
		i=0-k;
		if(i<0)i+=12;
		AllocateShen(35,i,true);
		i=3-k;
		if(i<0)i+=12;
		AllocateShen(36,i,true);
		i=3-k;
		if(i<0)i+=12;
		AllocateShen(37,i,true);
		i=(k+6)%12;
		AllocateShen(38,i,true);
		i=(k+5)%12;
		AllocateShen(39,i,true);
		i=(k+9)%12;
		AllocateShen(40,i,true);
		i=0-k;
		if(i<0)i+=12;
		AllocateShen(41,i,true);
		i=(k+7)%12;
		AllocateShen(42,i,true);
		i=(k+1)%12;
		AllocateShen(43,i,true);
		i=(k+3)%12;
		AllocateShen(44,i,true);
	}
	
	private void CalcInfo(){
		m_info.ming=(byte)m_input.mgong;
		// Counts the birth year as 1, so the age equals Run's iYear.
		m_info.age=(short)(m_info.year-m_input.gDate[0]+1);
		// Adding 6000, a multiple of 60, keeps the sum non-negative without changing the
		// remainder.
		m_info.gz=(short)((m_info.year+897+6000)%60);		//该年GZ
		int k=(m_info.gz%12)-(m_input.Gz[0]%12);	//决定流年定宫数
		// The difference lies in -11 to 11; adding 24 before %12 brings it to 0 to 11.
		k=(k+24)%12;
		
		// Steps back from ming by that difference: year branch 5, birth branch 2 and ming 4 give k
		// 3 and xian 1.
		k=(m_info.ming-k+24)%12;
		m_info.xian=(byte)k;
		m_info.nian=(byte)(m_info.gz%12);
		
		for (int i = 0; i < 12; i++) {	//设定各宫地支
			// With ming 4, gong[0] gets 4 and gong[5] gets 11.
			m_info.gong[i].zhi=(byte)((m_info.ming-i+24)%12);
		}
	}

	/**
	 * Returns false without touching info when iYear is outside 1 to 150.
	 */
	public boolean Run(int iYear,TGong12Info info){
		if(iYear<1 || iYear>150)
			return false;

		int year=iYear+m_input.gDate[0]-1;	//相对于出生年
		
		// AllocateShen only appends to palace lists, so they have to start empty for each year.
		m_info.ZeroData();
		m_info.year=(short)year;
		
		CalcInfo();
		// Must follow CalcInfo, since it reads the ming and gz set there.
		GetShenSha();
		
		info.CopyData(m_info);
		return true;
	}
}
