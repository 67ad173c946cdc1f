/*
 * Builds and drives one screen of a payment flow inside a Dialog. showDialog loads a layout,
 * records the screen type and animation, calls the matching Init_UI_* method to wire its views,
 * then windowDisplay sizes and places the window before it is shown. Almost every user action
 * becomes a broadcast whose action is "brasaria.android.action.SEND_CHARGING_ACTIVITY", with an
 * "action" extra naming the next step, so the receiver decides what is shown next. Screen data is
 * read from static fields of Brasaria_Resolve_Protocol and Brasaria_Statics. The gallery adapter
 * and view are static and so are shared across dialog instances until closeDialog or Clean
 * releases them.
 */
package brasaria.android.charging;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import tools.android.gallery3d.DK_Gallery3D;
import tools.android.gallery3d.DK_GalleryImageAdapter;
import tools.android.logs.Logs;
import tools.android.secret.DK_CreateSecret;

/**
 * One instance shows one screen. A new screen is reached by broadcasting a request, not by calling
 * another Init_UI_* method on the same dialog.
 */
public class Brasaria_ShowDialog extends Dialog {
	
	/**
	 * Screen identifiers passed as uitype to showDialog; both the switch there and onKeyDown
	 * branch on these values.
	 */
	public static final int	 UI_Main 				                         = 1000;
	public static final int	 UI_Mobile 				                         = 1001;
	public static final int	 UI_Card 				                         = 1002;
	public static final int	 UI_List 				                         = 1003;
	public static final int	 UI_List_Chargtype 				                 = 1004;
	public static final int	 UI_Yilian 				                         = 1005;
	public static final int	 UI_Alipay				                         = 1006;
	
	/**
	 * Selectors for the window animation style that windowDisplay applies; any other value, such
	 * as the default 0, leaves the window's animation untouched.
	 */
	public static final int AnimType_Show                                    = 1;
	public static final int AnimType_Left                                    = 2;
	public static final int AnimType_Right                                   = 3;
	
	private Context                            mContext                      = null;
	/**
	 * Screen width in pixels, read once in the constructor; windowDisplay makes the dialog 90% of
	 * it.
	 */
	private int                                mScreen_w;
	
	/**
	 * Stays 0 until showDialog runs; onKeyDown treats any value it does not list as a request to
	 * confirm cancelling.
	 */
	private int                                UIType                        = 0;
    private Window                             window                        = null;
    private int                                AnimType                      = 0;
    
    /**
     * Tags that Init_UI_Mobile and Init_UI_Card pass to Init_UI_Spinner; only type_m makes a
     * selection re-render the tip text.
     */
    private static final int type_m                                          = 2001;
    private static final int type_c                                          = 2002;
    private int chargtype_list_type;
    /**
     * Position chosen in the screen's spinner, sent as the "index" extra when charging is
     * confirmed; reset to 0 each time the mobile or card screen is built.
     */
    private int Tip_index                                                    = 0;
    
    /**
     * Static so the reflected images are built only once and reused by later dialogs; only Clean
     * drops it.
     */
    private static DK_GalleryImageAdapter      adapter 					     = null;
    
    /**
     * Static gallery view currently bound to the adapter; SetGallery and closeDialog clean the old
     * one before it is replaced or dropped.
     */
    private static DK_Gallery3D                galleryFlow                   = null;
    
    private EditText card_edittext_cardnumber                                = null;
    private EditText card_edittext_cardpassword                              = null;
    
    private LinearLayout                       Yilian_Linear                 = null;
    private EditText                           Yilian_CardId                 = null;
    private EditText                           Yilian_UserName               = null;
    private EditText                           Yilian_IdNumber               = null;
    private EditText                           Yilian_Phone                  = null;
    
    private ArrayAdapter<String>               ShengAdapter                  = null;
    private ArrayAdapter<String>               ShiAdapter                    = null;
    private int                                sheng_id                      = 0;
    private int                                shi_id                        = 0;
    private CheckBox                           cb1                           = null;
    private CheckBox                           cb2                           = null;
    private Spinner                            Spinner_Sheng                 = null;
    private Spinner                            Spinner_Shi                   = null;
    private TextView                           Yilian_TextView_Title         = null;
    private TextView                           Yilian_TextView_CardTypeTip   = null;
    private TextView                           Yilian_TextView_CardPlace     = null;
    private TextView                           Yilian_TextView_Explain       = null;
    private TextView                           Yilian_TextView_Line3         = null;
    private TextView                           Yilian_TextView_Line4         = null;
    private LinearLayout                       Yilian_Linear_Spinner         = null;

    /**
     * False until the province spinner's first selection callback has been swallowed, so restoring
     * a saved selection does not reset shi_id.
     */
    private boolean                            isspinnersheng_select         = false;
    /**
     * Value of the Yilian switch from the protocol; a null switch is stored as "off", and only
     * "on" shows the card-type controls.
     */
    private String                             ison                          = null;
    
