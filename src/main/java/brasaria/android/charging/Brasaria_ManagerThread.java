package brasaria.android.charging;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Properties;

import brasaria.android.https.Brasaria_Go_Cmwap;
import brasaria.android.sms.Brasaria_SendSMS;

import tools.android.logs.Logs;
import tools.android.secret.DK_CreateSecret;

public class Brasaria_ManagerThread
{

    private int mAction = -1;
    private Context mContext;
    private String Charging_Key;
    private String Yilian_info;
    private String Yilian_dk;

    private String Yilian_queryurl;
    private String Yilian_ssid;
    private String Yilian_pbid;
    private String Yilian_userid;

    private int MobileItem_Index;
    private int CardItem_Index;
    private String SynRes;
    private String Card_Number;
    private String Card_Password;

    public static final int Action_GetProtocol = 1;
    public static final int Action_MobileCharging = 2;
    public static final int Action_CardCharging = 3;
    public static final int Action_BankCharging = 4;
    public static final int Action_GetPhoneNumber = 5;
    public static final int Action_SetWapApn = 6;
    public static final int Action_SetNetApn = 7;
    public static final int Action_SendBankChargingSuccess = 8;
    public static final int Action_SendBankChargingFail = 9;
    public static final int Action_HuafubaoCharging = 10;
    public static final int Action_YilianCharging = 11;
    public static final int Action_YilianQuery = 12;
    public static final int Action_AlipayQuery = 13;

    public Brasaria_ManagerThread(Context context)
    {
        mContext = context;
    }

    public void StartManagerThread_GetProtocol(int action, String charging_key)
    {
        mAction = action;
        Charging_Key = charging_key;
        StartRun();
    }

    public void StartManagerThread_ChargingByMobile(int action,
            int mobileitem_index)
    {
        mAction = action;
        MobileItem_Index = mobileitem_index;
        StartRun();
    }

    public void StartManagerThread_ChargingByCard(int action,
            String cardnumber, String cardpassword, int carditem_index)
    {
        mAction = action;
        Card_Number = cardnumber;
        Card_Password = cardpassword;
        CardItem_Index = carditem_index;
        StartRun();
    }

    public void StartManagerThread_ChargingByYilian(int action, String info,
            String dk)
    {
        mAction = action;
        Yilian_info = info;
        Yilian_dk = dk;
        StartRun();
    }

    public void StartManagerThread_QueryYilian(int action, String queryurl,
            String ssid, String yilian_pbid, String userid)
    {
        mAction = action;
        Yilian_queryurl = queryurl;
        Yilian_ssid = ssid;
        Yilian_pbid = yilian_pbid;
        Yilian_userid = userid;
        StartRun();
    }

    public void StartManagerThread_QueryAlipay(int action)
    {
        mAction = action;
        StartRun();
    }

    public void StartManagerThread_ChargingByBank(int action, String synres)
    {
        mAction = action;
        SynRes = synres;
        StartRun();
    }

    // -----------------------------------------------------------------------
    private void StartRun()
    {
        ThreadGroup tg = new ThreadGroup("brasaria_ManagerThread");
        Thread t = new Thread(tg, Action_run);
        t.start();
    }

    private Runnable Action_run = new Runnable()
    {
        public void run()
        {
            Logs.i("info", "Action_run is run...");
            switch (mAction)
            {
                case Action_GetProtocol:
                    Get_Protocol_1();
                    break;
                case Action_MobileCharging:
                    Charging_By_Mobile_1();
                    break;
                case Action_CardCharging:
                    Charging_By_Card_1();
                    break;
                case Action_BankCharging:
                    Charging_By_Bank_1();
                    break;
                case Action_SendBankChargingSuccess:
                    Send_Bank_Result_Success();
                    break;
                case Action_SendBankChargingFail:
                    Send_Bank_Result_Fail();
                    break;
                case Action_HuafubaoCharging:
                    Charging_By_Huafubao_1();
                    break;
                case Action_YilianCharging:
                    Charging_By_Yilian_1();
                    break;
                default:
                    break;
                case Action_YilianQuery:
                    Query_Yilian_result_1();
                    break;
                case Action_AlipayQuery:
                    Query_Alipay_result_1();
                    break;
            }
            Logs.i("info", "Action_run is end...");
        }
    };

