package brasaria.android.charging;

import android.content.Context;

public class Brasaria_GetResId {
	
	public static int GetId(Context context, String name, String type){
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
