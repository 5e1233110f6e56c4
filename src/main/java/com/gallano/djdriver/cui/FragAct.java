/*
 * Hosts one of several fragments in a single container. The static pageIndex, set before this
 * activity resumes and shared by all instances, picks which fragment goes in on each onResume.
 * Page 3 and unknown values leave the container unchanged. On API level 26 only, when CompatHelper
 * reports that an orientation fix is needed, the fix runs before super.onCreate and later
 * orientation requests are ignored.
 */
package com.gallano.djdriver.cui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.gallano.djdriver.R;
import com.gallano.djdriver.hongbao.TuiGuangFrag;
import com.gallano.djdriver.util.CompatHelper;

@SuppressLint("NewApi")
public class FragAct extends FragmentActivity {

	 public static int pageIndex;
	 public Fragment webViewFragment =new WebViewFrag();
	 private Fragment driverCenterFragment =new DriverCenterFrag();
	 public Fragment tuiGuangFragment =new TuiGuangFrag();
	 public Fragment commentFragment =new CommentFrag();
	 public Fragment newOrderFragment =new NewOrderFrag();
	 
	 /**
	  * replace removes whatever fragment the container holds. Exceptions from the transaction are
	  * printed and swallowed, such as the IllegalStateException that commit throws after state has
	  * been saved.
	  */
	 public void switchFragment(Fragment fragment) {
		   try {
		     getSupportFragmentManager()
		       .beginTransaction()
		       .replace(R.id.fragment_container,fragment)
		       .commit();
		   } catch (Exception e) {
		     e.printStackTrace();
		   }
		  }
	 
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
		 // The check must run before super.onCreate so the fix is in place when the activity is
		 // set up.
		 if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
		       if (CompatHelper.needsOrientationFix(this)) {
		           CompatHelper.fixOrientation(this);
		       }
		    }
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_frag);
		}
	 
	protected void onResume() {
		super.onResume();
		switch (pageIndex) {
		case 1:
			switchFragment(webViewFragment);
			break;
		case 2://司机中心
			switchFragment(driverCenterFragment);
			break;
		case 3:
			break;
		case 4:
			switchFragment(tuiGuangFragment);
			break;
		case 5:
			switchFragment(commentFragment);
			break;
		case 6:
			switchFragment(newOrderFragment);
			break;
		default:
			break;
		}
	}
	
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (CompatHelper.needsOrientationFix(this)) {
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }
}
