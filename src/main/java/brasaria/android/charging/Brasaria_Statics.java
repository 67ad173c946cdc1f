package brasaria.android.charging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import tools.android.logs.Logs;
import tools.android.secret.DK_CreateSecret;

public class Brasaria_Statics {
	public static String PbName, GzoneId, PdId, PbId, CdId, PRICE, SSID, USERID, SYNOK, SYNERR, SYNQUERY;
	public static String SecretKey, PhoneInfo, PhoneNumber, LocalAddress, NetState;
	public static int HttpPay_Index, SimType;
	public static boolean isTabletDevice, IsWifiNet;
	public static Bitmap[] Brasaria_Bitmap;
	
	public static String[] yiji = {"北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江", "上海", "江苏", "浙江",
		"安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "重庆", "四川", "贵州", "云南", "西藏",
		"陕西", "甘肃", "青海", "宁夏", "新疆"};
	public static String[][] erji = Split("无需选择", "无需选择",
		"石家庄,唐山,秦皇岛,邯郸,邢台,保定,张家口,承德,沧州,廊坊,衡水",
		"太原,大同,阳泉,长治,晋城,朔州,晋中,运城,忻州,临汾,吕梁",
		"呼和浩特,包头,乌海,赤峰,通辽,鄂尔多斯,呼伦贝尔,巴彦淖尔,乌兰察布,兴安盟,锡林郭勒盟,阿拉善盟",
		"沈阳,大连,鞍山,抚顺,本溪,丹东,锦州,营口,阜新,辽阳,盘锦,铁岭,朝阳,葫芦岛",
		"长春,吉林,四平,辽源,通化,白山,松原,白城,延边朝鲜族自治州",
		"哈尔滨,齐齐哈尔,鸡西,鹤岗,双鸭山,大庆,伊春,佳木斯,七台河,牡丹江,黑河,绥化,大兴安岭地区",
		"无需选择",
		"南京,无锡,徐州,常州,苏州,南通,连云港,淮安,盐城,扬州,镇江,泰州,宿迁",
		"杭州,宁波,温州,嘉兴,湖州,绍兴,金华,衢州,舟山,台州,丽水",
		"合肥,芜湖,蚌埠,淮南,马鞍山,淮北,铜陵,安庆,黄山,滁州,阜阳,宿州,六安,亳州,池州,宣城",
		"福州,厦门,莆田,三明,泉州,漳州,南平,龙岩,宁德",
		"南昌,景德镇,萍乡,九江,新余,鹰潭,赣州,吉安,宜春,抚州,上饶",
		"济南,青岛,淄博,枣庄,东营,烟台,潍坊,济宁,泰安,威海,日照,临沂,德州,聊城,滨州,菏泽",
		"郑州,开封,洛阳,平顶山,安阳,鹤壁,新乡,焦作,濮阳,许昌,漯河,三门峡,南阳,商丘,信阳,周口,驻马店",
		"武汉,黄石,十堰,宜昌,襄阳,鄂州,荆门,孝感,荆州,黄冈,咸宁,随州,恩施土家族苗族自治州",
		"长沙,株洲,湘潭,衡阳,邵阳,岳阳,常德,张家界,益阳,郴州,永州,怀化,娄底,湘西土家族苗族自治州",
		"广州,韶关,深圳,珠海,汕头,佛山,江门,湛江,茂名,肇庆,惠州,梅州,汕尾,河源,阳江,清远,东莞,中山,潮州,揭阳,云浮",
		"南宁,柳州,桂林,梧州,北海,防城港,钦州,贵港,玉林,百色,贺州,河池,来宾,崇左",
		"海口,三亚,三沙,儋州",
		"无需选择",
		"成都,自贡,攀枝花,泸州,德阳,绵阳,广元,遂宁,内江,乐山,南充,眉山,宜宾,广安,达州,雅安,巴中,资阳,阿坝藏族羌族自治州,甘孜藏族自治州,凉山彝族自治州",
		"贵阳,六盘水,遵义,安顺,毕节,铜仁,黔西南布依族苗族自治州,黔东南苗族侗族自治州,黔南布依族苗族自治州",
		"昆明,曲靖,玉溪,保山,昭通,丽江,普洱,临沧,楚雄彝族自治州,红河哈尼族彝族自治州,文山壮族苗族自治州,西双版纳傣族自治州,大理白族自治州,德宏傣族景颇族自治州,怒江傈僳族自治州,迪庆藏族自治州",
		"拉萨,日喀则,昌都,林芝,山南,那曲,阿里地区",
		"西安,铜川,宝鸡,咸阳,渭南,延安,汉中,榆林,安康,商洛",
		"兰州,嘉峪关,金昌,白银,天水,武威,张掖,平凉,酒泉,庆阳,定西,陇南,临夏回族自治州,甘南藏族自治州",
		"西宁,海东,海北藏族自治州,黄南藏族自治州,海南藏族自治州,果洛藏族自治州,玉树藏族自治州,海西蒙古族藏族自治州",
		"银川,石嘴山,吴忠,固原,中卫",
		"乌鲁木齐,克拉玛依,吐鲁番,哈密,昌吉回族自治州,博尔塔拉蒙古自治州,巴音郭楞蒙古自治州,阿克苏地区,克孜勒苏柯尔克孜自治州,喀什地区,和田地区,伊犁哈萨克自治州,塔城地区,阿勒泰地区");
	