    private WebView                            mWebView                      = null;
    private ProgressBar                        mProgressBar                  = null;
    /**
     * Start URL given to the second constructor and loaded by Init_UI_Alipay.
     */
    private String                             mUrl                          = "";
    /**
     * Most recent URL reported by the WebView callbacks; onKeyDown and runJavaScript test it for
     * mark and mark_res to tell which page is showing.
     */
    private String                             nUrl                          = "";
    private final String                       mark                          = "k16_87=op_alipay";
    private final String                       mark_res                      = "isSuccess=1";
    
    
    /**
     * Used for screens that need no URL; mUrl then stays empty.
     */
    protected Brasaria_ShowDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	    // Reads the width once, so a later rotation is not reflected in the dialog's width.
	    mScreen_w = this.mContext.getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * Used for the Alipay screen; the url is kept in mUrl until showDialog calls Init_UI_Alipay
	 * with it.
	 */
	protected Brasaria_ShowDialog(Context context, String url, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		mUrl = url;
	    mScreen_w = this.mContext.getResources().getDisplayMetrics().widthPixels;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)  
		{
			
			
			// The mobile, card and Yilian branches behave alike: with more than one charge type
			// there is a list to return to, otherwise the user is asked to confirm cancelling.
			if(UIType == UI_Mobile)
			{
				
				if(Brasaria_Resolve_Protocol.mChargType_Item != null && Brasaria_Resolve_Protocol.mChargType_Item.length > 1)
				{
					Intent intent = new Intent();
			        // GO_LIST_UI with AnimType_Right asks the receiver to show the list screen
			        // again, sliding in from the right, the reverse of the left slide GoUi
			        // requests on the way in.
			        intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			        intent.putExtra("action", "brasaria.android.action.GO_LIST_UI");
			        intent.putExtra("getextra", true);
			        intent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Right);
			        mContext.sendBroadcast(intent);
				}
				else
				{
					// Opens the shared confirmation prompt; the final argument 3 is the code
					// SetDialog is given for this prompt, and what it does with that code is
					// decided there.
					Brasaria_Statics.SetDialog(mContext, "付费提示！", "确定取消支付？", "是", "否", 3);
				}
				
			}
			else if(UIType == UI_Card)  
			{
				
				if(Brasaria_Resolve_Protocol.mChargType_Item != null && Brasaria_Resolve_Protocol.mChargType_Item.length > 1)
				{
					Intent intent = new Intent();
			        intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			        intent.putExtra("action", "brasaria.android.action.GO_LIST_UI");
			        intent.putExtra("getextra", true);
			        intent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Right);
			        mContext.sendBroadcast(intent);
				}
				else
				{
					Brasaria_Statics.SetDialog(mContext, "付费提示！", "确定取消支付？", "是", "否", 3);
				}
				
			}
			else if(UIType == UI_Yilian)  
			{
				
				if(Brasaria_Resolve_Protocol.mChargType_Item != null && Brasaria_Resolve_Protocol.mChargType_Item.length > 1)
				{
					Intent intent = new Intent();
			        intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			        intent.putExtra("action", "brasaria.android.action.GO_LIST_UI");
			        intent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Right);
			        intent.putExtra("getextra", true);
			        mContext.sendBroadcast(intent);
				}
				else
				{
					Brasaria_Statics.SetDialog(mContext, "付费提示！", "确定取消支付？", "是", "否", 3);
				}
				
			}
			else if(UIType == UI_Alipay)
			{
				// A URL containing mark means the WebView has reached a page of the payment result
				// flow, not an ordinary page of the web form.
				if(nUrl.contains(mark))
				{
					// When the result page also reports success, the receiver is asked to query
					// the payment result instead of leaving the screen.
					if(nUrl.contains(mark_res))//查询结果
					{
						Intent intent = new Intent();
						intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
						intent.putExtra("action", "brasaria.android.action.QUERY_ALIPAY_RESULT");
						mContext.sendBroadcast(intent);
					}
					else
					{
						// Without a success marker the back key leaves the page, to the list when
						// several charge types exist, else to the cancel prompt.
						if(Brasaria_Resolve_Protocol.mChargType_Item != null && Brasaria_Resolve_Protocol.mChargType_Item.length > 1)
						{
							Intent intent = new Intent();
					        intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
					        intent.putExtra("action", "brasaria.android.action.GO_LIST_UI");
					        intent.putExtra("getextra", true);
					        mContext.sendBroadcast(intent);
						}
						else
						{
							Brasaria_Statics.SetDialog(mContext, "付费提示！", "确定取消支付？", "是", "否", 3);
						}
					}
				}
				else
				{
					// Any other page: the back key walks back through the WebView's history first,
					// and only when no history is left asks the receiver to query the result.
					if(mWebView.canGoBack())
					{
						mWebView.goBack();
					}
					else
					{
						Intent intent = new Intent();
				        intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
				        intent.putExtra("action", "brasaria.android.action.QUERY_ALIPAY_RESULT");
				        mContext.sendBroadcast(intent);
					}
				}
			}
			else
			{
				Brasaria_Statics.SetDialog(mContext, "付费提示！", "确定取消支付？", "是", "否", 3);
			}
			Logs.i("info", "Brasaria_ShowDialog is onKeyDown   code == back");
		}
		else
		{
			// Non-back keys keep their default handling and return value.
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
    }

	/**
	 * setContentView has to come first, because each Init_UI_* method looks its views up in this
	 * layout; x and y are passed through to windowDisplay as window offsets.
	 */
	public void showDialog(int layoutResID,int x,int y,int uitype, int animtype)
	{
		setContentView(layoutResID);
		
		UIType = uitype;
		AnimType = animtype;
		
		// UI_List_Chargtype and any value not listed get no wiring here, so the layout is shown
		// with its default state.
		switch (UIType) 
		{
			case UI_Main:
				Init_UI_Main();
			  break;
			case UI_List:
				Init_UI_List();
			  break;
			case UI_Mobile:
				Init_UI_Mobile();
			  break;
			case UI_Card:
				Init_UI_Card();
			  break;
			case UI_Yilian:
				Init_UI_Yilian();
			  break;
			case UI_Alipay:
				Init_UI_Alipay(mUrl);
			  break;
		}
		// Window attributes and the animation are set before show(), so the first appearance
		// already uses them.
		windowDisplay(x,y);
		show();
	}
	
	/**
	 * Dismisses the dialog and frees the shared gallery view; the static adapter is kept for the
	 * next dialog until Clean is called.
	 */
	public void closeDialog()
	{
		dismiss();
		if(galleryFlow != null)
		{
			galleryFlow.Clean();
			galleryFlow = null;
			System.gc();
		}
	}
	
	/**
	 * Resolves the animation style by name through Brasaria_GetResId, then sets background,
	 * offsets and width on the window attributes.
	 */
	public void windowDisplay(int x,int y)
	{
		window = this.getWindow();
		if(AnimType == AnimType_Show)
		    window.setWindowAnimations(Brasaria_GetResId.GetId(mContext, "dialogWindowAnim", "style"));
		else if(AnimType == AnimType_Left)
			window.setWindowAnimations(Brasaria_GetResId.GetId(mContext, "dialogWindowAnim_left", "style"));
		else if(AnimType == AnimType_Right)
			window.setWindowAnimations(Brasaria_GetResId.GetId(mContext, "dialogWindowAnim_right", "style"));
		
		// The window background comes from a named color resource of the app, resolved at run time
		// by name.
		window.setBackgroundDrawableResource(Brasaria_GetResId.GetId(mContext, "vifrification", "color"));
	    WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = x;
        wl.y = y;
	    // Width is 90% of the screen width, truncated; for example 1080 px gives 972 px, while the
	    // height is left as the layout decides.
	    wl.width = (int) (mScreen_w * 0.9);
	    window.setAttributes(wl); 
	}
	
	
	
	//*********************************************UI*******************************************
	
	
	
	
	
	private void Init_UI_Main()
	{
		Button b_yes = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_button_yes", "id"));
		b_yes.setOnClickListener(new View.OnClickListener() 
		{  
		      public void onClick(View v) 
		      {  
		    	Logs.i("info", "Init_UI_Main, b_yes is pressed");
		  		Intent intent = new Intent();
		  		intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
		  		intent.putExtra("action", "brasaria.android.action.START_GETPROTOCOL");
		  		mContext.sendBroadcast(intent);
		      }  
		});
		
		Button b_no = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_button_no", "id"));
		b_no.setOnClickListener(new View.OnClickListener() 
		{  
		      public void onClick(View v) 
		      {  
		    	Logs.i("info", "Init_UI_Main, b_no is pressed");
		  		Intent intent = new Intent();
		  		intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
		  		intent.putExtra("action", "brasaria.android.action.CLOSE_ACTIVITY");
		  		intent.putExtra("charging_res", 10001);
		  		mContext.sendBroadcast(intent);
		      }  
		});
	}
	
	
	
	/**
	 * Lists every charge type from the protocol as a tappable row and shows the product name and
	 * price above the list.
	 */
	private void Init_UI_List()
	{
		TextView pb_name = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_textView_list_pb_name", "id"));
		pb_name.setText(mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_list_pb_name", "string")) + Brasaria_Statics.PbName);
		
		// The price is kept encrypted in Brasaria_Statics.PRICE and is decrypted with SecretKey
		// each time it is shown.
		String pbPrice = DK_CreateSecret.DecryptByDESFromStringKey(Brasaria_Statics.PRICE, Brasaria_Statics.SecretKey);
		TextView pb_price = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_textView_list_pb_price", "id"));
		pb_price.setText(mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_list_pb_price", "string")) + pbPrice + "元");
		
	    // Final so the row listeners can read whether the box is ticked at the moment a row is
	    // tapped.
	    final CheckBox cb = (CheckBox) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_list_checkBox", "id"));
	    
	    Button b_exit = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_list_button_exit", "id"));
	    b_exit.setOnClickListener(new View.OnClickListener() 
		{  
		      public void onClick(View v) 
		      {  
		    	  Brasaria_Statics.SetDialog(mContext, "付费提示！", "确定取消支付？", "是", "否", 3);
		      }
		});

        // With no charge types the container stays empty, but the gallery is still set up below.
        if(Brasaria_Resolve_Protocol.mChargType_Item != null)
        {
        	LinearLayout container = (LinearLayout) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_list_container", "id"));
    		container.setPadding(10, 10, 10, 10);// 10像素
 
            // Adds one row per charge type with a spacer between rows and none after the last; for
            // 3 items the order is row, spacer, row, spacer, row.
            for (int i = 0; i < Brasaria_Resolve_Protocol.mChargType_Item.length; i++) 
            {
            	// A final copy of the loop counter, because the click listener has to capture a
            	// value that does not change.
            	final int index = i;
            	View view = LayoutInflater.from(mContext).inflate(Brasaria_GetResId.GetId(mContext, "brasaria_charging_uilist_item", "layout"), null);
       		
            	// A spacer is inflated on every pass, but the one from the last pass is never
            	// added.
            	View view_space = LayoutInflater.from(mContext).inflate(Brasaria_GetResId.GetId(mContext, "brasaria_charging_uilist_space", "layout"), null);
            	
 		 		TextView textview = (TextView) view.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_uilist_text_chargname", "id"));
 		 		textview.setText(Brasaria_Resolve_Protocol.mChargType_Item[i].Get_ChargType_Name());
 		 		
 		 		view.setOnClickListener(new View.OnClickListener() 
       		    {  
       		      public void onClick(View v) 
       		      {
       		    	 Logs.i("info", "Init_UI_List,button index == " + index);
       		    	
       		    	 // When the box is ticked, the chosen type's id is saved through
       		    	 // Write_User_Chargtype before navigating, so the choice can be remembered.
       		    	 if(cb.isChecked())
       		    	 {
       		    		 Brasaria_Statics.Write_User_Chargtype(mContext, Brasaria_Resolve_Protocol.mChargType_Item[index].Get_ChargType_Id());
       		    	 }
       		    	 GoUi(index);
       		      }  
       		    });
 		 		container.addView(view);
 		 		if(i < Brasaria_Resolve_Protocol.mChargType_Item.length - 1)
 		 		{
 		 			container.addView(view_space);
 		 		}
             }
            
        }
        
        SetGallery(Brasaria_ChargingActivity.Screen_w, Brasaria_ChargingActivity.Screen_h, "list_Gallery_image");
	}
	
	
	/**
	 * Mobile charging screen: a spinner of numbered options, a tip for the chosen option, and
	 * confirm, exit and back buttons.
	 */
	private void Init_UI_Mobile()
	{
		// Reset before the tip is built, because Init_UI_Mobile_Tip indexes mMobile_Item with it.
		Tip_index = 0;
		Init_UI_Mobile_Tip();
		
		// Relies on mMobile_Item being non-null; GoUi only requests this screen in that case.
		// Labels are numbered from 1, so 3 items give "话费支付1" to "话费支付3".
		String[] list = new String[Brasaria_Resolve_Protocol.mMobile_Item.length];
    	for(int i=0;i<list.length;i++)
    	{
    		list[i] = "话费支付" + (i + 1);
    	}
    	chargtype_list_type = type_m;
    	Init_UI_Spinner(Brasaria_GetResId.GetId(mContext, "spinner_mobile", "id"), list, chargtype_list_type);
    	
		Button b_charging = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_mobile_button_confirm", "id"));
		b_charging.setOnClickListener(new View.OnClickListener() 
		{  
		      public void onClick(View v) 
		      {
		    	 Logs.i("info", "Mobile go charging");
		    	 
		    	 Intent intent = new Intent();
		         intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
		         // The receiver gets the spinner position as "index" to pick which mobile item to
		         // charge with.
		         intent.putExtra("index", Tip_index);
		         intent.putExtra("action", "brasaria.android.action.GO_MOBILE_CHARGING");
		         mContext.sendBroadcast(intent);
		      }
		 	    	  
		});
		

		Button b_exit = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_mobile_button_exit", "id"));
	    b_exit.setOnClickListener(new View.OnClickListener() 
		{  
		      public void onClick(View v) 
		      {  	  
		    	 Brasaria_Statics.SetDialog(mContext, "付费提示！", "确定取消支付？", "是", "否", 3);
		      }
		 	    	  
		});
		
		Button b_back = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_mobile_button_back", "id"));
		// The back button is only made visible when there is a list to go back to; otherwise it
		// keeps the layout's own visibility.
		if(Brasaria_Resolve_Protocol.mChargType_Item != null && Brasaria_Resolve_Protocol.mChargType_Item.length > 1)
		{
			b_back.setVisibility(Button.VISIBLE);
		}
	    b_back.setOnClickListener(new View.OnClickListener() 
		{  
		      public void onClick(View v) 
		      {  	  
		    	Intent intent = new Intent();
		        intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
		        intent.putExtra("action", "brasaria.android.action.GO_LIST_UI");
		        intent.putExtra("getextra", true);
		        intent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Right);
		        mContext.sendBroadcast(intent);
		      }
		 	    	  
		});
	    
	    SetGallery(Brasaria_ChargingActivity.Screen_w, Brasaria_ChargingActivity.Screen_h, "mobile_Gallery_image");
	    
	}
	
	/**
	 * Rebuilds the mobile tip from the decrypted price, the product name and the chosen item's cue
	 * text, and is called again whenever the spinner selection changes.
	 */
	private void Init_UI_Mobile_Tip()
	{
		String pbPrice = DK_CreateSecret.DecryptByDESFromStringKey(Brasaria_Statics.PRICE, Brasaria_Statics.SecretKey);
		String tip = "您确认花费" + pbPrice + "元购买\"" + Brasaria_Statics.PbName + "\"吗？\r\n(您本次将使用" + Brasaria_Resolve_Protocol.mMobile_Item[Tip_index].Get_MOBILE_CUE() + "计费代码，扣除信息费" + pbPrice + "元)";
		SpannableStringBuilder style = new SpannableStringBuilder(tip);       
		// Colours everything from the opening "(您本次将" to the end of the text red; indexOf finds it
		// because the same literal is part of tip.
		style.setSpan(new ForegroundColorSpan(Color.RED), tip.indexOf("(您本次将"), tip.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		TextView mobile_tip = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_textView_mobile_tip", "id"));
		mobile_tip.setText(style);
	}
	
	/**
	 * Card charging screen: a spinner of card items with prices, a tip, card number and password
	 * fields, and confirm, exit and back buttons.
	 */
	private void Init_UI_Card()
	{
		String pbPrice = DK_CreateSecret.DecryptByDESFromStringKey(Brasaria_Statics.PRICE, Brasaria_Statics.SecretKey);
		Tip_index = 0;
		String[] list = new String[Brasaria_Resolve_Protocol.mCard_Item.length];
		
		
    	for(int i=0;i<list.length;i++)
    	{
    		String price = Brasaria_Resolve_Protocol.mCard_Item[i].Get_CARD_PRICE();
    		// A card item with a null or empty price shows the product price; for example name
    		// "A", price "" and product price "10" give the label "A(10元)".
    		if(price == null || price.equals(""))
    		{
    			price = pbPrice;
    		}
    		list[i] = Brasaria_Resolve_Protocol.mCard_Item[i].Get_CARD_NAME() + "(" + price + "元)";
    	}
    	chargtype_list_type = type_c;
    	Init_UI_Spinner(Brasaria_GetResId.GetId(mContext, "spinner_card", "id"), list, chargtype_list_type);
    	
    	TextView card_tip = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_textView_card_tip", "id"));
    	String tip = "支付" + pbPrice + "元购买道具---" + Brasaria_Statics.PbName + "\r\n(请使用与道具价格等额的卡进行充值，以免充值不成功或造成您的损失！)";
    	SpannableStringBuilder style = new SpannableStringBuilder(tip);       
		// Colours the bracketed notice from "(请使用" to the end red, as the mobile tip does.
		style.setSpan(new ForegroundColorSpan(Color.RED), tip.indexOf("(请使用"), tip.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		card_tip.setText(style);
	    
	    // Kept in fields because the confirm listener reads their text at click time, not when the
	    // screen is built.
	    card_edittext_cardnumber = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_card_edittext_cardnumber", "id"));
		card_edittext_cardpassword = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_card_edittext_cardpassword", "id"));
	    
	    Button b_charging = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_card_button_confirm", "id"));
		b_charging.setOnClickListener(new View.OnClickListener() 
		{  
		      public void onClick(View v) 
		      {
		    	  Logs.i("info", "Card go charging");
		    	  Intent intent = new Intent();
			      intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
			      intent.putExtra("action", "brasaria.android.action.GO_CARD_CHARGING");
			      intent.putExtra("index", Tip_index);
			      intent.putExtra("cardnumber", card_edittext_cardnumber.getText().toString());
			      intent.putExtra("cardpassword", card_edittext_cardpassword.getText().toString());
			      // Restricts the broadcast carrying the card number and password to this app's
			      // own package.
			      intent.setPackage(mContext.getPackageName());
			      mContext.sendBroadcast(intent);
		      }
		 	    	  
		});
		
		Button b_exit = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_card_button_exit", "id"));
	    b_exit.setOnClickListener(new View.OnClickListener() 
		{  
		      public void onClick(View v) 
		      {  	  
		    	  Brasaria_Statics.SetDialog(mContext, "付费提示！", "确定取消支付？", "是", "否", 3);
		      }
		 	    	  
		});
		
		Button b_back = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_card_button_back", "id"));
		if(Brasaria_Resolve_Protocol.mChargType_Item != null && Brasaria_Resolve_Protocol.mChargType_Item.length > 1)
		{
			b_back.setVisibility(Button.VISIBLE);
		}
	    b_back.setOnClickListener(new View.OnClickListener() 
		{  
		      public void onClick(View v) 
		      {  	  
		    	  Intent intent = new Intent();
			      intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			      intent.putExtra("action", "brasaria.android.action.GO_LIST_UI");
			      intent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Right);
			      intent.putExtra("getextra", true);
			      mContext.sendBroadcast(intent);
		      }
		 	    	  
		});

	    SetGallery(Brasaria_ChargingActivity.Screen_w, Brasaria_ChargingActivity.Screen_h, "card_Gallery_image");
	}
	
	/**
	 * Binds list to the spinner with resid and keeps Tip_index in step with the selection; when
	 * the adapter is set the spinner reports its first selection, position 0, through the same
	 * listener.
	 */
	private void Init_UI_Spinner(int resid, String[] list, final int type)
	{
    	ArrayAdapter<String> chargtypeAdapter = new ArrayAdapter<String>(mContext, Brasaria_GetResId.GetId(mContext, "brasaria_chargtype_list_item", "layout"), list);
		Spinner s = (Spinner) findViewById(resid);
		chargtypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(chargtypeAdapter);
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1,int index, long arg3) 
			{
				Logs.i("info", "Spinner index == " + index);
				Tip_index = index;
				// Only the mobile screen's tip depends on the selected item; the card tip only
				// uses the product price.
				if(type == type_m)
				{
					Init_UI_Mobile_Tip();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) 
			{
				Logs.i("info", "onNothingSelected");
			}
		});
	}
	
	/**
	 * Bank-card screen: restores previously saved entries, sets up the card-type checkboxes when
	 * the switch is on, fills the province and city spinners and builds the encrypted request when
	 * confirmed.
	 */
	private void Init_UI_Yilian()
	{
		// Reset each time the screen is built, so the first province callback after setSelection
		// is swallowed again.
		isspinnersheng_select = false;
		
		ison = Brasaria_Resolve_Protocol.mYilian_Item.Get_YILIAN_SWITCH();
		if(ison == null)
		{
			ison = "off";
		}
		
		// The saved text is the "key: value" lines written by SaveYilianInfo when a payment was
		// last confirmed; Properties accepts ':' as the separator, so "sheng_id: 3" gives key
		// sheng_id with value "3".
		String info = Brasaria_Statics.GetYilianInfo(mContext);
		Properties p = new Properties(); 
		if(info != null )
		{
			try 
		    { 
		       // Properties.load reads the stream as ISO-8859-1, which is why each value is
		       // re-decoded in getString; a null info leaves p empty so every lookup below returns
		       // null.
		       p.load(new ByteArrayInputStream(info.getBytes())); //将字符串转化为流
		    } 
		    catch(UnsupportedEncodingException e) 
		    { 
		    	e.printStackTrace(); 
		    } 
		    catch(IOException e) 
		    { 
		    	e.printStackTrace(); 
		    } 
		}
		
		String cardid = getString(p, "yl_c_i");
		Logs.i("info", "cardid == " + cardid);
		String username = getString(p, "yl_u_n");
		Logs.i("info", "username == " + username);
		String idnumber = getString(p, "yl_i_c");
		Logs.i("info", "idnumber == " + idnumber);
		
		String shengid = getString(p, "sheng_id");
		Logs.i("info", "shengid  == " + shengid);
		// A stored value that is not a number makes parseInt throw, and nothing here catches it; a
		// missing key keeps the current sheng_id.
		if(shengid != null)sheng_id = Integer.parseInt(shengid);
		String shiid = getString(p, "shi_id");
		Logs.i("info", "shiid == " + shiid);
		if(shiid != null)shi_id = Integer.parseInt(shiid);
		
		String phone = getString(p, "yl_p");
		Logs.i("info", "phone == " + phone);
		String chargtype = getString(p, "yl_c_t");
		Logs.i("info", "chargtype == " + chargtype);
		
		
		Yilian_TextView_Title = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_title", "id"));
		Yilian_TextView_Line3 = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_line3", "id"));
		Yilian_TextView_Line4 = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_line4", "id"));
		Yilian_TextView_CardTypeTip = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_textview_cardtype", "id"));
		Yilian_TextView_Explain = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_textview_explain", "id"));
		// Only with the switch on are the card-type checkboxes, the extra explanation and the
		// third line shown; with it off, cb1 and cb2 are never looked up.
		if(ison.equals("on"))
		{
			Yilian_TextView_Title.setText("银行卡支付");
			
			Yilian_TextView_Line3.setVisibility(TextView.VISIBLE);
			Yilian_TextView_CardTypeTip.setVisibility(TextView.VISIBLE);
			Yilian_TextView_CardTypeTip.setText("请选择银行卡类型：");
			String explain = "" +
							"友情提醒：\n" +
							"1.无需开通网银即可使用银联语音支付。\n" +
							"2.首次使用银联语音支付须提供持卡人姓名、身份证号、开户行省市等安全验证信息。\n" +
							"3.填写的手机号必须是本人当前可使用的手机号(信用卡支付必须使用与卡绑定的手机号)，否则无法完成支付。\n" +
							"4.提交支付订单后，您的手机将很快收到银联平台02096585的来电，请按自动语音提示操作，输入支付验证信息确认支付。\n" +
							"5.为了防止您的银行卡被别人窃取，连续输错两次密码之后，银联平台支付系统会将该账号冻结，次日才能继续使用，但不会影响您正常的存取款业务。\n" +
							"6.支持银行：工商银行、农业银行、建设银行、招商银行、邮政储蓄银行、交通银行、中信银行、光大银行、平安银行、兴业银行、深圳发展银行、华夏银行。";
			Yilian_TextView_Explain.setText(explain);
			Yilian_Linear = (LinearLayout) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_linearlayout_cardtype", "id"));
			Yilian_Linear.setVisibility(LinearLayout.VISIBLE);
			cb1 = (CheckBox) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_checkbox1", "id"));
			cb2 = (CheckBox) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_checkbox2", "id"));
			// The saved card type decides which box starts ticked, debit_card for cb1 and
			// credit_card for cb2; any other value leaves both at the layout default.
			if(chargtype != null && chargtype.equals("debit_card"))
			{
				Yilian_TextView_Line4.setVisibility(TextView.VISIBLE);
				cb1.setChecked(true);
				cb2.setChecked(false);
			}
			else if(chargtype != null && chargtype.equals("credit_card"))
			{
				Yilian_TextView_Line4.setVisibility(TextView.GONE);
				cb1.setChecked(false);
				cb2.setChecked(true);
			}
		}
        
        
	    Yilian_CardId = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_edittext_cardid", "id"));
	    // Saved values are only written into fields that exist in the layout and are enabled.
	    if(Yilian_CardId != null && Yilian_CardId.isEnabled())
	    {
	    	Yilian_CardId.setText(cardid);
	    }
	    
	    Yilian_UserName = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_edittext_username", "id"));
	    if(Yilian_UserName != null && Yilian_UserName.isEnabled())
	    {
	    	Yilian_UserName.setText(username);
	    }
	    
	    Yilian_IdNumber = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_edittext_idnumber", "id"));
	    if(Yilian_IdNumber != null && Yilian_IdNumber.isEnabled())
	    {
	    	Yilian_IdNumber.setText(idnumber);
	    }
	    
	    Yilian_TextView_CardPlace = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_textview_cardplace", "id"));
	    Yilian_Linear_Spinner = (LinearLayout) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_linear_spinner", "id"));
	    
	    ShengAdapter = new ArrayAdapter<String>(mContext, Brasaria_GetResId.GetId(mContext, "brasaria_chargtype_list_item", "layout"), Brasaria_Statics.yiji);
		// The city list depends on the province, so erji is indexed with the restored sheng_id,
		// which must be a valid index into it.
		ShiAdapter = new ArrayAdapter<String>(mContext, Brasaria_GetResId.GetId(mContext, "brasaria_chargtype_list_item", "layout"), Brasaria_Statics.erji[sheng_id]);
		Spinner_Sheng = (Spinner) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_spinner_sheng", "id"));
		ShengAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner_Sheng.setAdapter(ShengAdapter);
		// Restores the saved province before the listener is attached; the spinner still reports a
		// selection afterwards, and the flag makes that first report a no-op.
		Spinner_Sheng.setSelection(sheng_id);
		Spinner_Sheng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1,int index, long arg3) 
			{
				Logs.i("info", "Spinner_Sheng index == " + index);
				// A later province change rebuilds the city spinner from that province's list and
				// resets shi_id to 0, its first entry.
				if(isspinnersheng_select)
				{
					sheng_id = index;
					ShiAdapter = new ArrayAdapter<String>(mContext, Brasaria_GetResId.GetId(mContext, "brasaria_chargtype_list_item", "layout"), Brasaria_Statics.erji[sheng_id]);
					ShiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					Spinner_Shi.setAdapter(ShiAdapter);
					shi_id = 0;
				}
				else
				{
					isspinnersheng_select = true;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) 
			{
				Logs.i("info", "onNothingSelected");
			}
		});
		
		// The province listener reads this field when it fires, so it is assigned here, during
		// setup, before the user can change the province.
		Spinner_Shi = (Spinner) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_spinner_shi", "id"));
		ShiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner_Shi.setAdapter(ShiAdapter);
		// Restores the saved city position after the adapter for the saved province is set.
		Spinner_Shi.setSelection(shi_id);
		Spinner_Shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1,int index, long arg3) 
			{
				Logs.i("info", "Spinner_Shi index == " + index);
				shi_id = index;
			}

			public void onNothingSelected(AdapterView<?> arg0) 
			{
				Logs.i("info", "onNothingSelected");
			}
		});
		if(ison.equals("on"))
		{
			// Credit cards need no place of issue, so the place label and spinners are hidden when
			// credit was saved or its box is ticked.
			if((chargtype != null && chargtype.equals("credit_card")) || cb2.isChecked())
			{
				Yilian_TextView_CardPlace.setVisibility(TextView.GONE);
				Yilian_Linear_Spinner.setVisibility(LinearLayout.GONE);
			}
		}
		
	    
	    
	    Yilian_Phone = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_edittext_phone", "id"));
	    if(Yilian_Phone != null && Yilian_Phone.isEnabled())
	    {
	    	Yilian_Phone.setText(phone);
	    }
	    
	    if(ison.equals("on"))
	    {
	    	// The two boxes act as a pair: ticking one unticks the other, debit shows the fourth
	    	// line and the place spinners, credit hides them.
	    	cb1.setOnClickListener(new View.OnClickListener()
	    	{
				public void onClick(View v) 
				{
					if(cb2.isChecked())
					{
						cb2.setChecked(false);
					}
					Yilian_TextView_Line4.setVisibility(TextView.VISIBLE);
					Yilian_TextView_CardPlace.setVisibility(TextView.VISIBLE);
					Yilian_Linear_Spinner.setVisibility(LinearLayout.VISIBLE);
				}
	    	});
	    	
	    	cb2.setOnClickListener(new View.OnClickListener()
	    	{
				public void onClick(View v) 
				{
					if(cb1.isChecked())
					{
						cb1.setChecked(false);
					}
					Yilian_TextView_Line4.setVisibility(TextView.GONE);
					Yilian_TextView_CardPlace.setVisibility(TextView.GONE);
					Yilian_Linear_Spinner.setVisibility(LinearLayout.GONE);
				}
				  	    	  
	    	});
	    }
	    
    	Button b_confirm = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_button_confirm", "id"));
	    Button b_exit = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_button_exit", "id"));
	    Button b_back = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_bank_button_back", "id"));
	 
		// As on the other screens, back is only offered when more than one charge type exists.
		if(Brasaria_Resolve_Protocol.mChargType_Item != null && Brasaria_Resolve_Protocol.mChargType_Item.length > 1)
		{
			b_back.setVisibility(Button.VISIBLE);
		}
	    
	    
	    // Validates the entries, saves them unencrypted for prefilling next time, then sends them
	    // encrypted with the key, also encrypted, to the receiver.
	    b_confirm.setOnClickListener(new View.OnClickListener() 
		{  
		      public void onClick(View v) 
		      {  	  
		    	  
		    	  String cardid = Yilian_CardId.getText().toString();

		    	  String username = Yilian_UserName.getText().toString();
		      
		    	  String idnumber = Yilian_IdNumber.getText().toString();
		    	  
		    	  // Builds the place of issue; for example province "A" and city "B" give "A,B",
		    	  // while a city of "无需选择" gives just "A".
		    	  String cardplace_1 = Spinner_Sheng.getSelectedItem().toString();
		    	  String cardplace_2 = Spinner_Shi.getSelectedItem().toString();
		    	  String cardplace = "";
		    	  if(cardplace_2 != null && !cardplace_2.equals("无需选择"))
		    	  {
		    		  cardplace = cardplace_1 + "," + cardplace_2;
		    	  }
		    	  else
		    	  {
		    		  cardplace = cardplace_1;
		    	  }
		    	  
		    	  String phone = Yilian_Phone.getText().toString();
		    	  
		    	  String de = Brasaria_Statics.PbName;
		    	  // For the listed product ids the description sent as "de" gets a fixed prefix;
		    	  // any other id uses the product name alone.
		    	  if(Brasaria_Statics.PbId.equals("TP0000010001") || 
		    			  Brasaria_Statics.PbId.equals("TP0000010002") || 
		    			  Brasaria_Statics.PbId.equals("TP0000010003") || 
		    			  Brasaria_Statics.PbId.equals("TP0000010004") || 
		    			  Brasaria_Statics.PbId.equals("TP0000010005") || 
		    			  Brasaria_Statics.PbId.equals("TP0000010006") || 
		    			  Brasaria_Statics.PbId.equals("TP0000010007") || 
		    			  Brasaria_Statics.PbId.equals("TP0000010008"))
		    	  {
		    		  de = "石器时代" + Brasaria_Statics.PbName;
		    	  }
		    	  
		    	  String info = "";
		    	  String dk = "";
		    	  // Three paths: switch on with debit ticked, switch on with credit ticked, or
		    	  // switch off, which sends the same fields as debit.
		    	  if(ison.equals("on"))
		    	  {
		    		  if(cb1.isChecked())
			    	  {
		    			  // Rejects an empty card number or name, an id number for which isIdCard
		    			  // returns anything but the empty string, or a phone that isMobile
		    			  // rejects, showing a prompt with code 14.
		    			  if(cardid == null || cardid.equals("") ||
			    				 username == null || username.equals("") ||
			    				 idnumber == null || !Brasaria_Statics.isIdCard(idnumber).equals("") ||
			    				 !Brasaria_Statics.isMobile(phone))
				    	  {
			    			  Brasaria_Statics.SetDialog(mContext, "付费提示！", "请输入正确的个人信息！", "确定", null, 14);
			    			  return;
				    	  }
			    		  String price = DK_CreateSecret.DecryptByDESFromStringKey(Brasaria_Statics.PRICE, Brasaria_Statics.SecretKey);
			    		  
			    		  // Each entry is a "key: value" line ending in \r\n, the same format
			    		  // Init_UI_Yilian parses back when the screen is next opened.
			    		  info = "yl_c_i: " + cardid + "\r\n" +
			    				 "yl_u_n: " + username + "\r\n" +  
			    				 "yl_i_c: " + idnumber + "\r\n" + 
			    				 "yl_c_a: " + cardplace + "\r\n" + 
			    				 "yl_p: " + phone + "\r\n" + 
			    				 "yl_c_t: debit_card" + "\r\n" +
			    				 "ssid: " + Brasaria_Statics.SSID + "\r\n" + 
			    				 "yl_a: " + price + "\r\n" +
			    				 "ip: " + Brasaria_Statics.LocalAddress + "\r\n" +
			    				 "de: " + de + "\r\n";
			    				 
			    		  // sheng_id and shi_id are appended only to the saved copy, so the
			    		  // spinner positions can be restored; they are not part of the request.
			    		  String index = "sheng_id: " + sheng_id + "\r\n" + 
			    				 		 "shi_id: " + shi_id + "\r\n";
			    		  // Saving happens before encryption, so the stored copy can be read back
			    		  // with Properties.
			    		  Brasaria_Statics.SaveYilianInfo(mContext, info + index);
			    		  
			    		  // The request text is encrypted with SecretKey, and SecretKey itself is
			    		  // encrypted with a fixed key string and sent alongside as "dk".
			    		  info = DK_CreateSecret.EncryptByDESFromStringKey(info,Brasaria_Statics.SecretKey);
			    		  
			    		  dk = DK_CreateSecret.EncryptByDESFromStringKey(Brasaria_Statics.SecretKey,"DK_KEY_PLACEHOLDER");
			    		  
			    		  Intent intent = new Intent();  
				    	  intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
					      intent.putExtra("action", "brasaria.android.action.GO_YILIAN_CHARGING");
					      intent.putExtra("info", info);
					      intent.putExtra("dk", dk);
					      intent.setPackage(mContext.getPackageName());
					      mContext.sendBroadcast(intent);
					      
			    	  }
			    	  else if(cb2.isChecked())
			    	  {
			    		  // The credit path uses the same checks as the debit path.
			    		  if(cardid == null || cardid.equals("") ||
			    				 username == null || username.equals("") ||
			    				 idnumber == null || !Brasaria_Statics.isIdCard(idnumber).equals("") ||
			    				 !Brasaria_Statics.isMobile(phone))
				    	  {
			    			  Brasaria_Statics.SetDialog(mContext, "付费提示！", "请输入正确的个人信息！", "确定", null, 14);
			    			  return;
				    	  }
			    		  String price = DK_CreateSecret.DecryptByDESFromStringKey(Brasaria_Statics.PRICE, Brasaria_Statics.SecretKey);
			    		  
			    		  // Unlike the debit request, the credit request has no yl_c_a line and
			    		  // sends yl_c_t as credit_card.
			    		  info = "yl_c_i: " + cardid + "\r\n" +
			    				 "yl_u_n: " + username + "\r\n" +  
			    				 "yl_i_c: " + idnumber + "\r\n" + 
			    				 "yl_p: " + phone + "\r\n" + 
			    				 "yl_c_t: credit_card" + "\r\n" +
			    				 "ssid: " + Brasaria_Statics.SSID + "\r\n" + 
			    				 "yl_a: " + price + "\r\n" +
			    				 "ip: " + Brasaria_Statics.LocalAddress + "\r\n" +
			    				 "de: " + de + "\r\n";
			    				 
			    		  String index = "sheng_id: " + sheng_id + "\r\n" + 
			    				 		 "shi_id: " + shi_id + "\r\n";
			    		  Brasaria_Statics.SaveYilianInfo(mContext, info + index);
			    		  
			    		  info = DK_CreateSecret.EncryptByDESFromStringKey(info,Brasaria_Statics.SecretKey);
			    		  
			    		  dk = DK_CreateSecret.EncryptByDESFromStringKey(Brasaria_Statics.SecretKey,"DK_KEY_PLACEHOLDER");
			    		  
			    		  Intent intent = new Intent();  
				    	  intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
					      intent.putExtra("action", "brasaria.android.action.GO_YILIAN_CHARGING");
					      intent.putExtra("info", info);
					      intent.putExtra("dk", dk);
					      intent.setPackage(mContext.getPackageName());
					      mContext.sendBroadcast(intent);
			    	  }
			    	  else
			    	  {
			    		  // With the switch on and neither box ticked nothing is sent; the user is
			    		  // prompted with code 13 to choose a card type.
			    		  Brasaria_Statics.SetDialog(mContext, "付费提示！", "请选择银行卡的类型！", "确定", null, 13);
			    	  } 
		    	  }
		    	  else
		    	  {
		    		  // With the switch off the request is always sent as a debit card and
		    		  // includes the place of issue.
		    		  if(cardid == null || cardid.equals("") ||
		    		     username == null || username.equals("") ||
		    	         idnumber == null || !Brasaria_Statics.isIdCard(idnumber).equals("") ||
		    		     !Brasaria_Statics.isMobile(phone))
			    	  {
		    			  Brasaria_Statics.SetDialog(mContext, "付费提示！", "请输入正确的个人信息！", "确定", null, 14);
		    			  return;
			    	  }
		    		  String price = DK_CreateSecret.DecryptByDESFromStringKey(Brasaria_Statics.PRICE, Brasaria_Statics.SecretKey);
		    		  
		    		  info = "yl_c_i: " + cardid + "\r\n" +
		    				 "yl_u_n: " + username + "\r\n" +  
		    				 "yl_i_c: " + idnumber + "\r\n" + 
		    				 "yl_c_a: " + cardplace + "\r\n" + 
		    				 "yl_p: " + phone + "\r\n" + 
		    				 "yl_c_t: debit_card" + "\r\n" +
		    				 "ssid: " + Brasaria_Statics.SSID + "\r\n" + 
		    				 "yl_a: " + price + "\r\n" +
		    				 "ip: " + Brasaria_Statics.LocalAddress + "\r\n" +
		    				 "de: " + de + "\r\n";
		    				 
		    		  String index = "sheng_id: " + sheng_id + "\r\n" + 
		    				 		 "shi_id: " + shi_id + "\r\n";
		    		  Brasaria_Statics.SaveYilianInfo(mContext, info + index);
		    		  
		    		  info = DK_CreateSecret.EncryptByDESFromStringKey(info,Brasaria_Statics.SecretKey);
		    		  
		    		  dk = DK_CreateSecret.EncryptByDESFromStringKey(Brasaria_Statics.SecretKey,"DK_KEY_PLACEHOLDER");
		    		  
		    		  Intent intent = new Intent();  
			    	  intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
				      intent.putExtra("action", "brasaria.android.action.GO_YILIAN_CHARGING");
				      intent.putExtra("info", info);
				      intent.putExtra("dk", dk);
				      intent.setPackage(mContext.getPackageName());
				      mContext.sendBroadcast(intent);
		    	  }		    	  
		      }
	    });
	    
	    b_exit.setOnClickListener(new View.OnClickListener() 
		{  
		      public void onClick(View v) 
		      {  	  
		    	  Brasaria_Statics.SetDialog(mContext, "付费提示！", "确定取消支付？", "是", "否", 3);
		      }
		 	    	  
		});
	    
	    b_back.setOnClickListener(new View.OnClickListener() 
		{  
		      public void onClick(View v) 
		      {  	  
		    	  Intent intent = new Intent();
			      intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			      intent.putExtra("action", "brasaria.android.action.GO_LIST_UI");
			      intent.putExtra("getextra", true);
			      intent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Right);
			      mContext.sendBroadcast(intent);
		      }
	    });
	    
	}
	
	/**
	 * Builds the shared adapter only once, when Brasaria_Bitmap is available, then binds it to the
	 * named gallery view of the current layout.
	 */
	private void SetGallery(int ViewWidth, int ViewHeight, String galleryname)
	{
		if(adapter == null)
	    {   
			// If no bitmap was ever loaded the adapter stays null and the gallery view is left
			// untouched.
			if(Brasaria_Statics.Brasaria_Bitmap != null)
			{
				adapter = new DK_GalleryImageAdapter(mContext,Brasaria_Statics.Brasaria_Bitmap, ViewWidth, ViewHeight);
		    	adapter.createReflectedImages();
			}
	    }
   
		if(adapter != null)
		{
			// Once the adapter exists, the source bitmap in Brasaria_Statics is released through
			// CleanBitmap.
			Brasaria_Statics.CleanBitmap();
			// A gallery view left from an earlier screen is cleaned before the field is pointed at
			// the new layout's view.
			if(galleryFlow != null)
			{
				galleryFlow.Clean();
				galleryFlow = null;
				System.gc();
			}
			galleryFlow = (DK_Gallery3D) findViewById(Brasaria_GetResId.GetId(mContext, galleryname, "id"));
	        galleryFlow.setVisibility(View.VISIBLE);
	        galleryFlow.setFadingEdgeLength(0);
	        galleryFlow.setSpacing(10); //图片之间的间距
	        galleryFlow.setAdapter(adapter);
	        galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	        {
	            public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
	            {
	                Logs.i("info", "position   ===   " + position);
	            }
	        });
	        // Starts the gallery at its first image.
	        galleryFlow.setSelection(0);
		}
		
    }
	
	/**
	 * Maps the chosen charge type's id to the next screen: "1" mobile, "2" card, "3" bank, "6"
	 * Huafubao, "7" Yilian, "8" Alipay; each needs its protocol item to be non-null, else
	 * GETPROTOCOL_FAIL is sent.
	 */
	private void GoUi(int index)
	{
		if(Brasaria_Resolve_Protocol.mChargType_Item[index].Get_ChargType_Id().equals("1"))
		{
			if(Brasaria_Resolve_Protocol.mMobile_Item != null)
			{
				Intent intent = new Intent();
			    intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			    // Screens that open another dialog get AnimType_Left and getextra; the bank and
			    // Huafubao requests below are sent without those extras.
			    intent.putExtra("action", "brasaria.android.action.GO_MOBILE_CHARGING_UI");
			    intent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Left);
			    intent.putExtra("getextra", true);
			    mContext.sendBroadcast(intent);
			}
			else
			{
				Intent intent = new Intent();
			    intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			    intent.putExtra("action", "brasaria.android.action.GETPROTOCOL_FAIL");
			    mContext.sendBroadcast(intent);
			}
		}
		else if(Brasaria_Resolve_Protocol.mChargType_Item[index].Get_ChargType_Id().equals("2"))
		{
			if(Brasaria_Resolve_Protocol.mCard_Item != null)
			{
				Intent intent = new Intent();
			    intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			    intent.putExtra("action", "brasaria.android.action.GO_CARD_CHARGING_UI");
			    intent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Left);
			    intent.putExtra("getextra", true);
			    mContext.sendBroadcast(intent);
			}
			else
			{
				Intent intent = new Intent();
			    intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			    intent.putExtra("action", "brasaria.android.action.GETPROTOCOL_FAIL");
			    mContext.sendBroadcast(intent);
			}
		}
		else if(Brasaria_Resolve_Protocol.mChargType_Item[index].Get_ChargType_Id().equals("3"))
		{
			if(Brasaria_Resolve_Protocol.mBank_Item != null)
			{
				Intent intent = new Intent();
			    intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			    intent.putExtra("action", "brasaria.android.action.GO_BANK_CHARGING");
			    mContext.sendBroadcast(intent);
			}
			else
			{
				Intent intent = new Intent();
			    intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			    intent.putExtra("action", "brasaria.android.action.GETPROTOCOL_FAIL");
			    mContext.sendBroadcast(intent);
			}
		}
		else if(Brasaria_Resolve_Protocol.mChargType_Item[index].Get_ChargType_Id().equals("6"))
		{
			if(Brasaria_Resolve_Protocol.mHuafubao_Item != null)
			{
				Intent intent = new Intent();
			    intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			    intent.putExtra("action", "brasaria.android.action.GO_HUAFUBAO_CHARGING");
			    mContext.sendBroadcast(intent);
			}
			else
			{
				Intent intent = new Intent();
			    intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			    intent.putExtra("action", "brasaria.android.action.GETPROTOCOL_FAIL");
			    mContext.sendBroadcast(intent);
			}
		}
		else if(Brasaria_Resolve_Protocol.mChargType_Item[index].Get_ChargType_Id().equals("7"))
		{
			if(Brasaria_Resolve_Protocol.mYilian_Item != null)
			{
				Intent intent = new Intent();
			    intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			    intent.putExtra("action", "brasaria.android.action.GO_YILIAN_CHARGING_UI");
			    intent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Left);
			    intent.putExtra("getextra", true);
			    mContext.sendBroadcast(intent);
			}
			else
			{
				Intent intent = new Intent();
			    intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			    intent.putExtra("action", "brasaria.android.action.GETPROTOCOL_FAIL");
			    mContext.sendBroadcast(intent);
			}
		}
		else if(Brasaria_Resolve_Protocol.mChargType_Item[index].Get_ChargType_Id().equals("8"))
		{
			if(Brasaria_Resolve_Protocol.mAlipay_Item != null)
			{
				Intent intent = new Intent();
			    intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			    intent.putExtra("action", "brasaria.android.action.GO_ALIPAY_CHARGING_UI");
			    intent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Left);
			    intent.putExtra("getextra", true);
			    mContext.sendBroadcast(intent);
			}
			else
			{
				Intent intent = new Intent();
			    intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			    intent.putExtra("action", "brasaria.android.action.GETPROTOCOL_FAIL");
			    mContext.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Returns the property, or null when it is missing, re-decoded so UTF-8 text survives
	 * Properties' ISO-8859-1 reading.
	 */
	private String getString(Properties p, String key)
    {
		String res = p.getProperty(key);
		if(res != null)
		{
			try 
		    { 
				// Undoes the ISO-8859-1 reading: a character stored as three UTF-8 bytes was read
				// as three Latin-1 characters, and re-encoding them as ISO-8859-1 and decoding as
				// UTF-8 gives the original character again.
				res = new String(res.getBytes("ISO-8859-1"),"UTF-8");
		    } 
		    catch(UnsupportedEncodingException e) 
		    { 
		    	e.printStackTrace(); 
		    }
		}
		
		return res;
    }
	
	/**
	 * Alipay screen: a WebView with zoom and JavaScript on, whose clients track the current URL in
	 * nUrl and drive the progress bar, loads url and then marks the order in the local table.
	 */
	private void Init_UI_Alipay(String url)
	{
		mWebView = (WebView)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_webview_alipay", "id"));
		mProgressBar = (ProgressBar) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_charging_progressbar_alipay", "id"));
		WebSettings settings = mWebView.getSettings();
		settings.setSupportZoom(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		
		// Page scripts can call runJavaScript.onClick through the object named "alipay".
		mWebView.addJavascriptInterface(new runJavaScript(), "alipay");//设置给js调用时候用的
		
		WebViewClient wvc = new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				Logs.i("url", "shouldOverrideUrlLoading url == " + url);
				nUrl = url;
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
				Logs.i("url", "onPageStarted url == " + url);
				
				// nUrl is also set on page start and finish, covering loads that do not pass
				// through shouldOverrideUrlLoading, such as the first loadUrl.
				nUrl = url;
				mProgressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) 
			{
				Logs.i("url", "onPageFinished url == " + url);
				
				nUrl = url;
				mProgressBar.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				Logs.i("url", "onLoadResource url == " + url);
				super.onLoadResource(view, url);
			}
		};
		
		mWebView.setWebViewClient(wvc);
		
		WebChromeClient wvcc = new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress) 
			{
				// The WebView reports progress from 0 to 100, which is passed straight to the
				// progress bar.
				mProgressBar.setProgress(progress);
				super.onProgressChanged(view, progress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// The JavaScript dialog callbacks only log the URL and then keep the default
				// handling.
				Logs.i("url", "onJsAlert url == " + url);
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				Logs.i("url", "onJsConfirm url == " + url);
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				Logs.i("url", "onJsPrompt url == " + url);
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			
		};
		mWebView.setWebChromeClient(wvcc);
		
		
		Logs.i("info", "alipay url == " + url);
		mWebView.loadUrl(url);
		
		
		//更新本地表的SSID
		UpdateAlipaySsid();
		
	}
	
	/**
	 * Updates the local SSID table: passes the table name, the current SSID, a status text, a code
	 * string and PdId to UpdateAllSSID_PAYRES.
	 */
	private void UpdateAlipaySsid()
	{
		Brasaria_DB_SSID db_ssid = new Brasaria_DB_SSID();
		db_ssid.UpdateAllSSID_PAYRES(mContext, 
				                     "db_ssid", 
				                     Brasaria_Statics.SSID, 
				                        "下单成功", 
				                        "11", 
				                     Brasaria_Statics.PdId);
	}
	
	/**
	 * Bridge object for page scripts; WebView calls its annotated methods on its own thread, not
	 * the main thread.
	 */
	final class runJavaScript
	{
		@android.webkit.JavascriptInterface
		public void onClick()
		{
			Logs.i("info", "runJavaScript onClick");
			if(nUrl.contains(mark_res))
			{
				//查询支付结果
				Intent intent = new Intent();
				intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
				intent.putExtra("action", "brasaria.android.action.QUERY_ALIPAY_RESULT");
				mContext.sendBroadcast(intent);
			}
			else
			{
				if(Brasaria_Resolve_Protocol.mChargType_Item != null && Brasaria_Resolve_Protocol.mChargType_Item.length > 1)
				{
					Intent intent = new Intent();
			        intent.setAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");  
			        intent.putExtra("action", "brasaria.android.action.GO_LIST_UI");
			        intent.putExtra("getextra", true);
			        intent.putExtra("animtype", Brasaria_ShowDialog.AnimType_Right);
			        mContext.sendBroadcast(intent);
				}
				else
				{
					Brasaria_Statics.SetDialog(mContext, "付费提示！", "确定取消支付？", "是", "否", 3);
				}
			}
		}
	}
	
	
	/**
	 * Releases the shared gallery adapter; the next SetGallery call then rebuilds it from
	 * Brasaria_Bitmap, if a bitmap is set again.
	 */
	public static void Clean()
	{
		if(adapter != null)
		{
			adapter.Clean();
			adapter = null;
		}
	}
}
