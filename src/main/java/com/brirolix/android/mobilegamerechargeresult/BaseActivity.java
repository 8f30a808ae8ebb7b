/*
 * Base screen that hides the title bar, loads a header layout looked up by name, and keeps the
 * RelativeLayout inside it in baseLinear for subclasses to fill. The static activity field points
 * to the latest created instance and is cleared on destroy only if it still points to this one.
 */
package com.brirolix.android.mobilegamerechargeresult;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brirolix.android.mobilegamerechargetool.Property;

public class BaseActivity extends Activity{
	
	Resources res;
	Context context;

	public static Activity activity;
	public Button back;
	public Button home;

	String mobileBase;
	public RelativeLayout baseLinear;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is added
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context =this;
		res=getResources();
		activity=this;
		mobileBase=getApplication().getPackageName();
		setContentView(Property.getResourceId(context, "szf_base_header", "layout", context.getPackageName()));
		baseLinear=(RelativeLayout)findViewById(Property.getResourceId(context, "neirong_id", "id", context.getPackageName()));      
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activity == this) {
			activity = null;
		}
	}
}