	private static final String HUAFUBAO_PACKAGE = "com.umpay.huafubao";
	private static Context NetContext;
	private static BroadcastReceiver NetReceiver;
	
	private static String[][] Split(String... rows)
	{
		String[][] res = new String[rows.length][];
		for(int i=0;i<rows.length;i++)
		{
			res[i] = rows[i].split(",");
		}
		return res;
	}
	
	public static String CreateSecretKey()
	{
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom r = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<8;i++)
		{
			sb.append(chars.charAt(r.nextInt(chars.length())));
		}
		return sb.toString();
	}
	
	//*********************************************SharedPreferences*******************************************
	private static SharedPreferences Prefs(Context ctx)
	{
		return ctx.getSharedPreferences("brasaria_charging", Context.MODE_PRIVATE);
	}
	
	private static void Put(Context ctx, String name, String value)
	{
		Prefs(ctx).edit().putString(name, value).commit();
	}
	
	public static void SaveData(Context ctx, String name, String value, String key)
	{
		Put(ctx, name, DK_CreateSecret.EncryptByDESFromStringKey(value, key));
	}
	
	public static String GetData(Context ctx, String name, String key)
	{
		String value = Prefs(ctx).getString(name, null);
		return value == null ? null : DK_CreateSecret.DecryptByDESFromStringKey(value, key);
	}
	
	public static void SaveUserId(Context ctx, String userid)
	{
		Put(ctx, "userid", userid);
	}
	
	public static String GetUserId(Context ctx)
	{
		return Prefs(ctx).getString("userid", null);
	}
	
	public static void Write_User_Chargtype(Context ctx, String chargtype)
	{
		Put(ctx, "chargtype", chargtype);
	}
	
	public static String Read_User_Chargtype(Context ctx)
	{
		return Prefs(ctx).getString("chargtype", "");
	}
	
	public static void SaveYilianInfo(Context ctx, String info)
	{
		Put(ctx, "yilian_info", info);
	}
	
	public static String GetYilianInfo(Context ctx)
	{
		return Prefs(ctx).getString("yilian_info", null);
	}
	
	public static String GetChId(Context ctx)
	{
		try
		{
			Object chid = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData.get("BRASARIA_CHID");
			if(chid != null)
			{
				return chid.toString();
			}
		}
		catch(Exception e)
		{
			Logs.i("info", "GetChId, no BRASARIA_CHID meta-data");
		}
		return "0000";
	}
	
	//*********************************************Network*******************************************
	private static ConnectivityManager Cm(Context ctx)
	{
		return (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	private static boolean IsConnected(Context ctx, int type)
	{
		NetworkInfo ni = Cm(ctx).getNetworkInfo(type);
		return ni != null && ni.isConnected();
	}
	
	public static boolean IsNetWorkEnable(Context ctx)
	{
		NetworkInfo ni = Cm(ctx).getActiveNetworkInfo();
		boolean enable = ni != null && ni.isConnected();
		IsWifiNet = enable && ni.getType() == ConnectivityManager.TYPE_WIFI;
		return enable;
	}
	
	public static boolean WifiNetIsEnable(Context ctx)
	{
		return IsConnected(ctx, ConnectivityManager.TYPE_WIFI);
	}
	
	public static boolean MobileNetIsEnable(Context ctx)
	{
		return IsConnected(ctx, ConnectivityManager.TYPE_MOBILE);
	}
	
	public static boolean IsCMNET(Context ctx)
	{
		NetworkInfo ni = Cm(ctx).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		String apn = ni == null ? null : ni.getExtraInfo();
		return apn == null || !apn.toLowerCase().contains("wap");
	}
	
	public static boolean SetMobileNetEnable(Context ctx)
	{
		try
		{
			((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
		}
		catch(Throwable e)
		{
			Logs.i("info", "SetMobileNetEnable, e == " + e);
		}
		for(int i=0;i<6 && !MobileNetIsEnable(ctx);i++)
		{
			try
			{
				Thread.sleep(500);
			}
			catch(InterruptedException e)
			{
				break;
			}
		}
		return MobileNetIsEnable(ctx);
	}
	
	public static String GetNetState(Context ctx)
	{
		NetworkInfo ni = Cm(ctx).getActiveNetworkInfo();
		if(ni == null || !ni.isConnected())
		{
			return "none";
		}
		if(ni.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return "wifi";
		}
		return (ni.getExtraInfo() != null ? ni.getExtraInfo() : ni.getTypeName()).toLowerCase();
	}
	
	private static String GetLocalAddress()
	{
		try
		{
			for(NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for(InetAddress a : Collections.list(ni.getInetAddresses()))
				{
					if(!a.isLoopbackAddress() && a instanceof Inet4Address)
					{
						return a.getHostAddress();
					}
				}
			}
		}
		catch(Exception e)
		{
			Logs.i("info", "GetLocalAddress, e == " + e);
		}
		return null;
	}
	
	public static void ListenPhoneState_Network(Context ctx)
	{
		NetContext = ctx;
		NetReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				IsNetWorkEnable(context);
				NetState = GetNetState(context);
				LocalAddress = GetLocalAddress();
				Logs.i("info", "network changed, NetState == " + NetState);
			}
		};
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			ctx.registerReceiver(NetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			ctx.registerReceiver(NetReceiver, filter);
		}
		NetReceiver.onReceive(ctx, null);
	}
	
	public static void UnListenPhoneState_Network()
	{
		if(NetReceiver != null)
		{
			NetContext.unregisterReceiver(NetReceiver);
			NetReceiver = null;
			NetContext = null;
		}
	}
	
	//*********************************************Device*******************************************
	public static boolean isTabletDevice_1(Context ctx)
	{
		return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public static boolean isTabletDevice_2(Context ctx)
	{
		return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
	}
	
	// 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 no SIM or unknown
	public static int getSimType(Context ctx)
	{
		String op = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		if(op == null)
		{
			return 0;
		}
		if(op.equals("46000") || op.equals("46002") || op.equals("46007"))
		{
			return 1;
		}
		if(op.equals("46001") || op.equals("46006"))
		{
			return 2;
		}
		if(op.equals("46003") || op.equals("46005") || op.equals("46011"))
		{
			return 3;
		}
		return 0;
	}
	
	public static String getPhoneInfo(Context ctx)
	{
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String ptm = null;
		try
		{
			ptm = tm.getLine1Number();
		}
		catch(SecurityException e)
		{
			Logs.i("info", "getPhoneInfo, no phone number: " + e);
		}
		return "mod=" + Build.MODEL + "&sdk=" + Build.VERSION.SDK_INT + "&sim=" + tm.getSimOperator() + "&ptm=" + ptm;
	}
	
	public static boolean Get_Huafubao_Pack(Context ctx)
	{
		try
		{
			ctx.getPackageManager().getPackageInfo(HUAFUBAO_PACKAGE, 0);
			return true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
	
	//*********************************************Bitmap*******************************************
	public static void CreateBitmap(Context ctx, byte[][] data)
	{
		CleanBitmap();
		if(data == null)
		{
			return;
		}
		ArrayList<Bitmap> list = new ArrayList<Bitmap>();
		for(byte[] b : data)
		{
			Bitmap bm = b == null ? null : BitmapFactory.decodeByteArray(b, 0, b.length);
			if(bm != null)
			{
				list.add(bm);
			}
		}
		if(list.size() > 0)
		{
			Brasaria_Bitmap = list.toArray(new Bitmap[list.size()]);
		}
	}
	
	public static void CleanBitmap()
	{
		if(Brasaria_Bitmap != null)
		{
			for(Bitmap bm : Brasaria_Bitmap)
			{
				bm.recycle();
			}
			Brasaria_Bitmap = null;
		}
	}
	
	//*********************************************Dialog*******************************************
	public static void SetDialog(final Context ctx, String title, String message, String positive, String negative, final int type)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent();
				intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
				switch(type)
				{
				case 1:
					intent.putExtra("action", "brasaria.android.action.OPEN_NETWORK_SET");
					break;
				case 3:
				case 4:
					intent.putExtra("action", "brasaria.android.action.CLOSE_ACTIVITY");
					intent.putExtra("charging_res", 10001);
					break;
				case 5:
					intent.putExtra("action", "brasaria.android.action.CLOSE_ACTIVITY");
					intent.putExtra("charging_res", 10000);
					break;
				case 15:
					intent.putExtra("action", "brasaria.android.action.CLOSE_ACTIVITY");
					intent.putExtra("charging_res", 10002);
					break;
				case 9:
					intent.putExtra("action", "brasaria.android.action.GO_MOBILE_CHARGING_UI");
					intent.putExtra("getextra", true);
					intent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Show);
					break;
				default:
					return;
				}
				intent.setPackage(ctx.getPackageName());
				ctx.sendBroadcast(intent);
			}
		});
		if(negative != null)
		{
			builder.setNegativeButton(negative, null);
		}
		builder.show();
	}
	
	//*********************************************UMPay*******************************************
	public static void StartBankUI(Activity activity, Context ctx, String paytype, String trade_no)
	{
		Intent intent = new Intent("com.umpay.action.PAY");
		intent.putExtra("tradeNo", trade_no);
		intent.putExtra("payType", paytype);
		try
		{
			activity.startActivityForResult(intent, 888);
		}
		catch(ActivityNotFoundException e)
		{
			SetDialog(ctx, "付费提示！", "未找到银行卡支付程序，请稍后重试！", "确定", null, 10);
		}
	}
	
	//*********************************************Check*******************************************
	public static String isIdCard(String s)
	{
		String birth;
		if(s.matches("\\d{17}[\\dXx]"))
		{
			birth = s.substring(6, 14);
		}
		else if(s.matches("\\d{15}"))
		{
			birth = "19" + s.substring(6, 12);
		}
		else
		{
			return "身份证号码应为15位或18位";
		}
		try
		{
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			f.setLenient(false);
			if(birth.compareTo("19000101") < 0 || f.parse(birth).after(new Date()))
			{
				return "身份证出生日期无效";
			}
		}
		catch(Exception e)
		{
			return "身份证出生日期无效";
		}
		if(s.length() == 18)
		{
			int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
			int sum = 0;
			for(int i=0;i<17;i++)
			{
				sum += (s.charAt(i) - '0') * w[i];
			}
			if("10X98765432".charAt(sum % 11) != Character.toUpperCase(s.charAt(17)))
			{
				return "身份证校验码错误";
			}
		}
		return "";
	}
	
	public static boolean isMobile(String s)
	{
		return s != null && s.matches("1[3-9]\\d{9}");
	}
}
