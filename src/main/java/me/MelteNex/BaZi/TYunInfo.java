package me.MelteNex.BaZi;

class TYunInfo 
{
	short			 age; 
    short				 Gz[];
    byte		 tianShi[];
    byte		 tianShiJ[];
    byte 		 diShi[][];
    byte 		 diShiJ[][];
    TTianEx 		 tian[];
    TDiEx 		 di[];
    byte 		 shenSha[][];

    public TYunInfo()
    {
        // The ZeroData loops assume these sizes: 10 for tianShi and the diShi rows, 5 for tianShiJ
        // and the diShiJ rows, 37 for the shenSha rows.
        Gz=new short[3];
        tianShi=new byte[10];
        tianShiJ=new byte[5];
        diShi=new byte[2][10];
        diShiJ=new byte[2][5];
        tian=new TTianEx[2];
        di=new TDiEx[2];
        shenSha=new byte[2][37];
        for(int i=0;i<2;i++)
        {
            tian[i]=new TTianEx();
            di[i]=new TDiEx();
        }
    }

    //清空数据
    public void ZeroData()
    {
        // Clears only the byte tables. age, Gz, tian and di keep their values. The j<5 guard
        // clears the shorter diShiJ rows inside the same loop.
        for(int i=0;i<2;i++)
        {
            for(int j=0;j<10;j++)
            {
                diShi[i][j]=0;
                if(j<5){diShiJ[i][j]=0;}
            }
        }
        for(int i=0;i<10;i++)
        {
            tianShi[i]=0;
            if(i<5){tianShiJ[i]=0;}
        }
        for(int i=0;i<2;i++)
        {
            for(int j=0;j<37;j++)
            {
                shenSha[i][j]=0;
            }
        }
    }
}