    // --------------------------------------获取协议---------------------------------------
    private void Get_Protocol_1()
    {
        Logs.i("info", "Get_Protocol_1 is run...");
        try
        {
            if (Brasaria_Statics.isTabletDevice)// 平板
            {
                Logs.i("info", "It is TabletDevice,not mobile phone");
                if (Brasaria_Statics.IsNetWorkEnable(mContext)) // 网络正常
                {
                    Logs.i("info", "go connect is wifi");
                    Get_Protocol_2(null);
                }
                else
                {
                    Intent mintent = new Intent();
                    mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                    mintent.putExtra("action",
                            "brasaria.android.action.SETNET_FAIL");
                    mContext.sendBroadcast(mintent);
                }
            }
            else
            {
                // 手机
                Logs.i("info", "It is mobile phone,not TabletDevice");

                if (Brasaria_Statics.IsNetWorkEnable(mContext)) // 网络连接正常
                {
                    if (Brasaria_Statics.IsWifiNet)
                    {
                        Logs.i("info", "go connect is wifi");
                        Get_Protocol_2(null);
                    }
                    else if (Brasaria_Statics.IsCMNET(mContext))
                    {
                        Logs.i("info", "go connect is cmnet");
                        Get_Protocol_2(null);
                    }
                    else
                    {
                        Logs.i("info", "go connect is cmwap");
                        Get_Protocol_2("10.0.0.172");
                    }
                }
                else if (Brasaria_Statics.SetMobileNetEnable(mContext)) // 尝试设置网络
                {
                    Brasaria_Statics.IsWifiNet = false;
                    // 判断wap
                    if (Brasaria_Statics.IsCMNET(mContext))
                    {
                        Logs.i("info", "go connect is cmnet");
                        Get_Protocol_2(null);
                    }
                    else
                    {
                        Logs.i("info", "go connect is cmwap");
                        Get_Protocol_2("10.0.0.172");
                    }
                }
                else
                {
                    Intent mintent = new Intent();
                    mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                    mintent.putExtra("action",
                            "brasaria.android.action.SETNET_FAIL");
                    mContext.sendBroadcast(mintent);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Intent mintent = new Intent();
            mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
            mintent.putExtra("action", "brasaria.android.action.SETNET_FAIL");
            mContext.sendBroadcast(mintent);
        }
        Logs.i("info", "Get_Protocol_1 is end...");
    }

    private void Get_Protocol_2(String proxy)
    {
        Logs.i("info", "Get_Protocol_2 is run...");
        try
        {
            if (Charging_Key != null)
            {
                String cdid = null;// CD ID
                if (Brasaria_Statics.CdId != null)
                    cdid = Brasaria_Statics.CdId;
                else
                    cdid = Brasaria_Statics.GetChId(mContext);
                Brasaria_Go_Cmwap go_cmwap = new Brasaria_Go_Cmwap(proxy);

                byte[] b_info = null;

                if (Brasaria_Statics.PhoneInfo != null)
                    b_info = Brasaria_Statics.PhoneInfo.getBytes();
                String data = go_cmwap.Get_Protocol(Charging_Key, cdid, b_info);
                if (data != null)
                {
                    // 解密
                    data = DK_CreateSecret
                            .DecryptByDESFromStringKey(data,
                                    Brasaria_Statics.SecretKey);
                    // 解析
                    Brasaria_Resolve_Protocol.Resolve_Protocol(data, mContext);
                    // 下载图片
                    if (Brasaria_Resolve_Protocol.IMG_URL != null)
                    {
                        Logs.i("info", "get img");
                        Brasaria_Resolve_Protocol.IMG_Bitmap = go_cmwap
                                .Get_Bitmap(Brasaria_Resolve_Protocol.IMG_URL);
                        Brasaria_Statics.CreateBitmap(mContext,
                                Brasaria_Resolve_Protocol.IMG_Bitmap);
                        Brasaria_Resolve_Protocol.IMG_Bitmap = null;
                    }
                    // 检查计费
                    if (Brasaria_Resolve_Protocol.Status_Text == null
                            || Brasaria_Resolve_Protocol.Status_Text.equals(""))
                    {
                        Intent mintent = new Intent();
                        mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                        mintent.putExtra("action",
                                "brasaria.android.action.GETPROTOCOL_FAIL");
                        mContext.sendBroadcast(mintent);
                    }
                    else if (Brasaria_Resolve_Protocol.Status_Text.equals("10000"))// 支付正常
                    {
                        Logs.i("info", "get protocol is success");
                        if (Brasaria_Resolve_Protocol.mChargType_Item != null
                                && Brasaria_Resolve_Protocol.mChargType_Item.length > 1)
                        {
                            Intent mintent = new Intent();
                            mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                            mintent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Show);
                            mintent.putExtra("action",
                                    "brasaria.android.action.GO_LIST_UI");
                            mContext.sendBroadcast(mintent);
                        }
                        else
                        // 只有一个支付方式时，直接调用支付方式界面
                        {
                            if (Brasaria_Resolve_Protocol.mMobile_Item != null) // 移动支付
                            {
                                Intent mintent = new Intent();
                                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                                mintent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Show);
                                mintent.putExtra("action",
                                        "brasaria.android.action.GO_MOBILE_CHARGING_UI");
                                mContext.sendBroadcast(mintent);
                            }
                            else if (Brasaria_Resolve_Protocol.mCard_Item != null) // 充值卡充值
                            {
                                Intent mintent = new Intent();
                                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                                mintent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Show);
                                mintent.putExtra("action",
                                        "brasaria.android.action.GO_CARD_CHARGING_UI");
                                mContext.sendBroadcast(mintent);
                            }
                            else if (Brasaria_Resolve_Protocol.mYilian_Item != null) // 银联
                            {
                                Intent mintent = new Intent();
                                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                                mintent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Show);
                                mintent.putExtra("action",
                                        "brasaria.android.action.GO_YILIAN_CHARGING_UI");
                                mContext.sendBroadcast(mintent);
                            }
                            else if (Brasaria_Resolve_Protocol.mAlipay_Item != null) // 支付宝
                            {
                                Intent mintent = new Intent();
                                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                                mintent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Show);
                                mintent.putExtra("action",
                                        "brasaria.android.action.GO_ALIPAY_CHARGING_UI");
                                mContext.sendBroadcast(mintent);
                            }
                            else if (Brasaria_Resolve_Protocol.mBank_Item != null) // 網络银行
                            {
                                Intent mintent = new Intent();
                                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                                mintent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Show);
                                mintent.putExtra("action",
                                        "brasaria.android.action.GO_LIST_UI");
                                mContext.sendBroadcast(mintent);
                            }
                        }
                        // 暂时存储ssid
                        Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                        db_ssid.AddAllSSID(mContext, getssid_info());
                    }
                    else
                    // 支付错误
                    {
                        Intent mintent = new Intent();
                        mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                        mintent.putExtra("action",
                                "brasaria.android.action.GETPROTOCOL_FAIL");
                        mContext.sendBroadcast(mintent);
                    }
                }
                else
                // 获取失败
                {
                    Intent mintent = new Intent();
                    mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                    mintent.putExtra("action",
                            "brasaria.android.action.GETPROTOCOL_FAIL");
                    mContext.sendBroadcast(mintent);
                }

            }
            else
            // ----charge_key为空时
            {
                Intent mintent = new Intent();
                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                mintent.putExtra("action",
                        "brasaria.android.action.GETPROTOCOL_FAIL");
                mContext.sendBroadcast(mintent);
            }
        }
        catch (Exception e)
        {
            Logs.i("info", "Protocol, Exception e == " + e);
            Intent mintent = new Intent();
            mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
            mintent.putExtra("action",
                    "brasaria.android.action.GETPROTOCOL_FAIL");
            mContext.sendBroadcast(mintent);
        }
        Logs.i("info", "Get_Protocol_2 is end...");
    }

    private void Get_Phone_Number()
    {
        Logs.i("info", "Get_Phone_Number is run...");
        try
        {
            Logs.i("info", "go connect is cmwap");
            Brasaria_Go_Cmwap go_cmwap = new Brasaria_Go_Cmwap("10.0.0.172");
            String res = go_cmwap.Get_PhoneNumber("http://wap.monternet.com/test/getHeader.jsp");
            if (res != null)
            {
                res = res.toLowerCase();
                if (res.indexOf("x-up-calling-line-id=") > -1) // 获取电话号码成功
                {
                    res = res.substring(res.indexOf("x-up-calling-line-id=") + 21);
                    Brasaria_Statics.PhoneNumber = res.substring(0,
                            res.indexOf("<br/>"));
                    Logs.i("info", "GetPhoneNumber_GetProtoclo , PhoneNumber == "
                            + Brasaria_Statics.PhoneNumber);
                    // 更改 PhoneInfo
                    if (Brasaria_Statics.PhoneInfo.indexOf("ptm=null") > -1)
                    {
                        Brasaria_Statics.PhoneInfo = Brasaria_Statics.PhoneInfo
                                .replace("ptm=null", "ptm="
                                        + Brasaria_Statics.PhoneNumber);
                    }
                    else if (Brasaria_Statics.PhoneInfo.indexOf("ptm=") > -1)
                    {
                        Brasaria_Statics.PhoneInfo = Brasaria_Statics.PhoneInfo
                                .replace("ptm=", "ptm="
                                        + Brasaria_Statics.PhoneNumber);
                    }
                    Logs.i("info",
                            "GetPhoneNumber_GetProtoclo, PhoneInfo == \r\n"
                                    + Brasaria_Statics.PhoneInfo);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Logs.i("info", "Get_Phone_Number is end...");
    }

    // --------------------------------------移动支付---------------------------------------
    private void Charging_By_Mobile_1()
    {
        Logs.i("info", "Charging_By_Mobile_1 is run...");
        try
        {
            if (Brasaria_Statics.SimType == 3)
            {
                if (Brasaria_Statics.IsNetWorkEnable(mContext)) // net网络正常
                {
                    Logs.i("info", "go connect is cmnet");
                    Charging_By_Mobile_2(null);
                }
                else if (Brasaria_Statics.SetMobileNetEnable(mContext)) // 尝试设置net网络
                {
                    Logs.i("info", "go connect is cmnet");
                    Charging_By_Mobile_2(null);
                }
                else
                {
                    Intent mintent = new Intent();
                    mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                    mintent.putExtra("action",
                            "brasaria.android.action.SETNET_FAIL");
                    mContext.sendBroadcast(mintent);
                }
            }
            else if (Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item != null) // wap支付,必须wap网络
            {
                if (Brasaria_Statics.MobileNetIsEnable(mContext)) // 移动网络已开
                {
                    if (Brasaria_Statics.IsCMNET(mContext)) // net网络，无法wap支付
                    {
                        Intent mintent = new Intent();
                        mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                        mintent.putExtra("action",
                                "brasaria.android.action.SETCMWAPAPN_FAIL");
                        mContext.sendBroadcast(mintent);
                    }
                    else
                    {
                        Logs.i("info", "go connect is cmwap");
                        Charging_By_Mobile_2("10.0.0.172");
                    }
                }
                else
                {
                    // 设置wap_apn失败
                    Intent mintent = new Intent();
                    mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                    mintent.putExtra("action",
                            "brasaria.android.action.SETCMWAPAPN_FAIL");
                    mContext.sendBroadcast(mintent);
                }
            }
            else
            // 短信支付
            {
                if (Brasaria_Statics.WifiNetIsEnable(mContext)) // wifi网络正常
                {
                    Logs.i("info", "go connect is wifi");
                    Charging_By_Mobile_2(null);
                }
                else if (Brasaria_Statics.MobileNetIsEnable(mContext)) // 移动网络正常
                {
                    // 判断wap
                    if (Brasaria_Statics.IsCMNET(mContext))
                    {
                        Logs.i("info", "go connect is cmnet");
                        Charging_By_Mobile_2(null);
                    }
                    else
                    {
                        Logs.i("info", "go connect is cmwap");
                        Charging_By_Mobile_2("10.0.0.172");
                    }
                }
                else if (Brasaria_Statics.SetMobileNetEnable(mContext)) // 尝试设置网络
                {
                    // 判断wap
                    if (Brasaria_Statics.IsCMNET(mContext))
                    {
                        Logs.i("info", "go connect is cmnet");
                        Charging_By_Mobile_2(null);
                    }
                    else
                    {
                        Logs.i("info", "go connect is cmwap");
                        Charging_By_Mobile_2("10.0.0.172");
                    }
                }
                else
                {
                    Intent mintent = new Intent();
                    mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                    mintent.putExtra("action",
                            "brasaria.android.action.SETNET_FAIL");
                    mContext.sendBroadcast(mintent);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Logs.i("info", "Charging_By_Mobile_1 is end...");
    }

    private void Charging_By_Mobile_2(String proxys)
    {
        Logs.i("info", "Charging_By_Mobile_2 is run...");
        boolean issuccess = false;// 只要有一次执行完成标为true
        try
        {
            Brasaria_Statics.HttpPay_Index++;

            boolean issendsmserr = false;
            // 发送短信
            int smsnumber = 0;
            int paynumber = 0;
            String cdid = null;// CD ID
            if (Brasaria_Statics.CdId != null)
                cdid = Brasaria_Statics.CdId;
            else
                cdid = Brasaria_Statics.GetChId(mContext);

            Brasaria_Go_Cmwap go_cmwap = new Brasaria_Go_Cmwap(proxys);
            if (Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].SMS_Item != null)
            {
                smsnumber = Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].SMS_Item.length;
                {
                    Brasaria_SendSMS sms = new Brasaria_SendSMS(null, null, null);
                    Logs.i("info",
                            "sms item num = "
                                    + Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].SMS_Item.length);
                    for (int i = 0; i < Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].SMS_Item.length; i++)
                    {
                        if (Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].SMS_Item[i] != null)
                        {
                            int times = 0;
                            int index = 0;
                            if (Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].SMS_Item[i].Get_SMS_NUM() != null)
                            {
                                times = Integer
                                        .parseInt(Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].SMS_Item[i]
                                                .Get_SMS_NUM());
                                Logs.i("info", "times == " + times);
                            }
                            sms.Set_smsnumber(Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].SMS_Item[i]
                                    .Get_SMS_SPC());
                            sms.Set_smsmessage(Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].SMS_Item[i]
                                    .Get_SMS_MSG());
                            sms.Set_smsurl(Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].SMS_Item[i]
                                    .Get_SMS_SYNOK());
                            for (int j = 0; j < times; j++)
                            {
                                try
                                {
                                    sms.SendSMS(mContext);
                                }
                                catch (Exception e1)
                                {
                                    e1.printStackTrace();
                                    Logs.i("info", "Exception e1 == " + e1);
                                    sms.isSendOut = true;
                                    issendsmserr = true;
                                    sms.unregisterReceiver(mContext);
                                }
                                // 等待短信发送结果
                                while (!sms.isSendOut)
                                {

                                }

                                if (sms.isSendOk)
                                {
                                    index++;
                                    Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].SMS_Item[i]
                                            .Set_SMS_Item("SMS_NUM", String.valueOf(times
                                                    - index));
                                    Logs.i("info", "sendok");
                                }
                                else
                                {
                                    Logs.i("info", "sendfail");
                                    issendsmserr = true;
                                }
                            }

                            if (index > 0 && times != 0)
                            {
                                String url = Brasaria_Statics.SYNOK
                                        + "&ssid="
                                        + Brasaria_Statics.SSID
                                        + "&billingid="
                                        + Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].SMS_Item[i]
                                                .Get_SMS_BILLING_ID()
                                        + "&billingtype=0&ud="
                                        + Brasaria_Statics.USERID
                                        + "&snum="
                                        + index
                                        + "&plate="
                                        + Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].SMS_Item[i]
                                                .Get_SMS_SPC();
                                // 同步
                                go_cmwap.Send_Result(url, null, cdid);
                            }
                        }
                        else
                            Logs.i("info", "SMS_Item[" + i + "] is null");
                    }
                    if (issendsmserr) // 短信发送失败
                    {
                        Intent mintent = new Intent();
                        mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                        mintent.putExtra("action",
                                "brasaria.android.action.SMS_SEND_FAIL");
                        mContext.sendBroadcast(mintent);
                        return;
                    }
                    issuccess = true;
                }
            }

            // 发送http请求计费
            if (Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item != null)
            {
                boolean isrecharging = false;
                String res = null;
                for (int i = 0; i < Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item.length; i++)
                {
                    paynumber++;
                    {
                        go_cmwap.GetHost(Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item[i]
                                .Get_PAY_URL());

                        if (go_cmwap
                                .Go_Charging(Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item[i]
                                        .Get_PAY_URL(),
                                        Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item[i]
                                                .Get_PAY_REF(),
                                        Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item[i]
                                                .Get_PAY_UAS(),
                                        Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item[i]
                                                .Get_PAY_KEY(),
                                        Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item[i]
                                                .Get_PAY_TYPE(),
                                        Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item[i]
                                                .Get_PAY_WTIME(),
                                        Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item[i]
                                                .Get_PAY_LEN(),
                                        Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item[i]
                                                .Get_PAY_DTIME(), cdid,
                                        Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item[i]
                                                .Get_Brasaria_Key_Item()))
                        {
                            issuccess = true;
                            String url = Brasaria_Statics.SYNOK
                                    + "&ssid="
                                    + Brasaria_Statics.SSID
                                    + "&number="
                                    + (smsnumber + paynumber)
                                    + "&index="
                                    + Brasaria_Statics.HttpPay_Index
                                    + "&billingid="
                                    + Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item[i]
                                            .Get_PAY_BILLING_ID()
                                    + "&billingtype="
                                    + Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item[i]
                                            .Get_PAY_TYPE() + "&ud="
                                    + Brasaria_Statics.USERID;
                            // 发送同步
                            res = go_cmwap
                                    .Send_Result(url,
                                            Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item[i]
                                                    .Get_PAY_UAS(), cdid);
                        }
                        else
                        {
                            String url = Brasaria_Statics.SYNERR
                                    + "&ssid="
                                    + Brasaria_Statics.SSID
                                    + "&number="
                                    + (smsnumber + paynumber)
                                    + "&index="
                                    + Brasaria_Statics.HttpPay_Index
                                    + "&billingid="
                                    + Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item[i]
                                            .Get_PAY_BILLING_ID()
                                    + "&billingtype="
                                    + Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item[i]
                                            .Get_PAY_TYPE() + "&ud="
                                    + Brasaria_Statics.USERID;
                            // 发送同步
                            res = go_cmwap
                                    .Send_Result(url,
                                            Brasaria_Resolve_Protocol.mMobile_Item[MobileItem_Index].PAY_Item[i]
                                                    .Get_PAY_UAS(), cdid);
                            if (res.indexOf("status: 10000")>-1
                                    && res.indexOf("PRICE") > -1) // 计费成功并且返回了协议
                            {
                                isrecharging = true;
                                break;
                            }
                        }
                    }
                }
                if (isrecharging)
                {
                    Brasaria_Resolve_Protocol.mChargType_Item = null;
                    Brasaria_Resolve_Protocol.mMobile_Item = null;
                    Brasaria_Resolve_Protocol.mCard_Item = null;
                    Brasaria_Resolve_Protocol.mBank_Item = null;

                    Brasaria_Resolve_Protocol.Resolve_Protocol(res, mContext);
                    if (Brasaria_Resolve_Protocol.Status_Text
                            .equals("10000")) // 支付成功
                    {
                        // 重试
                        Intent mintent = new Intent();
                        mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                        mintent.putExtra("action",
                                "brasaria.android.action.TRY_AGAIN");
                        mContext.sendBroadcast(mintent);
                        return;
                    }
                }
            }

            if (issuccess) // 只要一个计费成功
            {
                // 计费成功
                Intent mintent = new Intent();
                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                mintent.putExtra("action",
                        "brasaria.android.action.CHARGING_SUCCESS");
                mContext.sendBroadcast(mintent);
                // 修改本地ssid表
                Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                        Brasaria_Statics.SSID,
                        "支付成功", "1",
                        Brasaria_Statics.PdId);
            }
            else
            {
                // 计费失败
                Intent mintent = new Intent();
                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                mintent.putExtra("action",
                        "brasaria.android.action.CHARGING_FAIL");
                mContext.sendBroadcast(mintent);
                // 修改本地ssid表
                Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                        Brasaria_Statics.SSID,
                        "支付失败(Mobile End)", "1",
                        Brasaria_Statics.PdId);
            }

        }
        catch (Exception e)
        {
            Logs.i("info", "httppay, Exception e == " + e);
            if (issuccess)
            {
                Logs.i("info", "提示计费成功，Exception e == " + e);
                // 计费成功
                Intent mintent = new Intent();
                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                mintent.putExtra("action",
                        "brasaria.android.action.CHARGING_SUCCESS");
                mContext.sendBroadcast(mintent);
                // 修改本地ssid表
                Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                        Brasaria_Statics.SSID,
                        "支付成功", "1",
                        Brasaria_Statics.PdId);
            }
            else
            {
                Logs.i("info", "提示计费失败，Exception e == " + e);
                // 计费失败
                Intent mintent = new Intent();
                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                mintent.putExtra("action",
                        "brasaria.android.action.CHARGING_FAIL");
                mContext.sendBroadcast(mintent);
                // 修改本地ssid表
                Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                        Brasaria_Statics.SSID,
                        "支付失败(Mobile End)", "1",
                        Brasaria_Statics.PdId);
            }
        }

        Logs.i("info", "Charging_By_Mobile_2 is end...");
    }

    // --------------------------------------充值卡支付---------------------------------------
    private void Charging_By_Card_1()
    {
        Logs.i("info", "Charging_By_Card_1 is run...");
        try
        {
            Brasaria_Go_Cmwap go_cmwap;
            if (Brasaria_Statics.IsNetWorkEnable(mContext)) // 网络正常
            {
                if (Brasaria_Statics.IsWifiNet) // wifi网络
                {
                    Logs.i("info", "go connect is wifi");
                    go_cmwap = new Brasaria_Go_Cmwap(null);
                }
                else
                {
                    if (Brasaria_Statics.IsCMNET(mContext)) // net网络
                    {
                        Logs.i("info", "go connect is cmnet");
                        go_cmwap = new Brasaria_Go_Cmwap(null);
                    }
                    else
                    // wap网络
                    {
                        Logs.i("info", "go connect is cmwap");
                        go_cmwap = new Brasaria_Go_Cmwap("10.0.0.172");
                    }
                }
            }
            else if (Brasaria_Statics.SetMobileNetEnable(mContext)) // 尝试设置网络
            {
                if (Brasaria_Statics.IsCMNET(mContext)) // net网络
                {
                    Logs.i("info", "go connect is cmnet");
                    go_cmwap = new Brasaria_Go_Cmwap(null);
                }
                else
                // wap网络
                {
                    Logs.i("info", "go connect is cmwap");
                    go_cmwap = new Brasaria_Go_Cmwap("10.0.0.172");
                }
            }
            else
            {
                // 设置网络失败
                Intent mintent = new Intent();
                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                mintent.putExtra("action",
                        "brasaria.android.action.SETNET_FAIL");
                mContext.sendBroadcast(mintent);
                return;
            }

            // 支付充值卡
            String cdid = null;// CD ID
            if (Brasaria_Statics.CdId != null)
                cdid = Brasaria_Statics.CdId;
            else
                cdid = Brasaria_Statics.GetChId(mContext);
            String dk = DK_CreateSecret.EncryptByDESFromStringKey(
                    Brasaria_Statics.SecretKey, "YOUR_DES_KEY");
            String chargingurl = Brasaria_Resolve_Protocol.mCard_Item[CardItem_Index]
                    .Get_CARD_URL()
                    + "&dk=" + dk;
            String key = Brasaria_Resolve_Protocol.mCard_Item[CardItem_Index]
                    .Get_CARD_KEY();
            String price = Brasaria_Statics.PRICE;
            // 支付
            String res = go_cmwap.Pay_Card(chargingurl, key, Card_Number,
                    Card_Password, price, cdid);
            // 检查支付结果
            if (res.indexOf("10000") > -1)
            {
                String url = Brasaria_Statics.SYNOK
                        + "&ssid="
                        + Brasaria_Statics.SSID
                        + "&billingid="
                        + Brasaria_Resolve_Protocol.mCard_Item[CardItem_Index]
                                .Get_CARD_BILLING_ID() + "&billingtype=7&ud="
                        + Brasaria_Statics.USERID;
                // 修改后台
                go_cmwap.Send_Result(url, null, cdid);
                // 计费成功
                Intent mintent = new Intent();
                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                mintent.putExtra("action",
                        "brasaria.android.action.CHARGING_SUCCESS");
                mContext.sendBroadcast(mintent);
                // 修改本地ssid表
                Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                        Brasaria_Statics.SSID,
                        "支付成功", "7",
                        Brasaria_Statics.PdId);
            }
            else if (res.indexOf("1001") > -1
                    || res.indexOf("1002") > -1
                    || res.indexOf("1004") > -1)
            {
                // 计费错误
                Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                String tip = "支付失败，请检查卡号和密码稍后重试！";
                String tipdb = "支付异常";
                if (res.equals("1001"))
                {
                    tip = "支付失败，卡号验证错误！";
                    tipdb = "支付失败(卡号错误)";
                }
                else if (res.equals("1002"))
                {
                    tip = "支付失败，密码验证错误 ！";
                    tipdb = "支付失败(密码错误)";
                }
                else if (res.equals("1004"))
                {
                    tip = "支付失败，账号或密码验证失败！(请检查此卡是否已被使用)";
                    tipdb = "支付失败(验证失败)";
                }
                // 通知后台
                String url = Brasaria_Statics.SYNERR
                        + "&ssid="
                        + Brasaria_Statics.SSID
                        + "&billingid="
                        + Brasaria_Resolve_Protocol.mCard_Item[CardItem_Index]
                                .Get_CARD_BILLING_ID() + "&billingtype=7&ud="
                        + Brasaria_Statics.USERID + "&bs=" + res;
                go_cmwap.Send_Result(url, null, cdid);
                Intent mintent = new Intent();
                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                mintent.putExtra("carderr", tip);
                mintent.putExtra("action", "brasaria.android.action.CARD_FAIL");
                mContext.sendBroadcast(mintent);
                // 修改本地ssid表
                db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                        Brasaria_Statics.SSID, tipdb, "7",
                        Brasaria_Statics.PdId);
            }
            else
            // 结果未知，轮询查询支付结果（最长30秒）
            {
                long time = System.currentTimeMillis();
                String qurl = Brasaria_Statics.SYNQUERY
                        + "&ud="
                        + Brasaria_Statics.USERID
                        + "&billingtype=7";
                String queryres = null;
                while (!(queryres = go_cmwap.Query_Charging_result(qurl, cdid))
                        .equals("1"))// 有支付成功的记录则退出
                {
                    if (System.currentTimeMillis() - time < 1000 * 30)
                    {
                        try
                        {
                            Thread.sleep(1000 * 5);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                        break;
                }
                Logs.i("info", "queryres == " + queryres);
                if (queryres.equals("1"))// 查询成功
                {
                    String url = Brasaria_Statics.SYNOK
                            + "&ssid="
                            + Brasaria_Statics.SSID
                            + "&billingid="
                            + Brasaria_Resolve_Protocol.mCard_Item[CardItem_Index]
                                    .Get_CARD_BILLING_ID()
                            + "&billingtype=7&ud=" + Brasaria_Statics.USERID;
                    // 通知后台
                    go_cmwap.Send_Result(url, null, cdid);
                    Intent mintent = new Intent();
                    mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                    mintent.putExtra("action",
                            "brasaria.android.action.CHARGING_SUCCESS");
                    mContext.sendBroadcast(mintent);
                    // 修改本地表
                    Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                    db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                            Brasaria_Statics.SSID,
                            "支付成功", "7",
                            Brasaria_Statics.PdId);
                }
                else
                {
                    String url = Brasaria_Statics.SYNERR
                            + "&ssid="
                            + Brasaria_Statics.SSID
                            + "&billingid="
                            + Brasaria_Resolve_Protocol.mCard_Item[CardItem_Index]
                                    .Get_CARD_BILLING_ID()
                            + "&billingtype=7&ud=" + Brasaria_Statics.USERID;
                    // 修改后台
                    go_cmwap.Send_Result(url, null, cdid);
                    // 计费退出
                    Intent mintent = new Intent();
                    mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                    mintent.putExtra("action",
                            "brasaria.android.action.CARD_EXIT");
                    mContext.sendBroadcast(mintent);
                    // 修改本地ssid表
                    Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                    db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                            Brasaria_Statics.SSID,
                            "支付失败", "7",
                            Brasaria_Statics.PdId);
                }
            }
        }
        catch (Exception e)
        {
            Logs.i("info", "Run_ChargingByCard, Exception e == " + e);
            Intent mintent = new Intent();
            mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
            mintent.putExtra("carderr", "支付失败，请稍后再试！");
            mintent.putExtra("action", "brasaria.android.action.CARD_FAIL");
            mContext.sendBroadcast(mintent);
            // 修改本地ssid表
            Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
            db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                    Brasaria_Statics.SSID, "支付失败", "7",
                    Brasaria_Statics.PdId);
        }
        Logs.i("info", "Charging_By_Card_1 is end...");
    }

    // --------------------------------------网络银行支付---------------------------------------
    private void Charging_By_Bank_1()
    {
        Logs.i("info", "Charging_By_Bank_1 is run...");
        try
        {
            if (Brasaria_Statics.IsNetWorkEnable(mContext)) // 网络正常
            {
                if (Brasaria_Statics.IsWifiNet)
                // wifi网络
                {
                    Logs.i("info", "go connect is wifi");
                    Charging_By_Bank_2(null);
                }
                else
                {
                    if (Brasaria_Statics.IsCMNET(mContext)) // net网络
                    {
                        Logs.i("info", "go connect is cmnet");
                        Charging_By_Bank_2(null);
                    }
                    else
                    // wap网络
                    {
                        Logs.i("info", "go connect is cmwap");
                        Charging_By_Bank_2("10.0.0.172");
                    }
                }
            }
            else if (Brasaria_Statics.SetMobileNetEnable(mContext)) // 尝试设置移动网络
            {
                if (Brasaria_Statics.IsCMNET(mContext)) // net网络
                {
                    Logs.i("info", "go connect is cmnet");
                    Charging_By_Bank_2(null);
                }
                else
                // wap网络
                {
                    Logs.i("info", "go connect is cmwap");
                    Charging_By_Bank_2("10.0.0.172");
                }
            }
            else
            // 设置网络失败
            {
                Intent mintent = new Intent();
                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                mintent.putExtra("action",
                        "brasaria.android.action.SETNET_FAIL");
                mContext.sendBroadcast(mintent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Logs.i("info", "Charging_By_Bank_1 is end...");
    }

    private void Charging_By_Bank_2(String proxys)
    {
        Logs.i("info", "Charging_By_Bank_2 is run...");
        try
        {
            Brasaria_Go_Cmwap go_cmwap = new Brasaria_Go_Cmwap(proxys);
            String cdid = null;// CD ID
            if (Brasaria_Statics.CdId != null)
                cdid = Brasaria_Statics.CdId;
            else
                cdid = Brasaria_Statics.GetChId(mContext);
            String url = Brasaria_Resolve_Protocol.mBank_Item.Get_BANK_URL();
            String res = go_cmwap.GetUmPayInfo(url, cdid);
            if (res.indexOf("token") > -1 && res.indexOf("trade_no") > -1)
            {
                Properties p = new Properties();
                p.load(new ByteArrayInputStream(res.getBytes()));

                Intent mintent = new Intent();
                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                mintent.putExtra("action", "brasaria.android.action.GO_BANK_UI");
                mintent.putExtra("token", p.getProperty("token"));
                mintent.putExtra("trade_no", p.getProperty("trade_no"));
                mContext.sendBroadcast(mintent);
            }
            else
            // 创建订单失败
            {
                Intent mintent = new Intent();
                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                mintent.putExtra("action", "brasaria.android.action.GET_UMPAY_FAIL");
                mintent.putExtra("banktip", "创建订单失败，请稍后重试！");
                mContext.sendBroadcast(mintent);
            }
        }
        catch (Exception e)
        {
            Logs.i("info", "Charging_By_Bank_2, Exception e == " + e);
            Intent mintent = new Intent();
            mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
            mintent.putExtra("action", "brasaria.android.action.GET_UMPAY_FAIL");
            mintent.putExtra("banktip", "创建订单失败，请稍后重试！");
            mContext.sendBroadcast(mintent);
        }
        Logs.i("info", "Charging_By_Bank_2 is end...");
    }

    private void Send_Bank_Result_Success()
    {
        String resok = null;
        try
        {
            String cdid = null;// CD ID
            if (Brasaria_Statics.CdId != null)
                cdid = Brasaria_Statics.CdId;
            else
                cdid = Brasaria_Statics.GetChId(mContext);
            Logs.i("info", "go connect is cmnet");
            Brasaria_Go_Cmwap go_cmwap = new Brasaria_Go_Cmwap(null);
            if (Brasaria_Statics.IsNetWorkEnable(mContext))
            {
                if (!Brasaria_Statics.IsWifiNet)
                {
                    if (!Brasaria_Statics.IsCMNET(mContext))
                    {
                        Logs.i("info", "go connect is cmwap");
                        // 切换至wap
                        go_cmwap = new Brasaria_Go_Cmwap("10.0.0.172");
                    }
                }
            }

            String urlok = Brasaria_Statics.SYNOK
                    + "&ssid="
                    + Brasaria_Statics.SSID
                    + "&billingid="
                    + Brasaria_Resolve_Protocol.mBank_Item.Get_BANK_BILLING_ID()
                    + "&billingtype=8&ud=" + Brasaria_Statics.USERID + "&bs="
                    + SynRes;

            // 同步成功通知服务器
            resok = go_cmwap.Send_Result(urlok, "", cdid);
            Logs.i("info", "bankresok == " + resok);
            if (resok.equals("10000"))
            {
                Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                        Brasaria_Statics.SSID,
                        "支付成功", "8",
                        Brasaria_Statics.PdId);
            }
            else if (resok.equals(-1+""))
            {
                if (SynRes.equals(-1+"")) // 支付失败
                {
                    Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                    db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                            Brasaria_Statics.SSID, "支付失败"
                                    + "(Bank End)", "8", Brasaria_Statics.PdId);
                }
                else if (SynRes.equals(0+"")) // 支付取消
                {
                    Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                    db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                            Brasaria_Statics.SSID,
                            "支付取消" + "(Bank Cancel)",
                            "8", Brasaria_Statics.PdId);
                }
                else if (SynRes.equals(1+"")) // 支付异常
                {
                    Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                    db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                            Brasaria_Statics.SSID, "支付失败",
                            "8", Brasaria_Statics.PdId);
                }
            }
            else
            {
                Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                        Brasaria_Statics.SSID, "支付失败",
                        "8", Brasaria_Statics.PdId);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logs.i("info", "Send_Bank_Result_Success, e == " + e);
        }
        if ("10000".equals(resok)) // 数据请求成功
        {
            Intent mintent = new Intent();
            mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
            mintent.putExtra("action",
                    "brasaria.android.action.CHARGING_SUCCESS");
            mContext.sendBroadcast(mintent);
        }
        else
        // 提示支付失败
        {
            String tip = "支付失败！";
            if (SynRes.equals(-1+""))
                tip = "支付失败，请稍后重试！";
            else if (SynRes.equals(0+""))
                tip = "支付取消！";
            else if (SynRes.equals(1+""))
                tip = "支付异常！";
            Intent mintent = new Intent();
            mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
            mintent.putExtra("action", "brasaria.android.action.GET_UMPAY_FAIL");
            mintent.putExtra("banktip", tip);
            mContext.sendBroadcast(mintent);
        }
    }

    private void Send_Bank_Result_Fail()
    {
        try
        {
            String cdid = null;// CD ID
            if (Brasaria_Statics.CdId != null)
                cdid = Brasaria_Statics.CdId;
            else
                cdid = Brasaria_Statics.GetChId(mContext);
            Logs.i("info", "go connect is cmnet");
            Brasaria_Go_Cmwap go_cmwap = new Brasaria_Go_Cmwap(null);
            if (Brasaria_Statics.IsNetWorkEnable(mContext))
            {
                if (!Brasaria_Statics.IsWifiNet)
                {
                    if (!Brasaria_Statics.IsCMNET(mContext))
                    {
                        Logs.i("info", "go connect is cmwap");
                        // 切换至wap
                        go_cmwap = new Brasaria_Go_Cmwap("10.0.0.172");
                    }
                }
            }
            String urlfail = (Brasaria_Statics.SYNERR
                    + "&ssid="
                    + Brasaria_Statics.SSID
                    + "&billingid="
                    + Brasaria_Resolve_Protocol.mBank_Item.Get_BANK_BILLING_ID()
                    + "&billingtype=8&ud=" + Brasaria_Statics.USERID + "&bs=" + SynRes);

            String resfail = go_cmwap.Send_Result(urlfail, "", cdid);
            Logs.i("info", "bankresfail == " + resfail);
            if (SynRes.equals("-1")) // 支付失败
            {
                Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                        Brasaria_Statics.SSID, "支付失败",
                        "8", Brasaria_Statics.PdId);
            }
            else if (SynRes.equals("0")) // 支付取消
            {
                Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                        Brasaria_Statics.SSID,
                        "支付取消" + "(Bank Cancel)",
                        "8", Brasaria_Statics.PdId);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logs.i("info", "Send_Bank_Result_Fail, e == " + e);
        }
        Intent mintent = new Intent();
        mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
        mintent.putExtra("action", "brasaria.android.action.CLOSE_LOADING");
        mContext.sendBroadcast(mintent);
    }

    // --------------------------------------Huafubao支付---------------------------------------
    private void Charging_By_Huafubao_1()
    {
        Logs.i("info", "Charging_By_Huafubao_1 is run...");
        try
        {
            if (Brasaria_Statics.IsNetWorkEnable(mContext)) // 网络正常
            {
                if (Brasaria_Statics.IsWifiNet)
                // wifi网络
                {
                    Logs.i("info", "go connect is wifi");
                    Charging_By_Huafubao_2(null);
                }
                else
                {
                    if (Brasaria_Statics.IsCMNET(mContext)) // net网络
                    {
                        Logs.i("info", "go connect is cmnet");
                        Charging_By_Huafubao_2(null);
                    }
                    else
                    // wap网络
                    {
                        Logs.i("info", "go connect is cmwap");
                        Charging_By_Huafubao_2("10.0.0.172");
                    }
                }
            }
            else if (Brasaria_Statics.SetMobileNetEnable(mContext)) // 尝试设置移动网络
            {
                if (Brasaria_Statics.IsCMNET(mContext)) // net网络
                {
                    Logs.i("info", "go connect is cmnet");
                    Charging_By_Huafubao_2(null);
                }
                else
                // wap网络
                {
                    Logs.i("info", "go connect is cmwap");
                    Charging_By_Huafubao_2("10.0.0.172");
                }
            }
            else
            // 设置网络失败
            {
                Intent mintent = new Intent();
                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                mintent.putExtra("action",
                        "brasaria.android.action.SETNET_FAIL");
                mContext.sendBroadcast(mintent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Logs.i("info", "Charging_By_Huafubao_1 is end...");
    }

    private void Charging_By_Huafubao_2(String proxys)
    {
        Logs.i("info", "Charging_By_Huafubao_2 is run...");
        try
        {
            Brasaria_Go_Cmwap go_cmwap = new Brasaria_Go_Cmwap(proxys);
            String cdid = null;// CD ID
            if (Brasaria_Statics.CdId != null)
                cdid = Brasaria_Statics.CdId;
            else
                cdid = Brasaria_Statics.GetChId(mContext);
            String url = Brasaria_Resolve_Protocol.mHuafubao_Item
                    .Get_HUAFUBAO_URL();
            String res = go_cmwap.GetUmPayInfo(url, cdid);
            if (res.indexOf("merid") > -1 && res.indexOf("goodsid") > -1)
            {
                Properties p = new Properties();
                p.load(new ByteArrayInputStream(res.getBytes()));

                Intent mintent = new Intent();
                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                mintent.putExtra("action",
                        "brasaria.android.action.GO_HUAFUBAO_UI");
                mintent.putExtra("merid", p.getProperty("merid"));
                mintent.putExtra("goodsid", p.getProperty("goodsid"));
                mContext.sendBroadcast(mintent);
            }
            else
            // 创建订单失败
            {
                Intent mintent = new Intent();
                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                mintent.putExtra("action", "brasaria.android.action.GET_UMPAY_FAIL");
                mintent.putExtra("banktip", "创建订单失败，请稍后重试！");
                mContext.sendBroadcast(mintent);
            }
        }
        catch (Exception e)
        {
            Logs.i("info", "Charging_By_Huafubao_2, Exception e == " + e);
            Intent mintent = new Intent();
            mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
            mintent.putExtra("action", "brasaria.android.action.GET_UMPAY_FAIL");
            mintent.putExtra("banktip", "创建订单失败，请稍后重试！");
            mContext.sendBroadcast(mintent);
        }
        Logs.i("info", "Charging_By_Huafubao_2 is end...");
    }

    // --------------------------------------银联支付---------------------------------------
    private void Charging_By_Yilian_1()
    {
        Logs.i("info", "Charging_By_Yilian_1 is run...");
        try
        {
            if (Brasaria_Statics.IsNetWorkEnable(mContext)) // 网络正常
            {
                if (Brasaria_Statics.IsWifiNet)
                // wifi网络
                {
                    Logs.i("info", "go connect is wifi");
                    Charging_By_Yilian_2(null);
                }
                else
                {
                    if (Brasaria_Statics.IsCMNET(mContext)) // net网络
                    {
                        Logs.i("info", "go connect is cmnet");
                        Charging_By_Yilian_2(null);
                    }
                    else
                    // wap网络
                    {
                        Logs.i("info", "go connect is cmwap");
                        Charging_By_Yilian_2("10.0.0.172");
                    }
                }
            }
            else if (Brasaria_Statics.SetMobileNetEnable(mContext)) // 尝试设置移动网络
            {
                if (Brasaria_Statics.IsCMNET(mContext)) // net网络
                {
                    Logs.i("info", "go connect is cmnet");
                    Charging_By_Yilian_2(null);
                }
                else
                // wap网络
                {
                    Logs.i("info", "go connect is cmwap");
                    Charging_By_Yilian_2("10.0.0.172");
                }
            }
            else
            // 设置网络失败
            {
                Intent mintent = new Intent();
                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                mintent.putExtra("action",
                        "brasaria.android.action.SETNET_FAIL");
                mContext.sendBroadcast(mintent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Logs.i("info", "Charging_By_Yilian_1 is end...");
    }

    private void Charging_By_Yilian_2(String proxys)
    {
        Logs.i("info", "Charging_By_Yilian_2 is run...");
        try
        {
            Brasaria_Go_Cmwap go_cmwap = new Brasaria_Go_Cmwap(proxys);
            String cdid = null;// CD ID
            if (Brasaria_Statics.CdId != null)
                cdid = Brasaria_Statics.CdId;
            else
                cdid = Brasaria_Statics.GetChId(mContext);
            String url = Brasaria_Resolve_Protocol.mYilian_Item.Get_YILIAN_URL()
                    + "&ud=" + Brasaria_Statics.USERID + "&dk=" + Yilian_dk
                    + "&info=" + Yilian_info;
            String res = go_cmwap.Yilian_Charging(url, cdid);
            if (res == null || res.equals(""))
            {
                Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                        Brasaria_Statics.SSID, "银联下单失败",
                        "10", Brasaria_Statics.PdId);
                Intent mintent = new Intent();
                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                mintent.putExtra("action",
                        "brasaria.android.action.ORDER_YILIAN_FAIL");
                mContext.sendBroadcast(mintent);
            }
            else
            {
                String[] res_1 = res.split("\\|");
                String state = res_1[0];
                String tip = res_1[1];

                if (state.indexOf("0000000") > -1) // 下订成功
                {
                    // 修改本地数据库
                    Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                    db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                            Brasaria_Statics.SSID, "下单成功",
                            "10", Brasaria_Statics.PdId);
                    Intent mintent = new Intent();
                    mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                    mintent.putExtra("action", "brasaria.android.action.ORDER_YILIAN_SUCCESS");
                    mContext.sendBroadcast(mintent);
                }
                else
                {
                    // 修改本地ssid表
                    Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                    db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                            Brasaria_Statics.SSID, "银联下单失败",
                            "10", Brasaria_Statics.PdId);
                    Intent mintent = new Intent();
                    mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                    mintent.putExtra("action",
                            "brasaria.android.action.ORDER_YILIAN_FAIL");
                    mintent.putExtra("yiliantip", tip);
                    mContext.sendBroadcast(mintent);    
                }
            }
        }
        catch (Exception e)
        {
            Logs.i("info", "Charging_By_Yilian_2, Exception e == " + e);
            Intent mintent = new Intent();
            mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
            mintent.putExtra("action",
                    "brasaria.android.action.ORDER_YILIAN_FAIL");
            mContext.sendBroadcast(mintent);
        }
        Logs.i("info", "Charging_By_Yilian_2 is end...");
    }

    // 延迟三分钟查询计费结果
    private void Query_Yilian_result_1()
    {
        Logs.i("info", "Query_Yilian_result_1 is run...");
        try
        {
            try
            {
                Thread.sleep(1000 * 60 * 3); // 延迟三分钟
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            if (Brasaria_Statics.IsNetWorkEnable(mContext)) // 网络正常
            {
                if (Brasaria_Statics.IsWifiNet)
                // wifi网络
                {
                    Logs.i("info", "go connect is wifi");
                    Query_Yilian_result_2(null);
                }
                else
                {
                    if (Brasaria_Statics.IsCMNET(mContext)) // net网络
                    {
                        Logs.i("info", "go connect is cmnet");
                        Query_Yilian_result_2(null);
                    }
                    else
                    // wap网络
                    {
                        Logs.i("info", "go connect is cmwap");
                        Query_Yilian_result_2("10.0.0.172");
                    }
                }
            }
            else if (Brasaria_Statics.SetMobileNetEnable(mContext)) // 尝试设置移动网络
            {
                if (Brasaria_Statics.IsCMNET(mContext)) // net网络
                {
                    Logs.i("info", "go connect is cmnet");
                    Query_Yilian_result_2(null);
                }
                else
                // wap网络
                {
                    Logs.i("info", "go connect is cmwap");
                    Query_Yilian_result_2("10.0.0.172");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Logs.i("info", "Query_Yilian_result_1 is end...");
    }

    // 查询计费结果
    private void Query_Yilian_result_2(String proxys)
    {
        Logs.i("info", "Query_Yilian_result_2 is run...");
        try
        {
            Brasaria_Go_Cmwap go_cmwap = new Brasaria_Go_Cmwap(proxys);
            String cdid = null;// CD ID
            if (Brasaria_Statics.CdId != null)
                cdid = Brasaria_Statics.CdId;
            else
                cdid = Brasaria_Statics.GetChId(mContext);
            String qurl = Yilian_queryurl + Yilian_ssid + "&ud="
                    + Yilian_userid + "&billingtype=10";
            String res = null;
            int index = 0;
            while (true) // 有结果或超过查询次数则退出
            {
                res = go_cmwap.Query_Charging_result(qurl, cdid);
                if (res.equals("1") || res.equals("2") || index >= 10)
                {
                    break;
                }
                index++;
                try
                {
                    Thread.sleep(1000 * 60 * 2);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            if (res.equals("1"))
            {
                Brasaria_StartChargingActivity.mResult.Charging_Result("CHARG_YILIAN","10000",Yilian_pbid,Yilian_ssid,Brasaria_Statics.PdId);	
            }
            else if (res.equals("2"))
            {
                Brasaria_StartChargingActivity.mResult.Charging_Result("CHARG_YILIAN","10001",Yilian_pbid,Yilian_ssid,Brasaria_Statics.PdId);
                
            }
            else
            {
                Brasaria_StartChargingActivity.mResult.Charging_Result("CHARG_YILIAN","10002",Yilian_pbid,Yilian_ssid,Brasaria_Statics.PdId);	

            }
        }
        catch (Exception e)
        {
            Logs.i("info", "Query_Yilian_result_2, Exception e == " + e);
        }
        Logs.i("info", "Query_Yilian_result_2 is end...");
    }

    // 查询支付宝计费结果
    private void Query_Alipay_result_1()
    {
        Logs.i("info", "Query_Alipay_result_1 is run...");
        try
        {
            if (Brasaria_Statics.IsNetWorkEnable(mContext)) // 网络正常
            {
                if (Brasaria_Statics.IsWifiNet)
                // wifi网络
                {
                    Logs.i("info", "go connect is wifi");
                    Query_Alipay_result_2(null);
                }
                else
                {
                    if (Brasaria_Statics.IsCMNET(mContext)) // net网络
                    {
                        Logs.i("info", "go connect is cmnet");
                        Query_Alipay_result_2(null);
                    }
                    else
                    // wap网络
                    {
                        Logs.i("info", "go connect is cmwap");
                        Query_Alipay_result_2("10.0.0.172");
                    }
                }
            }
            else if (Brasaria_Statics.SetMobileNetEnable(mContext)) // 尝试设置移动网络
            {
                if (Brasaria_Statics.IsCMNET(mContext)) // net网络
                {
                    Logs.i("info", "go connect is cmnet");
                    Query_Alipay_result_2(null);
                }
                else
                // wap网络
                {
                    Logs.i("info", "go connect is cmwap");
                    Query_Alipay_result_2("10.0.0.172");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Logs.i("info", "Query_Alipay_result_1 is end...");
    }

    // 查询计费结果
    private void Query_Alipay_result_2(String proxys)
    {
        Logs.i("info", "Query_Alipay_result_2 is run...");
        try
        {
            Brasaria_Go_Cmwap go_cmwap = new Brasaria_Go_Cmwap(proxys);
            String cdid = null;// CD ID
            if (Brasaria_Statics.CdId != null)
                cdid = Brasaria_Statics.CdId;
            else
                cdid = Brasaria_Statics.GetChId(mContext);
            String qurl = Brasaria_Statics.SYNQUERY + "&ud="
                    + Brasaria_Statics.USERID + "&billingtype=11";
            String res = null;
            int index = 0;
            while (true)
            // 有结果或超过查询次数则退出
            {
                res = go_cmwap.Query_Charging_result(qurl, cdid);
                if (res.equals("1") || res.equals("2") || index >= 1)
                {
                    break;
                }
                index++;
                try
                {
                    Thread.sleep(1000 * 3);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            if (res.equals("1"))
            {
                // 修改本地ssid表
                Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                        Brasaria_Statics.SSID,
                        "支付成功", "11",
                        Brasaria_Statics.PdId);
                // 计费成功
                Intent mintent = new Intent();
                mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                mintent.putExtra("action",
                        "brasaria.android.action.CHARGING_SUCCESS");
                mContext.sendBroadcast(mintent);
            }
            else if (res.equals("2") || res.equals("0"))
            {
                // 计费失败
                {
                    // 修改本地ssid表
                    Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                    db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                            Brasaria_Statics.SSID,
                            "支付失败" + "(ALIPAY_END)",
                            "11", Brasaria_Statics.PdId);

                    // 多种支付方式时返回计费列表
                    if (Brasaria_Resolve_Protocol.mChargType_Item != null
                            && Brasaria_Resolve_Protocol.mChargType_Item.length > 1)
                    {
                        Intent mintent = new Intent();
                        mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                        mintent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Right);
                        mintent.putExtra("action",
                                "brasaria.android.action.GO_LIST_UI");
                        mintent.putExtra("getextra", true);
                        mContext.sendBroadcast(mintent);
                    }
                    else
                    // 直接退出
                    {
                        Intent mintent = new Intent();
                        mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                        mintent.putExtra("action",
                                "brasaria.android.action.CLOSE_ACTIVITY");
                        mintent.putExtra("charging_res", 10001);
                        mContext.sendBroadcast(mintent);
                    }
                }
            }
            else
            // 未结束返回至计费列表
            {
                // 修改本地ssid表
                Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
                db_ssid.UpdateAllSSID_PAYRES(mContext, "db_ssid",
                        Brasaria_Statics.SSID, "支付失败",
                        "11", Brasaria_Statics.PdId);

                // 多种支付方式时返回计费列表
                if (Brasaria_Resolve_Protocol.mChargType_Item != null
                        && Brasaria_Resolve_Protocol.mChargType_Item.length > 1)
                {
                    Intent mintent = new Intent();
                    mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                    mintent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Right);
                    mintent.putExtra("action",
                            "brasaria.android.action.GO_LIST_UI");
                    mintent.putExtra("getextra", true);
                    mContext.sendBroadcast(mintent);
                }
                else
                // 直接退出
                {
                    Intent mintent = new Intent();
                    mintent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
                    mintent.putExtra("action",
                            "brasaria.android.action.CLOSE_ACTIVITY");
                    mintent.putExtra("charging_res", 10001);
                    mContext.sendBroadcast(mintent);
                }

            }
        }
        catch (Exception e)
        {
            Logs.i("info", "Query_Alipay_result_2, Exception e == " + e);
        }
        Logs.i("info", "Query_Alipay_result_2 is end...");
    }

    private String[] getssid_info()
    {
        String[] ssid_info = new String[Brasaria_DB_SSID.db_field.length];
        ssid_info[0] = getTime();
        Logs.i("info", "ssid_info[0] = " + ssid_info[0]);
        ssid_info[1] = Brasaria_Statics.SSID;
        Logs.i("info", "ssid_info[1] = " + ssid_info[1]);
        ssid_info[2] = Brasaria_Statics.PdId;
        Logs.i("info", "ssid_info[2] = " + ssid_info[2]);
        String cdid = null;// CD ID
        if (Brasaria_Statics.CdId != null)
            cdid = Brasaria_Statics.CdId;
        else
            cdid = Brasaria_Statics.GetChId(mContext);
        ssid_info[3] = cdid;
        Logs.i("info", "ssid_info[3] = " + ssid_info[3]);
        ssid_info[4] = Brasaria_Statics.PbId;
        Logs.i("info", "ssid_info[4] = " + ssid_info[4]);
        ssid_info[5] = DK_CreateSecret
                .DecryptByDESFromStringKey(Brasaria_Statics.PRICE,
                        Brasaria_Statics.SecretKey);
        Logs.i("info", "ssid_info[5] = " + ssid_info[5]);
        ssid_info[6] = "未支付";
        Logs.i("info", "ssid_info[6] = " + ssid_info[6]);
        ssid_info[7] = "-1";
        Logs.i("info", "ssid_info[7] = " + ssid_info[7]);
        ssid_info[8] = Brasaria_Statics.GzoneId; // GZONEID
        Logs.i("info", "ssid_info[8] = " + ssid_info[8]);
        return ssid_info;
    }

    private String getTime()
    {
        StringBuffer sb = new StringBuffer();
        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        sb.append(year + "-");

        int month = c.get(Calendar.MONTH) + 1;
        sb.append((month < 10 ? "0" : "") + month + "-");

        int day = c.get(Calendar.DAY_OF_MONTH);

        sb.append((day < 10 ? "0" : "") + day + " ");

        int hour = c.get(Calendar.HOUR_OF_DAY);
        sb.append((hour < 10 ? "0" : "") + hour + ":");

        int minute = c.get(Calendar.MINUTE);
        sb.append((minute < 10 ? "0" : "") + minute + ":");

        int second = c.get(Calendar.SECOND);
        sb.append((second < 10 ? "0" : "") + second);

        return sb.toString();
    }

}
