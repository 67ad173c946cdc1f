package brasaria.android.charging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BillingStandIn;
import tools.android.secret.DK_CreateSecret;

/** The SDK's rules (DES and saved data, protocol parsing, the order table, ID and phone checks). */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
	/**
	 * Key the saved-data store is read and written with here. Reading under any other key returns
	 * null.
	 */
	static final String SAVE_KEY = "ourpalm^-^%2012%";
	/**
	 * Application context shared by the preference store and the order database.
	 */
	final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void desRoundTripAndSavedData() {
		String key = Brasaria_Statics.CreateSecretKey();
		String hex = DK_CreateSecret.EncryptByDESFromStringKey("2000金币|2", key);
		// PKCS5 padding rounds up to 8-byte blocks of 16 hex chars each. "2000金币|2" is 12 UTF-8
		// bytes, which pads to 16 bytes and gives 32 uppercase hex chars.
		assertTrue(hex, hex.matches("([0-9A-F]{16})+"));
		assertEquals("2000金币|2", DK_CreateSecret.DecryptByDESFromStringKey(hex, key));
		// A wrong key makes the final padding check fail, and the method turns that into null.
		assertNull(DK_CreateSecret.DecryptByDESFromStringKey(hex, "Zq8wX2pL"));
		assertNull(DK_CreateSecret.DecryptByDESFromStringKey("not hex", key));

		// The saved query address ends at "ssid=", matching what protocol parsing stores.
		String url = "http://billing.example:8080/Billingcentre/jsp/query.jsp?pd=P&ssid=";
		Brasaria_Statics.SaveData(ctx, "record_synquery", url, SAVE_KEY);
		assertEquals(url, Brasaria_Statics.GetData(ctx, "record_synquery", SAVE_KEY));
		assertNull("read under another key", Brasaria_Statics.GetData(ctx, "record_synquery", "<des-key>"));
		// Nothing was saved under this name in this test's fresh application, so it reads back
		// null.
		assertNull(Brasaria_Statics.GetData(ctx, "record_synok", SAVE_KEY));
	}

	/** The protocol text as the stand-in builds it (an order that came through the WAP gateway, every type offered). */
	@Test
	public void protocolFillsItems() throws Exception {
		Map<String, String> o = new HashMap<>(Map.of("ssid", "BX1", "userid", "100042", "pd", "YOUR_GAME_ID",
				"pb", "ZQSRBXZ0102", "name", "2000金币", "price", "2", "key", "Ke7yAb3d", "cardkey", "00FF00FF00FF00FF",
				"wap", "true"));
		// protocol is a private static method, so it is opened by reflection and invoked with a
		// null receiver.
		Method m = BillingStandIn.class.getDeclaredMethod("protocol", Map.class, List.class);
		m.setAccessible(true);
		String text = (String) m.invoke(null, o, Arrays.asList("1", "2", "3", "6", "7", "8"));
		// Clears static items left by earlier parses before resolving.
		Brasaria_Resolve_Protocol.Clean();
		Brasaria_Resolve_Protocol.Resolve_Protocol(text, ctx);

		assertEquals("10000", Brasaria_Resolve_Protocol.Status_Text);
		assertEquals("请选择支付方式", Brasaria_Resolve_Protocol.CUE_Text);
		assertEquals("2000金币", Brasaria_Statics.PbName);
		// PRICE is kept encrypted under the order's "key" field, so decrypting with that key gives
		// "2".
		assertEquals("2", DK_CreateSecret.DecryptByDESFromStringKey(Brasaria_Statics.PRICE, "Ke7yAb3d"));
		assertEquals("BX1", Brasaria_Statics.SSID);
		assertEquals("100042", Brasaria_Statics.USERID);
		// GetUserId reads the same id back through the context.
		assertEquals("100042", Brasaria_Statics.GetUserId(ctx));
		assertEquals(2, Brasaria_Resolve_Protocol.IMG_URL.length);
		String base = "http://billing.example:8080/Billingcentre/jsp/";
		// In-memory SYNQUERY carries this order's ssid, while the saved copy stops at "ssid=" as a
		// template for later orders.
		assertEquals(base + "synok.jsp?pd=YOUR_GAME_ID", Brasaria_Statics.SYNOK);
		assertEquals(base + "synerr.jsp?pd=YOUR_GAME_ID", Brasaria_Statics.SYNERR);
		assertEquals(base + "query.jsp?pd=YOUR_GAME_ID&ssid=BX1", Brasaria_Statics.SYNQUERY);
		assertEquals(Brasaria_Statics.SYNOK, Brasaria_Statics.GetData(ctx, "record_synok", SAVE_KEY));
		assertEquals(base + "query.jsp?pd=YOUR_GAME_ID&ssid=", Brasaria_Statics.GetData(ctx, "record_synquery", SAVE_KEY));

		Brasaria_ChargType_Item[] types = Brasaria_Resolve_Protocol.mChargType_Item;
		String[] ids = new String[types.length], names = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			ids[i] = types[i].Get_ChargType_Id();
			names[i] = types[i].Get_ChargType_Name();
		}
		// Types appear in the order they were offered.
		assertArrayEquals(new String[] {"1", "2", "3", "6", "7", "8"}, ids);
		assertArrayEquals(new String[] {"话费支付", "充值卡支付", "网银支付", "话付宝支付", "银行卡语音支付", "支付宝支付"}, names);

		assertEquals(1, Brasaria_Resolve_Protocol.mMobile_Item.length);
		Brasaria_Mobile_Item mob = Brasaria_Resolve_Protocol.mMobile_Item[0];
		assertEquals("短信+WAP", mob.Get_MOBILE_CUE());
		assertEquals(1, mob.SMS_Item.length);
		Brasaria_SMS_Item sms = mob.SMS_Item[0];
		// SMS fields are joined with | so that one comparison checks them all. The message is the
		// pb code, then #, then the ssid.
		assertEquals("10660000|ZQSRBXZ0102#BX1|2|S0|" + Brasaria_Statics.SYNOK, sms.Get_SMS_SPC() + "|" + sms.Get_SMS_MSG()
				+ "|" + sms.Get_SMS_NUM() + "|" + sms.Get_SMS_BILLING_ID() + "|" + sms.Get_SMS_SYNOK());
		assertEquals(1, mob.PAY_Item.length);
		Brasaria_Pay_Item pay = mob.PAY_Item[0];
		assertEquals(base + "wap.jsp?ssid=BX1|" + base + "billing.jsp|确认支付|1|1|0|0|W0", pay.Get_PAY_URL() + "|" + pay.Get_PAY_REF()
				+ "|" + pay.Get_PAY_KEY() + "|" + pay.Get_PAY_TYPE() + "|" + pay.Get_PAY_LEN() + "|" + pay.Get_PAY_DTIME()
				+ "|" + pay.Get_PAY_WTIME() + "|" + pay.Get_PAY_BILLING_ID());
		assertEquals("Mozilla/5.0 (Linux; Android) WAP", pay.Get_PAY_UAS());

		assertEquals(3, Brasaria_Resolve_Protocol.mCard_Item.length);
		Brasaria_Card_Item card = Brasaria_Resolve_Protocol.mCard_Item[2];
		// Index 2 is the third card, and it carries the order's cardkey unchanged.
		assertEquals("电信充值卡|2|" + base + "card.jsp?ssid=BX1&card=2|00FF00FF00FF00FF|C2", card.Get_CARD_NAME() + "|"
				+ card.Get_CARD_PRICE() + "|" + card.Get_CARD_URL() + "|" + card.Get_CARD_KEY() + "|" + card.Get_CARD_BILLING_ID());
		assertEquals("移动充值卡", Brasaria_Resolve_Protocol.mCard_Item[0].Get_CARD_NAME());

		Brasaria_Bank_Item bank = Brasaria_Resolve_Protocol.mBank_Item;
		assertEquals(base + "bank.jsp?ssid=BX1|B|1", bank.Get_BANK_URL() + "|" + bank.Get_BANK_BILLING_ID() + "|" + bank.Get_BANK_PAYTYPE());
		assertEquals(base + "yilian.jsp?ssid=BX1", Brasaria_Resolve_Protocol.mYilian_Item.Get_YILIAN_URL());
		assertEquals("on", Brasaria_Resolve_Protocol.mYilian_Item.Get_YILIAN_SWITCH());
		assertEquals(base + "alipay.jsp?ssid=BX1&k16_87=op_alipay", Brasaria_Resolve_Protocol.mAlipay_Item.Get_ALIPAY_URL());
		assertEquals(base + "huafubao.jsp?ssid=BX1", Brasaria_Resolve_Protocol.mHuafubao_Item.Get_HUAFUBAO_URL());
	}

	/**
	 * Rows are added, then updated by ssid within one pd; reads filter by pd, result and zone.
	 */
	@Test
	public void orderTable() {
		Brasaria_DB_SSID db = new Brasaria_DB_SSID();
		String[][] rows = {row("S1", "P", "支付失败", "1"), row("S2", "P", "下单成功", "1"), row("S3", "P", "支付失败(Query End)", "1"),
				row("S4", "P", "支付失败", "2"), row("S5", "Q", "支付失败", "1"), row("S6", "P", "未支付", "1")};
		for (String[] r : rows)
			db.AddAllSSID(ctx, r);
		db.UpdateAllSSID_PAYRES(ctx, "db_ssid", "S6", "下单成功", "11", "P");
		db.UpdateAllSSID_PAYRES(ctx, "db_ssid", "S5", "支付成功", "9", "P"); // S5 is Q's: untouched

		// S5 belongs to pd Q, so P's rows come back as the other five in insertion order.
		String[][] all = db.GetSSIDAll(ctx, "P");
		assertEquals("S1 S2 S3 S4 S6", ssids(all));
		// An untouched row reads back exactly as added.
		assertArrayEquals(rows[0], all[0]);
		// S6 is last in P's list, and its result and type columns now hold the updated values.
		assertEquals("下单成功|11", all[4][6] + "|" + all[4][7]);
		assertEquals("支付失败", db.GetSSIDAll(ctx, "Q")[0][6]);

		// Only exact result matches count. S3's longer text is left out, S4 is zone 2, and S6
		// counts through its updated result.
		assertEquals("S1 S2 S6", ssids(db.GetSSIDFail(ctx, "支付失败", "下单成功", "P", "1")));
		assertEquals("S4", ssids(db.GetSSIDFail(ctx, "支付失败", "下单成功", "P", "2")));
		// No match gives null, not an empty array.
		assertNull(db.GetSSIDFail(ctx, "支付失败", "下单成功", "P", "3"));
	}

	/**
	 * Columns as the table uses them: 1 ssid, 2 pd, 6 result, 7 billing type (-1 until updated), 8
	 * zone.
	 */
	static String[] row(String ssid, String pdid, String res, String zone) {
		return new String[] {"2026-01-01 10:00:00", ssid, pdid, "0000", "ZQSRBXZ0102", "2", res, "-1", zone};
	}

	/**
	 * Joins column 1 with spaces for compact comparisons.
	 */
	static String ssids(String[][] rows) {
		StringBuilder b = new StringBuilder();
		for (String[] r : rows)
			b.append(b.length() > 0 ? " " : "").append(r[1]);
		return b.toString();
	}

	/**
	 * isIdCard returns "" for a valid number and a non-empty message otherwise.
	 */
	@Test
	public void idCardAndMobileChecks() {
		assertEquals("", Brasaria_Statics.isIdCard("110105198001010024"));
		assertEquals("", Brasaria_Statics.isIdCard("11010519491231002X"));
		// The 15-digit form is accepted alongside 18 digits with a numeric or X last character.
		assertEquals("", Brasaria_Statics.isIdCard("110105800101002"));
		// Differs from the valid number two lines above only in its last digit.
		assertNotEquals("bad check digit", "", Brasaria_Statics.isIdCard("110105198001010025"));
		assertNotEquals("30 Feb", "", Brasaria_Statics.isIdCard("440304199002301232"));
		assertNotEquals("born 2099", "", Brasaria_Statics.isIdCard("440304209901011235"));
		assertNotEquals("15 digits, 30 Feb", "", Brasaria_Statics.isIdCard("110105800230002"));
		assertNotEquals("17 digits", "", Brasaria_Statics.isIdCard("11010519800101002"));

		assertTrue(Brasaria_Statics.isMobile("13800138000"));
		assertTrue(Brasaria_Statics.isMobile("19912345678"));
		// A second digit of 2 is rejected, while 3 and 9 pass. Ten or twelve digits fail, and null
		// gives false rather than throwing.
		assertFalse(Brasaria_Statics.isMobile("12800138000"));
		assertFalse(Brasaria_Statics.isMobile("1380013800"));
		assertFalse(Brasaria_Statics.isMobile("138001380001"));
		assertFalse(Brasaria_Statics.isMobile(null));
	}
}
